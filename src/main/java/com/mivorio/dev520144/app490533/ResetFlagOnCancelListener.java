/*
 * When the dialog is cancelled, clears the list screen's showingTrackInfo flag so its track info
 * is no longer marked as shown.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13529 podcast;

    ResetFlagOnCancelListener(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
