/*
 * Removes dialog 3 on the list screen and shows a long toast (duration 1) saying track info is
 * unavailable.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Podcast13529 podcast;

    TrackInfoToastRunnable(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
