/*
 * Process-wide singleton over the private preferences file buoy_config, which holds the buoy's
 * last position as x and y fractions of the screen.
 */
package com.huawei.gameservice.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The buoy's stored place, as fractions of the screen; negative while none is stored.
 */
public final class ServiceConfig {
    private static ServiceConfig instance;
    private final SharedPreferences prefs;

    private ServiceConfig(Context context) {
        prefs = context.getSharedPreferences("buoy_config", Context.MODE_PRIVATE);
    }

    public static synchronized ServiceConfig getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so an Activity is not held; the context passed on
            // later calls is ignored.
            instance = new ServiceConfig(context.getApplicationContext());
        }
        return instance;
    }

    public final float getPercentX() {
        return prefs.getFloat("percent_x", -1f);
    }

    public final float getPercentY() {
        return prefs.getFloat("percent_y", -1f);
    }

    public final void setPercent(float percentX, float percentY) {
        // Both values are written in one edit and applied asynchronously.
        prefs.edit().putFloat("percent_x", percentX).putFloat("percent_y", percentY).apply();
    }
}
