package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode's time label between visible and invisible, so ticking it blinks the label. */
final class TimerTick implements Runnable {
    final Podcast13537_Episode episode;

    TimerTick(Podcast13537_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            // episode.pendingRefresh holds the state, not the view: false hides the label, and it
            // flips only when the label exists.
            episode.currentTimeText.setVisibility(episode.pendingRefresh ? View.VISIBLE : View.INVISIBLE);
            episode.pendingRefresh = !episode.pendingRefresh;
        }
    }
}
