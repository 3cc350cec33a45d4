package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class TickerCallback3 implements Runnable {
    final Podcast13535_Episode episode;
    /**
     * Starts false, so the first tick hides the label; it flips only while the label exists.
     */
    private boolean visible;

    TickerCallback3(Podcast13535_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            episode.currentTimeText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
