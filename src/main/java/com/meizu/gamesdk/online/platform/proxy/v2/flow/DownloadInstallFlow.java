/*
 * Checks whether the game-center service app is installed and, when it is not, takes the user
 * through dialogs that download its installer over HTTP into a cache folder and start the system
 * package installer. show() either ends at once with true or opens the download prompt. A download
 * click runs DownloadTask, which posts back to the UI thread either the install dialog or an error
 * dialog. Each way the flow can end goes through handleConfirm, whose ended flag lets the callback
 * fire at most once per flow. The static appContext, installCacheDir and apkPath are shared by all
 * flows, and helpers for bundled installers and version comparison sit beside the flow.
 */
package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.meizu.gamesdk.online.db.ReflectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Makes sure the game-center service app is installed before a request goes to it: when it is
 * missing, offers to download its installer and install it. The flow ends once, handing the
 * activity, the payload and the answer to the callback.
 */
public final class DownloadInstallFlow<T> {
    /**
     * The only URL the download prompt hands to DownloadClickListener; DownloadTask reads it back
     * through the flow's url field.
     */
    static final String INSTALLER_URL = "https://api.game-platform.example/game/service/installer.apk";
    /** Path of a bundled installer in the game's apk: 20 characters, the version, ".apk". */
    static final String BUNDLED_PREFIX = "assets/GameService-v";

    /**
     * Built once when the class loads: the InstallCache folder next to the parent of
     * ReflectUtil.cacheDir, ending in a slash so getTargetPath can append a file name.
     */
    public static String installCacheDir = new File(ReflectUtil.cacheDir).getParent() + "/InstallCache/";
    /**
     * Set by saveTarget to the last installer handed to the package installer, and shared across
     * flows.
     */
    public static String apkPath;
    /**
     * Static and overwritten by each new flow, so hasNetwork works only after at least one flow
     * has been constructed.
     */
    private static Context appContext;

    public interface ConfirmCallback {
        void onConfirm(Activity activity, Object obj, boolean result);
    }

    private final Activity activity;
    private final T payload;
    private final ConfirmCallback callback;
    private String url;
    private boolean downloading;
    /**
     * Set by the first handleConfirm, so the callback fires once even though several dialogs and
     * listeners can each try to end the flow.
     */
    private boolean ended;

    public DownloadInstallFlow(Activity activity, T payload, ConfirmCallback callback) {
        this.activity = activity;
        this.payload = payload;
        this.callback = callback;
        appContext = activity.getApplicationContext();
    }

    public final void show() {
        // A version code above 0 counts as installed, so the flow ends with true without showing
        // any dialog.
        if (ReflectUtil.getAppVersionCode(ServiceHandler.SERVICE_PACKAGE, activity) > 0) {
            handleConfirm(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("游戏服务未安装")
                .setMessage("需要下载并安装游戏服务，是否下载？")
                .setPositiveButton("下载", new DownloadClickListener(this, INSTALLER_URL))
                .setNegativeButton("取消", new DeclineClickListener(this))
                .setOnCancelListener(new DeclineCancelListener(this))
                .show();
    }

    /**
     * Once ended is set, any later call is ignored, such as the error dialog's OK after the flow
     * has already ended.
     */
    final void handleConfirm(boolean result) {
        if (!ended) {
            ended = true;
            callback.onConfirm(activity, payload, result);
        }
    }

    /**
     * OK and cancel both end the flow with false, so any download error reaches the callback as a
     * decline.
     */
    final void showError(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new AnswerClickListener(this, false))
                .setOnCancelListener(new DeclineCancelListener(this))
                .show();
    }

    /**
     * Shown only after DownloadTask has written the whole file. Both the install button and
     * cancelling open the installer and end with true.
     */
    final void showInstall() {
        new AlertDialog.Builder(activity)
                .setMessage("游戏服务下载完成，请安装")
                .setPositiveButton("安装", new InstallClickListener(this))
                .setOnCancelListener(new InstallCancelListener(this))
                .show();
    }

    final void setUrl(String url) {
        this.url = url;
    }

    final void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    final String getTargetPath() {
        return installCacheDir + "GameCenterService.apk";
    }

    /**
     * Makes the folder the target goes in.
     */
    final void checkTarget(String path) {
        // The result of mkdirs is not checked here; DownloadTask tests isDirectory on the same
        // folder and reports a folder error when it is missing.
        new File(path).getParentFile().mkdirs();
    }

    /**
     * Keeps the downloaded installer and hands it to the package installer.
     */
    final void saveTarget(String path) {
        // The file Uri is handed to the package installer with the apk MIME type; it is called
        // from the install dialog's listeners, so it runs on the UI thread.
        apkPath = path;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Downloads on the calling thread; the outcome shows on the main thread.
     */
    final void startDownload(String path) {
        // Calls run directly rather than starting a thread, so the caller picks the thread.
        // DownloadClickListener starts a worker thread only when it sees a network.
        new DownloadTask(this, path).run();
    }

    static boolean hasNetwork() {
        // Reads through the static appContext; having no active network, or one that is not
        // connected, yields false.
        NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the entry of the service installer bundled in the game's apk, or null
     */
    public static String getSourceApkPath(String sourceDir) throws IOException {
        // Entries are scanned in the zip's order and the first match wins, so with two bundled
        // installers the result depends on their order in the apk. The zip is closed on both
        // return paths.
        ZipFile zip = new ZipFile(sourceDir);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(BUNDLED_PREFIX) && name.endsWith(".apk")) {
                    return name;
                }
            }
            return null;
        } finally {
            zip.close();
        }
    }

    /**
     * Copies an entry of the game's own apk to a file.
     */
    public static boolean copyFile(Activity activity, String from, String to) {
        try {
            // The game's own apk is opened as a zip, and the target's parent folders are created
            // first. Any IOException is logged and turned into false.
            ZipFile zip = new ZipFile(activity.getApplicationInfo().sourceDir);
            try {
                File target = new File(to);
                target.getParentFile().mkdirs();
                copy(zip.getInputStream(zip.getEntry(from)), new FileOutputStream(target));
                return true;
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            Log.w("copyFile", e);
            return false;
        }
    }

    /**
     * Compares dotted versions part by part, a missing part counting as 0.
     *
     * @return positive when a is newer than b, negative when older, 0 when equal
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Each part is parsed as an int, so a non-numeric part throws NumberFormatException.
            // For example, "1.2" against "1.10" gives 1-1=0, then 2-10=-8, and returns -8. "1.0"
            // against "1" returns 0 because the missing part counts as 0.
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            // Stops when read returns 0 or -1; both streams are closed in finally even when a read
            // or write fails.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The error dialog uses this with false, so its OK ends the flow as declined.
     */
    static final class AnswerClickListener implements DialogInterface.OnClickListener {
        private DownloadInstallFlow flow;
        private boolean confirmed;

        AnswerClickListener(DownloadInstallFlow flow, boolean confirmed) {
            this.flow = flow;
            this.confirmed = confirmed;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            this.flow.handleConfirm(this.confirmed);
        }
    }

    static final class DeclineClickListener implements DialogInterface.OnClickListener {
        private DownloadInstallFlow flow;

        DeclineClickListener(DownloadInstallFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            this.flow.handleConfirm(false);
        }
    }

    static final class DeclineCancelListener implements DialogInterface.OnCancelListener {
        private DownloadInstallFlow flow;

        DeclineCancelListener(DownloadInstallFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            this.flow.handleConfirm(false);
        }
    }

    static final class DownloadClickListener implements DialogInterface.OnClickListener {
        final DownloadInstallFlow flow;
        final String url;

        DownloadClickListener(DownloadInstallFlow flow, String url) {
            this.flow = flow;
            this.url = url;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Without a network the download still runs on the click thread. DownloadTask sees no
            // network, posts the no-network error and returns without opening a connection.
            if (!DownloadInstallFlow.hasNetwork()) {
                this.flow.setDownloading(true);
                String path = this.flow.getTargetPath();
                this.flow.checkTarget(path);
                this.flow.startDownload(path);
            } else {
                (new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // The worker stores the URL before startDownload because DownloadTask
                        // reads it from the flow, not from this listener.
                        flow.setUrl(url);
                        String path = flow.getTargetPath();
                        flow.checkTarget(path);
                        flow.startDownload(path);
                    }
                })).start();
            }

        }
    }

    static final class InstallClickListener implements DialogInterface.OnClickListener {
        private DownloadInstallFlow flow;

        InstallClickListener(DownloadInstallFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Makes the folder again before handing the saved file to the installer, then ends the
            // flow with true whatever the installer does.
            this.flow.checkTarget(this.flow.getTargetPath());
            this.flow.saveTarget(this.flow.getTargetPath());
            this.flow.handleConfirm(true);
        }
    }

    static final class InstallCancelListener implements DialogInterface.OnCancelListener {
        private DownloadInstallFlow flow;

        InstallCancelListener(DownloadInstallFlow flow) {
            this.flow = flow;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Cancelling the install dialog acts the same as pressing install.
            this.flow.checkTarget(this.flow.getTargetPath());
            this.flow.saveTarget(this.flow.getTargetPath());
            this.flow.handleConfirm(true);
        }
    }

    /**
     * Downloads the installer to its path, then shows the install dialog, or the error.
     */
    static final class DownloadTask implements Runnable {
        final DownloadInstallFlow flow;
        private final String path;

        DownloadTask(DownloadInstallFlow flow, String path) {
            this.flow = flow;
            this.path = path;
        }

        @Override
        public final void run() {
            try {
                // Each early exit and each outcome goes through post, so dialogs are shown only
                // from the UI thread.
                if (!hasNetwork()) {
                    post(new NoNetworkReport(this));
                    return;
                }
                File target = new File(path);
                // The folder from checkTarget is tested here because its mkdirs result is not
                // checked.
                if (!target.getParentFile().isDirectory()) {
                    post(new FolderErrorReport(this));
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(flow.url).openConnection();
                    // Any status other than 200 becomes an IOException, so it takes the same
                    // delete-and-report path as a failed transfer.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    copy(conn.getInputStream(), new FileOutputStream(target));
                    post(new Runnable() {
                        @Override
                        public final void run() {
                            flow.showInstall();
                        }
                    });
                } catch (IOException e) {
                    // Removes any partly written file from the target path. The error text is the
                    // prefix plus the exception's message, for example "HTTP 404" for a missing
                    // file.
                    target.delete();
                    post(new ErrorReport(this, "下载失败：" + e.getMessage()));
                }
            } finally {
                // Runs on every path, including the early returns, so downloading is cleared once
                // the task ends.
                flow.setDownloading(false);
            }
        }

        private void post(Runnable runnable) {
            // When run is already on the UI thread, runOnUiThread runs the report at once instead
            // of queuing it.
            flow.activity.runOnUiThread(runnable);
        }

        /**
         * Each report only opens the error dialog; ending the flow is left to that dialog's OK and
         * cancel.
         */
        static final class FolderErrorReport implements Runnable {
            private DownloadTask task;

            FolderErrorReport(DownloadTask task) {
                this.task = task;
            }

            @Override
            public final void run() {
                this.task.flow.showError("下载路径创建失败");
            }
        }

        static final class ErrorReport implements Runnable {
            private DownloadTask task;
            private String message;

            ErrorReport(DownloadTask task, String message) {
                this.task = task;
                this.message = message;
            }

            @Override
            public final void run() {
                this.task.flow.showError(this.message);
            }
        }

        static final class NoNetworkReport implements Runnable {
            private DownloadTask task;

            NoNetworkReport(DownloadTask task) {
                this.task = task;
            }

            @Override
            public final void run() {
                this.task.flow.showError("当前无可用网络");
            }
        }
    }
}
