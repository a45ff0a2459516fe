package com.huawei.gameservice.sdk.control;

/**
 * Asks the gamebox to finish its buoy and hands its answer to the manager.
 */
final class BuoyOpenTask {
    final SmallWindowManager manager;

    BuoyOpenTask(SmallWindowManager manager) {
        this.manager = manager;
    }

    final void onResult(int result, String data) {
        manager.onFinishGameboxBuoyResult(result, data);
    }
}
