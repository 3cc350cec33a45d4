/*
 * Clears showingTrackInfo when any dialog button is clicked. The which argument is ignored, so
 * every button has the same effect.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Podcast13528 podcast;

    DismissOnClickListener(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
