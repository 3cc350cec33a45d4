package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as closed when it is cancelled.
 */
final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast13516 activity;

    TrackInfoCancelListener3(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling does not reach TrackInfoOkListener3, so the flag is cleared here too.
        activity.showingTrackInfo = false;
    }
}
