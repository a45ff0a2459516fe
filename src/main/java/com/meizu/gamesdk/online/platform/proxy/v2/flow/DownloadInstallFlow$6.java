package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.DialogInterface;

final class DownloadInstallFlow$6 implements DialogInterface.OnClickListener {
    final DownloadInstallFlow flow;
    final String url;

    DownloadInstallFlow$6(DownloadInstallFlow flow, String url) {
        this.flow = flow;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a network the download starts on the clicking thread, after being marked in
        // progress. Otherwise the URL is set first and the work runs on a new thread.
        if (!DownloadInstallFlow.hasNetwork()) {
            this.flow.setDownloading(true);
            String path = this.flow.getTargetPath();
            this.flow.checkTarget(path);
            this.flow.startDownload(path);
        } else {
            (new Thread(new Runnable() {
                @Override
                public final void run() {
                    flow.setUrl(url);
                    String path = flow.getTargetPath();
                    flow.checkTarget(path);
                    flow.startDownload(path);
                }
            })).start();
        }

    }
}
