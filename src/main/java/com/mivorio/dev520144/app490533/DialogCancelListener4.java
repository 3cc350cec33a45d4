/*
 * Clears the Podcast13532 screen's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    DialogCancelListener4(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }

    final Podcast13532 podcast;
}
