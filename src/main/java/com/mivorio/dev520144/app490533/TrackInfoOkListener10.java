package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Clears the flag that says track info is showing when the dialog's button is pressed. */
final class TrackInfoOkListener10 implements DialogInterface.OnClickListener {
    final Podcast13541 podcast;

    TrackInfoOkListener10(Podcast13541 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling never reaches this listener; TrackInfoCancelListener10 clears the flag for
        // that case.
        podcast.showingTrackInfo = false;
    }
}
