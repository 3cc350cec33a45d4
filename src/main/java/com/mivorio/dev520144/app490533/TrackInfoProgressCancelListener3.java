package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancels the pending track-info fetch when the "getting track info" dialog is cancelled. */
final class TrackInfoProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast13521 podcast;

    TrackInfoProgressCancelListener3(Podcast13521 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Null when no fetch is pending, so a repeated cancel does nothing; cancel(true) may
        // interrupt a fetch already running.
        if (podcast.infoTask != null) {
            podcast.infoTask.cancel(true);
            podcast.infoTask = null;
            podcast.infoItem = null;
            podcast.removeDialog(3);
        }
    }
}
