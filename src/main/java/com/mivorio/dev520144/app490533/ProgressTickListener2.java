package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Each run flips the time label between visible and invisible, so the ticker makes it blink while
 * playback is paused.
 */
final class ProgressTickListener2 implements Runnable {
    final Podcast13515_Episode episode;

    ProgressTickListener2(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.timeCurrentView != null) {
            // cacheLoaded true shows the label and false hides it; flipping it after each run
            // makes the label blink.
            episode.timeCurrentView.setVisibility(episode.cacheLoaded ? View.VISIBLE : View.INVISIBLE);
            episode.cacheLoaded = !episode.cacheLoaded;
        }
    }
}
