/*
 * When a dialog is cancelled, cancels any running trackInfoTask with interruption allowed, then
 * refreshes and resets track info and removes dialog 3. If no task exists, nothing happens.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13525 podcast;

    TaskCancelListener(Podcast13525 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.refreshTrackInfoState();
            this.podcast.resetTrackInfo();
            this.podcast.removeDialog(3);
        }
    }
}
