package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancels the pending track-info fetch when the "getting track info" dialog is cancelled. */
final class ProgressCancelListener12 implements DialogInterface.OnCancelListener {
    final Podcast13541 podcast;

    ProgressCancelListener12(Podcast13541 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only while a metadata task is pending; once it is cleared, a later cancel leaves
        // metadataItem and dialog 3 untouched.
        if (podcast.currentMetadataTask != null) {
            podcast.currentMetadataTask.cancel(true);
            podcast.currentMetadataTask = null;
            podcast.metadataItem = null;
            podcast.removeDialog(3);
        }
    }
}
