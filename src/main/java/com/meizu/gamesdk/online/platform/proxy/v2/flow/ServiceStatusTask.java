/*
 * Reports a logout to the game-center service as a one-way message: the null handler makes send
 * unbind right after sending, and a failed bind is not retried.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.Context;

import com.meizu.gamesdk.platform.GameInfo;

/**
 * Tells the game-center service that this game logged out.
 */
final class ServiceStatusTask {
    private final Context context;

    ServiceStatusTask(Context context) {
        this.context = context;
    }

    final void check(GameInfo gameInfo) {
        ServiceHandler.send(context, ServiceHandler.LOGOUT_STATUS, ServiceHandler.gameData(context, gameInfo), null);
    }
}
