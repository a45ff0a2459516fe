package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.DialogInterface;

final class DownloadInstallFlow$8 implements DialogInterface.OnCancelListener {
    private DownloadInstallFlow flow;

    DownloadInstallFlow$8(DownloadInstallFlow flow) {
        this.flow = flow;
    }

    /**
     * Unlike the declining listeners, cancelling this dialog still saves the target and confirms.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.flow.checkTarget(this.flow.getTargetPath());
        this.flow.saveTarget(this.flow.getTargetPath());
        this.flow.handleConfirm(true);
    }
}
