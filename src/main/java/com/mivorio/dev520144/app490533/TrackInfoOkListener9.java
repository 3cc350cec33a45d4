package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/** Clears the flag that says track info is showing when the dialog's button is pressed. */
final class TrackInfoOkListener9 implements DialogInterface.OnClickListener {
    final Podcast13540 podcast;

    TrackInfoOkListener9(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    /**
     * Any click clears the flag whatever which is; nothing else about the dialog changes here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
