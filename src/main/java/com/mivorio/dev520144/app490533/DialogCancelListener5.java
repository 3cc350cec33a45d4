/*
 * When the track-info loading dialog is cancelled, stops any running metadata task and clears the
 * pending track-info state, then removes dialog 3.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {

    final Podcast13533 podcast;

    DialogCancelListener5(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialogInterface) {

        // With no metadata task there is nothing to cancel, and the dialog is left for its default
        // handling.
        if (podcast.metadataTask != null) {

            // Passing true lets the task be interrupted if it is already running.
            podcast.metadataTask.cancel(true);

            podcast.clearTrackInfoItem();

            podcast.clearTrackInfoTask();

            podcast.removeDialog(3);
        }
    }
}
