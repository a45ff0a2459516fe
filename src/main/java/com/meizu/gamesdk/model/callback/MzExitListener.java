/*
 * The game implements this to get the exit request's result code and message.
 */
package com.meizu.gamesdk.model.callback;

/**
 * Answers exit.
 */
public interface MzExitListener {
    void onExitResult(int code, String message);
}
