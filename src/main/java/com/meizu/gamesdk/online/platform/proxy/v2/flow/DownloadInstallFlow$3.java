package com.meizu.gamesdk.online.platform.proxy.v2.flow;

import android.content.DialogInterface;

/**
 * Dismissing the dialog without a button counts as declining.
 */
final class DownloadInstallFlow$3 implements DialogInterface.OnCancelListener {
    private DownloadInstallFlow flow;

    DownloadInstallFlow$3(DownloadInstallFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.flow.handleConfirm(false);
    }
}
