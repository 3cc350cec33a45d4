/*
 * Toggles the visibility of the podcast's current-time view on each run, using defaultFlag to
 * alternate between visible and invisible.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Podcast13539 podcast;

    BlinkRunnable(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.defaultFlag) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag after each use makes consecutive runs alternate; nothing changes
            // while the view is null.
            podcast.defaultFlag = !podcast.defaultFlag;
        }
    }
}
