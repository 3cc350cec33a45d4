package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the OK button of the track info dialog is pressed.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Podcast13527 podcast;

    OkClickListener(Podcast13527 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the flag is cleared. The dialog button closes the dialog on its own.
        this.podcast.showingTrackInfo = false;
    }
}
