/*
 * Passes the service's answer to the real-name check on to MzAuthenticateListener, with the code
 * and message only; the data Bundle is dropped.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.platform.GameInfo;

/**
 * Real-name check (4).
 */
public final class AuthenticateHandler extends ServiceHandler {
    /**
     * Must not be null, since onResult calls it without a check.
     */
    private final MzAuthenticateListener listener;

    public AuthenticateHandler(Activity activity, MzAuthenticateListener listener, GameInfo gameInfo) {
        super(activity, gameInfo);
        this.listener = listener;
    }

    @Override
    final void onResult(int code, String message, Bundle data) {
        listener.onAuthenticateIDResult(code, message);
    }
}
