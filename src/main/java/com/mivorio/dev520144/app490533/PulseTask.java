package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the episode screen's time label between visible and invisible, so ticking it blinks the label. */
final class PulseTask implements Runnable {
    final Podcast13539_Episode episode;

    PulseTask(Podcast13539_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeView != null) {
            // seeking true shows the label and false hides it; flipping it after each run makes
            // the label blink.
            episode.currentTimeView.setVisibility(episode.seeking ? View.VISIBLE : View.INVISIBLE);
            episode.seeking = !episode.seeking;
        }
    }
}
