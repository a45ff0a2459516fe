/*
 * Watches load progress of the notice dialog's WebView and, at 100 percent, lifts the block on
 * network images; the dialog's pageLoading flag makes this happen once per load.
 */
package com.huawei.gameservice.sdk.view.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.huawei.gameservice.sdk.util.LogUtil;

/**
 * WebChromeClient
 */
final class NoticeChromeClient extends WebChromeClient {
    private NoticeDialog dialog;

    NoticeChromeClient(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        LogUtil.d("NoticeDialog", "newProgress newProgress:" + newProgress);
        if (newProgress >= 100) {
            if (dialog.pageLoading) {
                dialog.webView.getSettings().setBlockNetworkImage(false);
                dialog.pageLoading = false;
            }
        }
    }

}
