/*
 * Sets the Podcast13518 showingTrackInfo flag to false on cancel, and TrackInfoOkListener4 does
 * the same on OK, so either way out leaves it false.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Back closes the track-info dialog.
 */
final class TrackInfoCancelListener4 implements DialogInterface.OnCancelListener {
    final Podcast13518 podcast;

    TrackInfoCancelListener4(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
