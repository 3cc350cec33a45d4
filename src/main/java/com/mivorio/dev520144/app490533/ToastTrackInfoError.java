/*
 * Removes dialog 3 and shows a long toast (duration 1) with the unable_to_get_track_info message.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class ToastTrackInfoError implements Runnable {
    final Podcast13525 podcast;

    ToastTrackInfoError(Podcast13525 podcast) {
        this.podcast = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
