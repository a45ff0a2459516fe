package com.meizu.gamesdk.online.platform.proxy.v2.flow;

/**
 * Shows an error message captured when this Runnable was built.
 */
final class DownloadInstallFlow$DownloadTask$4 implements Runnable {
    private DownloadInstallFlow.DownloadTask task;
    private String message;

    DownloadInstallFlow$DownloadTask$4(DownloadInstallFlow.DownloadTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public final void run() {
        this.task.flow.showError(this.message);
    }
}
