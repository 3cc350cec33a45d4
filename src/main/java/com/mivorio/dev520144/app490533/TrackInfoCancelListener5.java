/*
 * Sets the Podcast13519 showingTrackInfo flag to false on cancel, and TrackInfoOkListener5 does
 * the same on OK, so either way out leaves it false.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Back closes the track-info dialog.
 */
final class TrackInfoCancelListener5 implements DialogInterface.OnCancelListener {
    final Podcast13519 activity;

    TrackInfoCancelListener5(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
