/*
 * Clears the Podcast13516 showingTrackInfo flag on any button click, whatever the which value;
 * TrackInfoCancelListener3 covers the cancel path.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoOkListener3 implements DialogInterface.OnClickListener {
    final Podcast13516 activity;

    TrackInfoOkListener3(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
