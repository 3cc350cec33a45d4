package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Clears the flag that says track info is showing when the dialog's button is pressed. */
final class TrackInfoOkListener11 implements DialogInterface.OnClickListener {
    final Podcast13538 podcast;

    TrackInfoOkListener11(Podcast13538 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling never reaches this listener; TrackInfoCancelListener11 clears the flag for
        // that case.
        podcast.showingTrackInfo = false;
    }
}
