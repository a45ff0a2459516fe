package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.DialogInterface;

/**
 * A click on this button counts as the user declining.
 */
final class DownloadInstallFlow$2 implements DialogInterface.OnClickListener {
    private DownloadInstallFlow flow;

    DownloadInstallFlow$2(DownloadInstallFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.flow.handleConfirm(false);
    }
}
