package com.huawei.gameservice.sdk.control;

/**
 * When the buoy dialog has finished, the small buoy opens again.
 */
final class FinishBuoyListener implements EventDispatcher.EventListener {
    private final SmallWindowManager manager;

    FinishBuoyListener(SmallWindowManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(String event) {
        manager.openBuoy();
    }
}
