package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class ProgressListener2 implements Runnable {
    final Podcast13520_Episode episode;

    ProgressListener2(Podcast13520_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            // Shown when serviceStarted is true, hidden when false; flipping it afterwards makes
            // consecutive runs alternate. Without the label nothing changes.
            episode.currentTimeText.setVisibility(episode.serviceStarted ? View.VISIBLE : View.INVISIBLE);
            episode.serviceStarted = !episode.serviceStarted;
        }
    }
}
