/*
 * Dialog cancel handler that clears the podcast's trackInfoVisible flag, so cancelling leaves the
 * same state as pressing a button in ButtonFlagClearer.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class CancelFlagClearer implements DialogInterface.OnCancelListener {
    final Podcast13525 podcast;

    CancelFlagClearer(Podcast13525 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.trackInfoVisible = false;
    }
}
