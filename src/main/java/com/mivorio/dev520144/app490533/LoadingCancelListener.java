package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Cancelling the "getting track info" dialog of podcast 13530 stops the lookup and forgets its item. */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13530 podcast;

    LoadingCancelListener(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The item is forgotten even when no task is pending, so cancelling always drops it.
        if (podcast.pendingTask != null) {
            // cancel(true) may interrupt the lookup's worker thread.
            podcast.pendingTask.cancel(true);
            Podcast13530.clearPendingTask(podcast);
        }
        Podcast13530.clearPendingItem(podcast);
    }
}
