/*
 * When the dialog is cancelled, cancels the running track info task with interruption, clears it
 * and the pending item, and removes dialog 3.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Podcast13531 podcast;

    CancelTaskListener2(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens if no task is running.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.pendingItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
