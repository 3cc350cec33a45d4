/*
 * Sets Podcast13518 showingTrackInfo to false on click, ignoring which button it was;
 * TrackInfoCancelListener4 does the same on cancel, and TrackInfoCallback3 sets it true.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * OK closes the track-info dialog.
 */
final class TrackInfoOkListener4 implements DialogInterface.OnClickListener {
    final Podcast13518 podcast;

    TrackInfoOkListener4(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
