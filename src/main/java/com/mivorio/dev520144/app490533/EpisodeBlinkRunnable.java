/*
 * Blinks the episode's current-time text: each run sets its visibility from cacheReady, then
 * inverts the flag so that runs alternate.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast13538_Episode episode;

    EpisodeBlinkRunnable(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // While the text view is null neither the view nor the flag changes.
        if (episode.currentTimeText != null) {
            if (episode.cacheReady) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.cacheReady = !episode.cacheReady;
        }
    }
}
