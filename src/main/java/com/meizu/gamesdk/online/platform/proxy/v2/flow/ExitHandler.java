/*
 * Passes the service's answer to the exit request on to MzExitListener, with the code and message
 * only; the data Bundle is dropped.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.platform.GameInfo;

/**
 * Exit (3).
 */
public final class ExitHandler extends ServiceHandler {
    /**
     * Must not be null, since onResult calls it without a check.
     */
    private final MzExitListener listener;

    public ExitHandler(Activity activity, MzExitListener listener, GameInfo gameInfo) {
        super(activity, gameInfo);
        this.listener = listener;
    }

    @Override
    final void onResult(int code, String message, Bundle data) {
        listener.onExitResult(code, message);
    }
}
