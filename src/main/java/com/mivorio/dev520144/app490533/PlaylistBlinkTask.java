/*
 * Each run flips the Podcast13532 screen's pendingFlag and shows or hides its current-time view
 * according to the previous value, so the view blinks when run repeatedly.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlaylistBlinkTask implements Runnable {
    PlaylistBlinkTask(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    // Toggles the visibility of the current time label so that it blinks.
    @Override
    public void run() {
        // With no view, neither the view nor the flag changes.
        if (podcast.timeCurrentView != null) {
            if (podcast.pendingFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }

    final Podcast13532 podcast;
}
