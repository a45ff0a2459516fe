/*
 * Passes the service's login answer on to MzLoginListener, using the data Bundle as the account
 * info.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.platform.GameInfo;

/**
 * Login (1) and relogin (5): the service answers with the account.
 */
public final class LoginResultHandler extends ServiceHandler {
    private final MzLoginListener listener;

    public LoginResultHandler(Activity activity, MzLoginListener listener, GameInfo gameInfo) {
        super(activity, gameInfo);
        this.listener = listener;
    }

    @Override
    final void onResult(int code, String message, Bundle data) {
        // The listener takes the Bundle before the message, the reverse of onResult's order;
        // swapping them here would not compile.
        listener.onLoginResult(code, data, message);
    }
}
