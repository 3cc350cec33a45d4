/*
 * When its dialog is cancelled, clears Podcast13527's showingTrackInfo flag, which InfoRunnable
 * sets just before showing dialog 2.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class InfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast13527 podcast;

    InfoCancelListener2(Podcast13527 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
