/*
 * Static pass-throughs to android.util.Log that keep the same tag and message, for info, debug and
 * error levels.
 */
package com.huawei.gameservice.sdk.util;

import android.util.Log;

public final class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
