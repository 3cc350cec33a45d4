/*
 * Clears the showingTrackInfo flag of its Podcast13513 activity when the dialog it is attached to
 * is cancelled, as by Back.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast13513 podcast;

    TrackInfoCancelListener2(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
