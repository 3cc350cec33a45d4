package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class TickListener implements Runnable {
    final Podcast13540_Episode episode;

    TickListener(Podcast13540_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            // GONE is treated as hidden, so a tick makes a GONE label VISIBLE.
            episode.currentTimeText.setVisibility(episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
