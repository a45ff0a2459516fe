package com.meizu.gamesdk.model.callback;

/**
 * Answers the real-name check.
 */
public interface MzAuthenticateListener {
    void onAuthenticateIDResult(int code, String message);
}
