/*
 * Cancel handler for the track-info loading dialog: it stops the running loader and clears the
 * track-info state.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast13523 activity;

    CancelTaskListener(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no loader exists. Otherwise the loader is interrupted, the view and
        // fields are reset, and dialog 3 is removed so it is rebuilt fresh next time.
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            Podcast13523.resetTrackInfoView(this.activity);
            Podcast13523.clearTrackFields(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
