/*
 * Clears showingTrackInfo when the user cancels a dialog this listener is attached to.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Podcast13539 podcast;

    DialogCancelListener(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
