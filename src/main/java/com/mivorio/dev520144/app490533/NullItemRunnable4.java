package com.mivorio.dev520144.app490533;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when there is no item to get track info for.
 */
final class NullItemRunnable4 implements Runnable {
    final Podcast13527 podcast;

    NullItemRunnable4(Podcast13527 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        // removeDialog rather than dismissDialog, so the next showDialog(3) builds the dialog
        // afresh.
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
