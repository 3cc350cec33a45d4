/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class UnableToGetInfoToastTask implements Runnable {
    final Podcast13531 podcast;

    UnableToGetInfoToastTask(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
