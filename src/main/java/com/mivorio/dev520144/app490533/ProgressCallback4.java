package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class ProgressCallback4 implements Runnable {
    final Podcast13522_Episode episode;

    ProgressCallback4(Podcast13522_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            // Shown when loadingCache is true, hidden when false; flipping it afterwards makes
            // consecutive runs alternate. Without the label nothing changes.
            episode.currentTimeText.setVisibility(episode.loadingCache ? View.VISIBLE : View.INVISIBLE);
            episode.loadingCache = !episode.loadingCache;
        }
    }
}
