/*
 * Clears the Podcast13532 screen's showingTrackInfo flag when any button of its dialog is pressed,
 * whatever index arrives in which.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    DialogOkListener2(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        podcast.showingTrackInfo = false;
    }

    final Podcast13532 podcast;
}
