package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancels the pending track-info fetch when the "getting track info" dialog is cancelled. */
final class ProgressCancelListener11 implements DialogInterface.OnCancelListener {
    final Podcast13537 podcast;

    ProgressCancelListener11(Podcast13537 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only while a fetch is pending, so a repeated cancel after the task is cleared does
        // nothing, not even removing dialog 3.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
