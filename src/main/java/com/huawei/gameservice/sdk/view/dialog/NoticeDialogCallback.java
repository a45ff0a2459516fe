package com.huawei.gameservice.sdk.view.dialog;

/**
 * Told when the user closes the notice with its OK button.
 */
public interface NoticeDialogCallback {
    void onNoticeClosed();
}
