package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class ActivityCallback implements Runnable {
    final Podcast13537 podcast;

    ActivityCallback(Podcast13537 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no label the flag is left alone and the blink resumes in the same phase.
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setVisibility(podcast.unusedFlag ? View.VISIBLE : View.INVISIBLE);
            podcast.unusedFlag = !podcast.unusedFlag;
        }
    }
}
