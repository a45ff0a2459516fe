package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

/**
 * Answers login, relogin and logout. accountInfo holds the account on success, else null.
 */
public interface MzLoginListener {
    void onLoginResult(int code, Bundle accountInfo, String message);
}
