/*
 * Cancelling dialog id 3 stops the screen's running task, allowing interruption, and clears both
 * the task and its pending item.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast13527 podcast;

    ProgressCancelListener3(Podcast13527 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, nothing is cleared and the dialog is not removed.
        if (this.podcast.currentTask != null) {
            this.podcast.currentTask.cancel(true);
            this.podcast.currentTask = null;
            this.podcast.pendingItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
