package com.mivorio.dev520144.app490533;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog (3) and says the info could not be got.
 */
final class NullItemRunnable3 implements Runnable {
    final Podcast13518 podcast;

    NullItemRunnable3(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // removeDialog rather than dismissDialog, so the next showDialog(3) builds the dialog
        // afresh.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
