package com.meizu.gamesdk.utils;

import android.content.Context;
import android.util.Log;

import com.meizu.gamesdk.online.db.ReflectUtil;

public final class PackageUtils {
    /**
     * @return the installed package's version name, or null when it is not installed
     */
    public static String getVersionName(String pkg, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (Exception e) {
            Log.w("getVersionName", e);
            return null;
        }
    }

    public static int getVersionCode(String pkg, Context context) {
        return ReflectUtil.getAppVersionCode(pkg, context);
    }
}
