/*
 * Each run flips the Podcast13531_Episode screen's cacheBound flag and shows or hides its
 * current-time label according to the flag's previous value, so repeated runs make the label
 * blink.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeBlinkTask implements Runnable {
    EpisodeBlinkTask(final Podcast13531_Episode episode2) {
        episode = episode2;
    }

    // Toggles the visibility of the current time label so that it blinks.
    @Override
    public void run() {
        // While the label does not exist, nothing changes, not even the flag.
        if (episode.timeCurrent != null) {
            if (episode.cacheBound) {
                episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            episode.cacheBound = !episode.cacheBound;
        }
    }

    final Podcast13531_Episode episode;
}
