package com.huawei.gameservice.sdk.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 refreshes the buoy to its state, which closes it after dismissBuoy or retCode 2.
 */
final class BuoyMessageHandler extends Handler {
    private final SmallWindowManager manager;

    BuoyMessageHandler(SmallWindowManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            manager.refreshVisibility();
        }
    }
}
