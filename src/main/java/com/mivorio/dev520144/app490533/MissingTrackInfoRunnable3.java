package com.mivorio.dev520144.app490533;

import android.widget.Toast;

/** Closes the "getting track info" dialog of podcast 13541 and says the info could not be had. */
final class MissingTrackInfoRunnable3 implements Runnable {
    final Podcast13541 podcast;

    MissingTrackInfoRunnable3(Podcast13541 podcast) {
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
