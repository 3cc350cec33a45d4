package com.mivorio.dev520144.app490533;

import android.widget.Toast;

/**
 * removeDialog discards dialog 3, so the next showDialog(3) builds it afresh.
 */
final class MissingTrackInfoRunnable2 implements Runnable {
    final Podcast13513 podcast;

    MissingTrackInfoRunnable2(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Closes dialog 3 and shows a toast in place of track info.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
