/*
 * Cancels podcast 13513's running track-info fetch when its progress dialog (3) is cancelled, then
 * clears the pending task and item and drops the dialog.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast13513 podcast;

    TrackInfoProgressCancelListener2(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the wait stops the task, so no track-info dialog follows.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            // The null check above makes a second cancel do nothing, since both fields are empty
            // by then.
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            // removeDialog discards the managed dialog, so the next showDialog(3) builds a new
            // one.
            podcast.removeDialog(3);
        }
    }
}
