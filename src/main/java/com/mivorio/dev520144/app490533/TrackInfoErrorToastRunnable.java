/*
 * Removes the track-info loading dialog on the Podcast13533 screen and shows a long toast saying
 * the track info could not be fetched.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {

    final Podcast13533 podcast;

    TrackInfoErrorToastRunnable(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void run() {

        podcast.removeDialog(3);

        // Uses the screen as the toast's context.
        Toast.makeText(
                podcast, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
