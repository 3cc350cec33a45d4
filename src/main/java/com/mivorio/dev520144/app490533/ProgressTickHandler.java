package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class ProgressTickHandler implements Runnable {
    final Podcast13535 podcast;
    /**
     * Starts false, so the first run hides the label.
     */
    private boolean visible;

    ProgressTickHandler(Podcast13535 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            // Without the time view, visible is not flipped and the blink phase stays put.
            podcast.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
