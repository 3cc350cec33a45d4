/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded, with the podcast
 * as the Toast context.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Podcast13539 podcast;

    TrackInfoErrorRunnable2(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
