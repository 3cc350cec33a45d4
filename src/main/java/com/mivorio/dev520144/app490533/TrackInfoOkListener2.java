/*
 * Sets showingTrackInfo to false on the Podcast13513 activity when any dialog button using this
 * listener is clicked; which is ignored.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
    final Podcast13513 podcast;

    TrackInfoOkListener2(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
