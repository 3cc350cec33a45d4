/*
 * Removes dialog 3 from the Podcast13532 screen and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    TrackInfoErrorToast(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast13532 podcast;
}
