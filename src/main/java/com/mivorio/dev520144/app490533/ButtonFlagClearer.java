/*
 * Dialog button handler that clears the podcast screen's trackInfoVisible flag, whichever button
 * is pressed.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class ButtonFlagClearer implements DialogInterface.OnClickListener {
    final Podcast13525 podcast;

    ButtonFlagClearer(Podcast13525 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.trackInfoVisible = false;
    }
}
