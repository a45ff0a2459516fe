/*
 * Shows a notice as a dialog with a title, an OK button and a WebView that loads a local file
 * given by path. onCreate sizes the content, finds its views by resource name through
 * ResourceUtil, configures the WebView, and installs NoticeWebViewClient and NoticeChromeClient.
 * Those clients work through the package-private webView, pageLoading, errorOccurred and callback
 * fields. Network images stay blocked while pageLoading is true and are unblocked once the page
 * reaches full progress.
 */
package com.huawei.gameservice.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.gameservice.sdk.util.DeviceUtil;
import com.huawei.gameservice.sdk.util.ResourceUtil;
import com.huawei.gameservice.sdk.util.ScreenUtil;

/**
 * 公告：使用webview加载本地文件
 */
public final class NoticeDialog extends Dialog {
    WebView webView;

    /**
     * Set true in onCreate when network images are blocked; NoticeChromeClient clears it after
     * unblocking them.
     */
    boolean pageLoading = false;

    NoticeDialogCallback callback = null;

    boolean errorOccurred = false;
    private Context context;
    private String title;
    /**
     * 文件
     */
    private String url;

    /**
     * 构造
     *
     * @param ctx      应用程序上下文
     * @param callback NoticeDialogCallback
     * @param theme    主题
     * @param title    标题
     * @param file     文件
     */
    public NoticeDialog(final Context ctx, final NoticeDialogCallback callback,
                        final int theme, final String title, final String file) {
        super(ctx, theme);
        this.context = ctx;
        this.callback = callback;
        this.title = title;
        this.url = file;
    }

    /**
     * 加载出错页面
     */
    void showErrorPage() {
        // Does nothing before onCreate has found the WebView.
        if (webView != null) {
            webView.loadUrl("file:///android_asset/html/httperror.html");
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);

        // requestFeature has to come before setContentView, which follows below.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //设置主界面
        int layresid = ResourceUtil.getLayoutId(context, "buoy_notice_dialog");
        // Landscape tablets keep the layout's own size. Elsewhere the content is full width and a
        // share of screen height: a screen 1920 pixels tall in portrait gives 1536, and one 1080
        // tall in landscape gives 972.
        if (ScreenUtil.isLandscape(context) && DeviceUtil.isTablet(getContext())) {
            this.setContentView(
                    LayoutInflater.from(context).inflate(layresid, null));
        } else {
            int height = ScreenUtil.getScreenHeight(context);
            int width;
            if (ScreenUtil.isLandscape(context)) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = (int) (height * 0.9);
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = (int) (height * 0.8);
            }
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(width, height);
            this.setContentView(LayoutInflater.from(context).inflate(layresid, null), params);
        }

        // 设置标题
        ((TextView) this.findViewById(
                ResourceUtil.getId(context, "buoy_notice_title")
        )).setText(this.title);

        // 设置确认按钮
        Button ok = this.findViewById(
                ResourceUtil.getId(context, "buoy_notice_ok"));

        ok.setOnClickListener(new NoticeOkListener(this));

        // 设置公告内容
        webView = this.findViewById(
                ResourceUtil.getId(context, "buoy_notice_content")
        );
        if (webView != null) {
            webView.getSettings().setSupportZoom(true);
            // Scripts are off, so the notice renders as static HTML.
            webView.getSettings().setJavaScriptEnabled(false);
            //设置编码格式
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            //设置自适应
            webView.getSettings().setUseWideViewPort(true);
            // Wide viewport with overview mode scales the page to fit the dialog width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available through the built-in controls, while the on-screen zoom
            // buttons are hidden where the API exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //3.0之前版本这个方法不可用
                webView.getSettings().setDisplayZoomControls(false);
            }

            // 高优先加载图片等资源
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            //设置网络图片不显示
            webView.getSettings().setBlockNetworkImage(true);
            // Tells NoticeChromeClient to lift the image block once loading completes.
            pageLoading = true;

            webView.requestFocus();
            webView.setWebViewClient(new NoticeWebViewClient(this));
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.setWebChromeClient(new NoticeChromeClient(this));
        }
        webView.loadUrl("file://" + url);
    }

}
