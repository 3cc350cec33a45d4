package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * OK closes the track-info dialog of the podcast 13539 list.
 */
final class PositiveButtonListener implements DialogInterface.OnClickListener {
    final Podcast13539 podcast;

    PositiveButtonListener(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes itself on the button. Only the flag marking it as showing is cleared
        // here.
        podcast.showingTrackInfo = false;
    }
}
