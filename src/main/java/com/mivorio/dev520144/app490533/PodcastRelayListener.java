package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class PodcastRelayListener implements Runnable {
    final Podcast13540 podcast;

    PodcastRelayListener(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no label, the flag is left as it was.
        if (podcast.currentTimeView != null) {
            // The label shows when the flag is true. The flag then flips, so the next run hides
            // it.
            podcast.currentTimeView.setVisibility(podcast.showStatusFlag ? View.VISIBLE : View.INVISIBLE);
            podcast.showStatusFlag = !podcast.showStatusFlag;
        }
    }
}
