/*
 * When the dialog is cancelled, cancels the podcast screen's running track info task, hides and
 * resets its track info, and removes dialog 3.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13528 podcast;

    CancelTaskOnCancelListener(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task has been started, the cancel is ignored and dialog 3 is not removed.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast13528.hideTrackInfoView(this.podcast);
            Podcast13528.resetTrackInfo(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
