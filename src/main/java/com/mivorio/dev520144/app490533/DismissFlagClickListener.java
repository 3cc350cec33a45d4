/*
 * Clears the screen's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * was.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {

    final Podcast13533 podcast;

    DismissFlagClickListener(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void onClick(DialogInterface dialogInterface,
                              int which) {

        podcast.showingTrackInfo = false;
    }
}
