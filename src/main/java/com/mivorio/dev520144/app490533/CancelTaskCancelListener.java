/*
 * When the dialog is cancelled, stops the running track info loader, hides and resets the list
 * screen's track info, and removes dialog 3.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13529 podcast;

    CancelTaskCancelListener(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader present, cancelling does nothing and dialog 3 stays.
        if (this.podcast.trackInfoLoader != null) {
            this.podcast.trackInfoLoader.cancel(true);
            Podcast13529.hideTrackInfoView(this.podcast);
            Podcast13529.resetTrackInfo(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
