/*
 * Sets Podcast13519 showingTrackInfo to false on click, ignoring which button it was;
 * TrackInfoLoadCallback and TrackInfoFailedRunnable are the ones that set it true.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * OK closes the track-info dialog.
 */
final class TrackInfoOkListener5 implements DialogInterface.OnClickListener {
    final Podcast13519 activity;

    TrackInfoOkListener5(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
