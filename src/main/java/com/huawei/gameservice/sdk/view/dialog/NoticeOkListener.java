package com.huawei.gameservice.sdk.view.dialog;

import android.view.View;

/**
 * OK closes the notice and tells the callback, if there is one.
 */
final class NoticeOkListener implements View.OnClickListener {
    private NoticeDialog dialog;

    NoticeOkListener(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onNoticeClosed();
        }
    }
}
