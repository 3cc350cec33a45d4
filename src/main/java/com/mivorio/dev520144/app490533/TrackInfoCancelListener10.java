/*
 * Clears the showingTrackInfo flag of its Podcast13541 activity when the dialog it is attached to
 * is cancelled, as by Back.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoCancelListener10 implements DialogInterface.OnCancelListener {
    final Podcast13541 podcast;

    TrackInfoCancelListener10(Podcast13541 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
