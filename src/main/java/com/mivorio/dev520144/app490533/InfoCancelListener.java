/*
 * When its dialog is cancelled, clears Podcast13522's showingTrackInfo flag, which
 * FileMetadataCallback sets before showing dialog 2.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast13522 podcast;

    InfoCancelListener(Podcast13522 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
