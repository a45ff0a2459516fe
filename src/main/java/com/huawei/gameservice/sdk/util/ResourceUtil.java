package com.huawei.gameservice.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name, as the game's apk holds them under its own package.
 */
public final class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return false when the package is not installed
     */
    public static boolean isAppVersionAtLeast(Context context, String pkg, long version) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode >= version;
        } catch (Exception e) {
            return false;
        }
    }
}
