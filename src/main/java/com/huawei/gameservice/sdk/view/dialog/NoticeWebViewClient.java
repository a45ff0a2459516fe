/*
 * Logs every load error of the notice WebView. The dialog's errorOccurred flag lets showErrorPage
 * run once per dialog.
 */
package com.huawei.gameservice.sdk.view.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.gameservice.sdk.util.LogUtil;

/**
 * WebViewClient: the first load error shows the bundled error page.
 */
final class NoticeWebViewClient extends WebViewClient {
    private NoticeDialog dialog;

    NoticeWebViewClient(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e("NoticeDialog", "onReceivedError " + errorCode + ":" + description + " " + failingUrl);
        // The flag is set before showErrorPage, so an error raised while the error page loads does
        // not show it again.
        if (!dialog.errorOccurred) {
            dialog.errorOccurred = true;
            dialog.showErrorPage();
        }
    }
}
