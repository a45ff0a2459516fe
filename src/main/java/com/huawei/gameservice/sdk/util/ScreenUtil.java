/*
 * Static cache of the display size, falling back to the resources' display metrics until an
 * Activity fills it. It also gives the orientation and the buoy's default position.
 */
package com.huawei.gameservice.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen's size, as the game's Activity last saw it.
 */
public final class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;

    /**
     * The cache is used only after this call and stays as set until the next call, even if the
     * screen rotates.
     */
    public static void updateScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        // Zero means nothing is cached yet, so the resources' metrics are used.
        return screenWidth > 0 ? screenWidth : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight > 0 ? screenHeight : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The buoy's place before it is dragged: the left edge, a quarter down the screen.
     */
    public static int getDefaultX(Context context) {
        return 0;
    }

    public static int getDefaultY(Context context) {
        // Example: a screen 1920 pixels tall gives 480.
        return getScreenHeight(context) / 4;
    }
}
