/*
 * Flips the Podcast13533_Episode screen's current-time label between visible and invisible on each
 * run, using cacheServiceAttached as the phase. The flag is inverted after every change. If the
 * label view is null, nothing happens.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeVisibilityRunnable implements Runnable {

    final Podcast13533_Episode episode;

    EpisodeVisibilityRunnable(Podcast13533_Episode episode) {
        this.episode = episode;
    }

    public final void run() {

        if (episode.currentTimeText != null) {

            if (episode.cacheServiceAttached) {

                // A true flag shows the label and a false one hides it; two runs return the label
                // to where it started.
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {

                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            episode.cacheServiceAttached =
                    !episode.cacheServiceAttached;
        }
    }
}
