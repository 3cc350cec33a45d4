package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class ActionHolderCallback implements Runnable {
    final Podcast13521 podcast;

    ActionHolderCallback(Podcast13521 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // The flag flips only when the label exists, so a missing label leaves the blink phase
        // unchanged.
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setVisibility(podcast.autoPlayFlag ? View.VISIBLE : View.INVISIBLE);
            podcast.autoPlayFlag = !podcast.autoPlayFlag;
        }
    }
}
