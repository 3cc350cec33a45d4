package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the task fetching the info and drops its item.
 */
final class ProgressCancelListener4 implements DialogInterface.OnCancelListener {
    final Podcast13516 activity;

    ProgressCancelListener4(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the task cancel depends on a task existing; the item is cleared and dialog 3
        // removed either way.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
        }
        activity.trackInfoItem = null;
        activity.removeDialog(3);
    }
}
