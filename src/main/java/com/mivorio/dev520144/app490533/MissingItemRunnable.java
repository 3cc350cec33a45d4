package com.mivorio.dev520144.app490533;

import android.widget.Toast;

/** Closes the "getting track info" dialog of podcast 13530 and says the info could not be had. */
final class MissingItemRunnable implements Runnable {
    final Podcast13530 podcast;

    MissingItemRunnable(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // removeDialog rather than dismissDialog, so the next showDialog(3) builds the dialog
        // afresh.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
