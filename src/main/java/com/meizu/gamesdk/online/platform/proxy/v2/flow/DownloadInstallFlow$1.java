package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.DialogInterface;

/**
 * Button listener that forwards a fixed yes or no, chosen at construction, to handleConfirm.
 */
final class DownloadInstallFlow$1 implements DialogInterface.OnClickListener {
    private DownloadInstallFlow flow;
    private boolean confirmed;

    DownloadInstallFlow$1(DownloadInstallFlow flow, boolean confirmed) {
        this.flow = flow;
        this.confirmed = confirmed;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.flow.handleConfirm(this.confirmed);
    }
}
