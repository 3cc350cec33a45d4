/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key, so the track info is no longer marked as showing.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13528 podcast;

    DismissOnCancelListener(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
