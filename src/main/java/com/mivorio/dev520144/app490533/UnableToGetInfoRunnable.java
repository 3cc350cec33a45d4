/*
 * Removes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG) saying the track info could
 * not be fetched.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Podcast13523 activity;

    UnableToGetInfoRunnable(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
