/*
 * Cancel handler for dialog 3 of the Podcast13518 screen, which is passed in at construction.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog (3) stops the lookup in progress.
 */
final class ProgressCancelListener5 implements DialogInterface.OnCancelListener {
    final Podcast13518 podcast;

    ProgressCancelListener5(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
        }
        // The item is cleared and the dialog removed even when no task was running.
        podcast.trackInfoItem = null;
        podcast.removeDialog(3);
    }
}
