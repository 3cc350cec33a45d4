package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class BlinkRunnable2 implements Runnable {
    final Podcast13541_Episode episode;

    BlinkRunnable2(Podcast13541_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Does nothing while there is no time label.
        if (episode.currentTimeText != null) {
            // The seeking flag serves as the blink phase: a run that finds it true shows the
            // label, and the next run hides it.
            episode.currentTimeText.setVisibility(episode.seeking ? View.VISIBLE : View.INVISIBLE);
            episode.seeking = !episode.seeking;
        }
    }
}
