/*
 * On cancel, sets Podcast13530 showingTrackInfo to false and calls resetTrackInfoScrollY on it,
 * the same two steps TrackInfoOkListener7 takes on a button click.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class TrackInfoCancelListener7 implements DialogInterface.OnCancelListener {
    final Podcast13530 podcast;

    TrackInfoCancelListener7(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
        Podcast13530.resetTrackInfoScrollY(podcast);
    }
}
