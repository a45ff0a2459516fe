package com.meizu.gamesdk.online.platform.proxy.v2.flow;

/**
 * Reports a failure to create the download path through showError, wrapped as a Runnable.
 */
final class DownloadInstallFlow$DownloadTask$3 implements Runnable {
    private DownloadInstallFlow.DownloadTask task;

    DownloadInstallFlow$DownloadTask$3(DownloadInstallFlow.DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.flow.showError("下载路径创建失败");
    }
}
