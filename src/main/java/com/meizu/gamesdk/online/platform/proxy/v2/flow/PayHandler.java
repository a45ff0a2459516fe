/*
 * Sends a pay request to the game-center service and passes the service's answer to the game's pay
 * listener. ServiceHandler.start calls request, which adds the order to the game data, and the
 * reply, handled on the main thread, reaches onResult.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.online.model.model.MzBuyInfo;
import com.meizu.gamesdk.platform.GameInfo;

/**
 * Pay (2): the order goes to the service, which answers with it.
 */
public final class PayHandler extends ServiceHandler {
    private final MzPayListener listener;
    private final MzBuyInfo buyInfo;

    public PayHandler(Activity activity, MzPayListener listener, GameInfo gameInfo, MzBuyInfo buyInfo) {
        super(activity, gameInfo);
        this.listener = listener;
        this.buyInfo = buyInfo;
    }

    @Override
    final Bundle request() {
        Bundle request = super.request();
        request.putBundle("buy_info", buyInfo.toBundle());
        return request;
    }

    @Override
    final void onResult(int code, String message, Bundle data) {
        // The listener takes the data before the message, the reverse of onResult's order.
        listener.onPayResult(code, data, message);
    }
}
