/*
 * When its dialog is cancelled, cancels the Podcast13532 screen's track-info task, clears its
 * pending item and removes dialog 3.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    LoadCancelListener2(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // With no task running, nothing happens, and dialog 3 is not removed.
        if (podcast.infoTask != null) {
            // cancel(true) allows a running task to be interrupted; nulling infoTask marks that no
            // request is pending.
            podcast.infoTask.cancel(true);
            podcast.infoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }

    final Podcast13532 podcast;
}
