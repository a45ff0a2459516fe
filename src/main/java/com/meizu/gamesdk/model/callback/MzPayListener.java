package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

/**
 * Answers payOnline2 with the order as a Bundle.
 */
public interface MzPayListener {
    void onPayResult(int code, Bundle buyInfo, String message);
}
