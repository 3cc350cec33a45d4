/*
 * Clears the showingTrackInfo flag of its Podcast13536 activity when the dialog it is attached to
 * is cancelled, as by Back.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoCancelListener8 implements DialogInterface.OnCancelListener {
    final Podcast13536 podcast;

    TrackInfoCancelListener8(Podcast13536 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
