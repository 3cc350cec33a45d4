package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Each run shows the time label if it was hidden and hides it if it was shown, so the ticker makes
 * it blink while playback is paused.
 */
final class TickCallback implements Runnable {
    final Podcast13517_Episode episode;

    TickCallback(Podcast13517_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // With no label the tick does nothing.
        if (episode.currentTimeText != null) {
            // A GONE label counts as not visible and becomes VISIBLE on the next tick.
            episode.currentTimeText.setVisibility(
                    episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
