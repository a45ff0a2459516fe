/*
 * Records each listener answer as one string, so a test can compare all answers, in the order
 * heard, with a single list.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's listeners in the tests: each answer heard, as "code message [uid or order id]".
 */
final class Answers implements MzLoginListener, MzPayListener, MzExitListener, MzAuthenticateListener {
    final List<String> heard = new ArrayList<String>();

    @Override
    public void onLoginResult(int code, Bundle accountInfo, String message) {
        // A null account bundle drops the uid part: code 2 with message m gives "2 m".
        heard.add(code + " " + message + (accountInfo == null ? "" : " " + accountInfo.getString("uid")));
    }

    @Override
    public void onPayResult(int code, Bundle buyInfo, String message) {
        // Reads cp_order_id from the bundle, so a pay answer for order "order-2" ends in "
        // order-2".
        heard.add(code + " " + message + " " + buyInfo.getString("cp_order_id"));
    }

    @Override
    public void onExitResult(int code, String message) {
        heard.add(code + " " + message);
    }

    @Override
    public void onAuthenticateIDResult(int code, String message) {
        heard.add(code + " " + message);
    }
}
