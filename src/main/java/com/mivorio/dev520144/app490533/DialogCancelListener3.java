/*
 * On cancelling the dialog, clears the activity's showingTrackInfo flag so it no longer counts as
 * showing track info.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast13531 podcast;

    DialogCancelListener3(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
