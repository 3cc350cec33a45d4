/*
 * Cancel handler for dialog 3 of the Podcast13519 screen, which is passed in at construction.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog (3) stops the lookup in progress.
 */
final class ProgressCancelListener7 implements DialogInterface.OnCancelListener {
    final Podcast13519 activity;

    ProgressCancelListener7(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The task is cancelled only if one is running, but the item and the dialog are cleared in
        // every case.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
        }
        activity.trackInfoItem = null;
        activity.removeDialog(3);
    }
}
