package com.meizu.gamesdk.online.platform.proxy.v2.flow;

/**
 * Reports through showError that no network is available.
 */
final class DownloadInstallFlow$DownloadTask$5 implements Runnable {
    private DownloadInstallFlow.DownloadTask task;

    DownloadInstallFlow$DownloadTask$5(DownloadInstallFlow.DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.flow.showError("当前无可用网络");
    }
}
