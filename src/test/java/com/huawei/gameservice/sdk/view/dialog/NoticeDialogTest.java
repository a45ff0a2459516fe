/*
 * Checks a notice dialog that shows a title and a local HTML file in a WebView. It covers the
 * dialog's height, its image loading, its fallback page on a load error, and its OK button closing
 * the dialog and calling the callback.
 */
package com.huawei.gameservice.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.gameservice.sdk.util.ResourceUtil;
import com.huawei.gameservice.sdk.util.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {
    private boolean closed;

    @Test
    public void noticeShowsTheFileFallsBackToErrorPageAndClosesOnOk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeDialog dialog = new NoticeDialog(activity, new NoticeDialogCallback() {
            @Override
            public void onNoticeClosed() {
                closed = true;
            }
        }, android.R.style.Theme_Dialog, "公告", "/data/notice.html");
        dialog.show();

        TextView title = dialog.findViewById(ResourceUtil.getId(activity, "buoy_notice_title"));
        assertEquals("公告", title.getText().toString());
        // The title's parent is sized to 80 percent of screen height: 800 pixels give 640.
        assertEquals((int) (ScreenUtil.getScreenHeight(activity) * 0.8), ((View) title.getParent()).getLayoutParams().height);
        assertEquals("file:///data/notice.html", shadowOf(dialog.webView).getLastLoadedUrl());
        assertTrue(dialog.webView.getSettings().getBlockNetworkImage());
        // Network images stay blocked until the page reports progress 100.
        shadowOf(dialog.webView).getWebChromeClient().onProgressChanged(dialog.webView, 100);
        assertFalse(dialog.webView.getSettings().getBlockNetworkImage());

        shadowOf(dialog.webView).getWebViewClient().onReceivedError(dialog.webView, -6, "refused", "file:///data/notice.html");
        assertEquals("file:///android_asset/html/httperror.html", shadowOf(dialog.webView).getLastLoadedUrl());
        // Opening the asset throws if the error page is not packaged, so the fallback URL must
        // point at a real file.
        activity.getAssets().open("html/httperror.html").close();

        dialog.findViewById(ResourceUtil.getId(activity, "buoy_notice_ok")).performClick();
        // Dismissal is checked only after the main looper has run posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(closed);
    }
}
