/*
 * Reads device facts from system services, Build and the default locale, each method on its own.
 * The guarded methods log any exception and return "" or null instead of throwing.
 */
package com.meizu.gamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.meizu.gamesdk.online.db.ReflectUtil;

import java.util.Locale;

/**
 * Device facts for the active log. Each answers "" or null where the phone refuses it.
 */
public final class DeviceUtils {
    public static boolean isExternalStorageAvailable() {
        return ReflectUtil.isSdCardMounted();
    }

    /**
     * @return "wifi", the mobile network's subtype name, or "" without a connection
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            // Wi-Fi yields "wifi"; any other connected type yields the platform's subtype name,
            // such as "LTE" on a mobile network.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
        } catch (Exception e) {
            Log.w("getNetworkType", e);
            return "";
        }
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getImei(Context context) {
        try {
            // Any exception, such as a SecurityException without phone-state permission, gives
            // null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Log.w("getImei", e);
            return null;
        }
    }

    public static String getWifiMac(Context context) {
        try {
            // Takes the Wi-Fi service from the application context, not from the caller's context.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.w("getWifiMac", e);
            return null;
        }
    }

    /**
     * @return the country the device is set to
     */
    public static String getResidence() {
        // An ISO country code such as "CN", or "" when the locale names no country.
        return Locale.getDefault().getCountry();
    }
}
