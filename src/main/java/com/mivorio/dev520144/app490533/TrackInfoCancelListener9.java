/*
 * Clears the showingTrackInfo flag of its Podcast13540 activity when the dialog it is attached to
 * is cancelled, as by Back.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoCancelListener9 implements DialogInterface.OnCancelListener {
    final Podcast13540 podcast;

    TrackInfoCancelListener9(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
