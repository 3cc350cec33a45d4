package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancels the pending track-info fetch when the "getting track info" dialog is cancelled. */
final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13538 podcast;

    MetadataCancelListener(Podcast13538 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no pending task, the item and the dialog are left as they are.
        if (podcast.pendingTask != null) {
            podcast.pendingTask.cancel(true);
            podcast.pendingTask = null;
            podcast.trackInfoItem = null;
            // Id 3 is the "getting track info" dialog. Removing it means it is created afresh next
            // time.
            podcast.removeDialog(3);
        }
    }
}
