package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancels the pending track-info fetch when the "getting track info" dialog is cancelled. */
final class TrackInfoProgressCancelListener4 implements DialogInterface.OnCancelListener {
    final Podcast13540 podcast;

    TrackInfoProgressCancelListener4(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            // The task and its item are cleared together; a later cancel finds null and returns
            // without touching the dialogs.
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
