/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, so the screen no longer
 * treats track info as on display.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {

    final Podcast13533 podcast;

    DismissFlagCancelListener(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialogInterface) {

        podcast.showingTrackInfo = false;
    }
}
