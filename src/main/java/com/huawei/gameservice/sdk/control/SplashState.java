package com.huawei.gameservice.sdk.control;

/**
 * Whether a splash screen is showing; no buoy is created meanwhile.
 */
public final class SplashState {
    private static SplashState instance;
    private boolean showing = false;

    public static synchronized SplashState getInstance() {
        if (instance == null) {
            instance = new SplashState();
        }
        return instance;
    }

    public final boolean isShowing() {
        return showing;
    }

    public final void setShowing(boolean showing) {
        this.showing = showing;
    }
}
