package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.DialogInterface;

final class DownloadInstallFlow$7 implements DialogInterface.OnClickListener {
    private DownloadInstallFlow flow;

    DownloadInstallFlow$7(DownloadInstallFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Checks and saves the target path before reporting a confirmed answer.
        this.flow.checkTarget(this.flow.getTargetPath());
        this.flow.saveTarget(this.flow.getTargetPath());
        this.flow.handleConfirm(true);
    }
}
