package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog (3) of the podcast 13539 list stops the lookup in
 * progress.
 */
final class ProgressCancelListener9 implements DialogInterface.OnCancelListener {
    final Podcast13539 podcast;

    ProgressCancelListener9(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only cancelling needs a task; infoTrack is cleared and dialog 3 is removed even when no
        // lookup is running.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
        }
        podcast.infoTrack = null;
        podcast.removeDialog(3);
    }
}
