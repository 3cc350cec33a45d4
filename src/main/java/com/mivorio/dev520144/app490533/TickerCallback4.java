package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode's time label between visible and invisible, so ticking it blinks the label. */
final class TickerCallback4 implements Runnable {
    final Podcast13536_Episode episode;

    TickerCallback4(Podcast13536_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            // The state is kept in episode.cacheReady rather than read from the view; it flips
            // only when the label exists.
            episode.currentTimeText.setVisibility(episode.cacheReady ? View.VISIBLE : View.INVISIBLE);
            episode.cacheReady = !episode.cacheReady;
        }
    }
}
