package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.Context;

import com.meizu.gamesdk.platform.GameInfo;

/**
 * Asks the game-center service to check this game for an upgrade notice; the service shows it.
 */
final class UpdateChecker {
    private final Context context;
    private final GameInfo gameInfo;

    UpdateChecker(Context context, GameInfo gameInfo) {
        this.context = context;
        this.gameInfo = gameInfo;
    }

    final void check() {
        ServiceHandler.send(context, ServiceHandler.CHECK_UPDATE, ServiceHandler.gameData(context, gameInfo), null);
    }
}
