package com.mivorio.dev520144.app490533;

import android.widget.Toast;

/**
 * Closes the "getting track info" dialog (3) and says the info could not be got.
 */
final class NoAudioItemRunnable implements Runnable {
    final Podcast13519 activity;

    NoAudioItemRunnable(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog rather than dismissDialog, so the next showDialog(3) builds the dialog
        // afresh.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
