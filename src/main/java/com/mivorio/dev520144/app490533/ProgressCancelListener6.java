package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancels the pending track-info fetch when the "getting track info" dialog is cancelled. */
final class ProgressCancelListener6 implements DialogInterface.OnCancelListener {
    final Podcast13522 podcast;

    ProgressCancelListener6(Podcast13522 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only while trackInfoLoadTask is set, so without it pendingItem stays and dialog 3
        // is not removed.
        if (podcast.trackInfoLoadTask != null) {
            podcast.trackInfoLoadTask.cancel(true);
            podcast.trackInfoLoadTask = null;
            podcast.pendingItem = null;
            podcast.removeDialog(3);
        }
    }
}
