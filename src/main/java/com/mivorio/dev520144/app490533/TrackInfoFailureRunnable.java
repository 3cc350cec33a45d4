/*
 * Removes dialog 3 on the podcast screen and shows a long toast (duration 1) saying track info is
 * unavailable.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    final Podcast13528 podcast;

    TrackInfoFailureRunnable(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
