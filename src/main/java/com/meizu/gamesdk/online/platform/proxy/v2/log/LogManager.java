/*
 * Uploads signed activation events for a game to a remote log endpoint. logActive starts a
 * background thread per call and forwards only types 1 and 6 to sendActiveLog, which gathers app,
 * device and network fields into an ordered parameter list, signs it with the supplied key via
 * CursorMapper and posts it. parseResponse turns the reply into an error message that is only
 * logged; nothing is returned to callers.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.meizu.gamesdk.update.CursorMapper;
import com.meizu.gamesdk.utils.ChannelUtils;
import com.meizu.gamesdk.utils.DeviceUtils;
import com.meizu.gamesdk.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogManager {
    /**
     * Created lazily by getInstance; the first caller's application context is kept and later
     * context arguments are ignored.
     */
    private static LogManager instance;
    private Context context;

    public static LogManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogManager(context.getApplicationContext());
        }
        return instance;
    }

    private LogManager(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; for any other activeType the started thread does nothing.
     */
    public final void logActive(final String packageName, final String key, final String appId, final int activeType) {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                // 只上报初始化(1)和登出(6)事件
                if (activeType == 1 || activeType == 6) {
                    sendActiveLog(packageName, key, appId, activeType, "");
                }
            }
        })).start();
    }

    /**
     * Synchronized on the singleton, so uploads from several threads run one at a time.
     */
    private synchronized void sendActiveLog(String pkgname, String key, String appId, int activeType, String activeContent) {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("app_id", appId));
        // uid is always sent as 0.
        params.add(new Pair<String, String>("uid", String.valueOf(0)));
        params.add(new Pair<String, String>("app_package", pkgname));
        String versionName = PackageUtils.getVersionName(pkgname, context);
        // Missing values become empty strings before signing: the version name only when null, the
        // device fields also when empty.
        params.add(new Pair<String, String>("version_name", versionName == null ? "" : versionName));
        int versionCode = PackageUtils.getVersionCode(pkgname, context);
        params.add(new Pair<String, String>("version_code", String.valueOf(versionCode)));
        params.add(new Pair<String, String>("active_content", activeContent));
        params.add(new Pair<String, String>("active_time", String.valueOf(System.currentTimeMillis())));
        String netWorkType = DeviceUtils.getNetworkType(this.context);
        String netType = TextUtils.isEmpty(netWorkType) ? "" : netWorkType;
        params.add(new Pair<String, String>("net_type", netType));
        params.add(new Pair<String, String>("actvie_type", String.valueOf(activeType)));
        String deviceType = DeviceUtils.getDeviceType();
        deviceType = TextUtils.isEmpty(deviceType) ? "" : deviceType;
        params.add(new Pair<String, String>("device_type", deviceType));
        String imei = DeviceUtils.getImei(context);
        imei = TextUtils.isEmpty(imei) ? "" : imei;
        params.add(new Pair<String, String>("imei", imei));
        String wifiMac = DeviceUtils.getWifiMac(context);
        wifiMac = TextUtils.isEmpty(wifiMac) ? "" : wifiMac;
        params.add(new Pair<String, String>("wifi_mac", wifiMac));
        String residence = DeviceUtils.getResidence();
        residence = TextUtils.isEmpty(residence) ? "" : residence;
        params.add(new Pair<String, String>("residence", residence));
        params.add(new Pair<String, String>("channel_no", ChannelUtils.getChannel(this.context)));
        // sign_type is added before signing, so it is part of the signed list; the sign pair
        // itself is appended last and is not covered.
        params.add(new Pair<String, String>("sign_type", "md5"));
        params.add(new Pair<String, String>("sign", CursorMapper.sign(params, key)));
        try {
            // Network and other exceptions are logged as warnings and dropped, with no retry.
            String ret = CursorMapper.post("https://api.game-platform.example/game/log/createlog", params);
            if (!TextUtils.isEmpty(ret)) {
                String errmsg = parseResponse(ret);
                if (errmsg != null) {
                    Log.e("LogManager", errmsg);
                }
            } else {
                Log.e("LogManager", "create log retrun null!");
            }
        } catch (Exception e) {
            Log.w("LogManager", e);
        }
    }

    /**
     * Returns null only when code is 200; for example {"code":500,"message":"x"} gives x, while
     * unparsable text or a missing code or message field gives the JSONException message.
     */
    private static String parseResponse(String ret) {
        String errmsg = null;
        try {
            JSONObject res = new JSONObject(ret);
            int code = res.getInt("code");
            if (code != 200) {
                errmsg = res.getString("message");
            }
        } catch (JSONException e) {
            Log.w("LogManager", e);
            errmsg = e.getMessage();
        }
        return errmsg;
    }
}
