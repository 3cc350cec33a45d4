package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class ActivityCallback2 implements Runnable {
    final Podcast13538 podcast;

    ActivityCallback2(Podcast13538 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // The flag flips only alongside a label change, so a missing label pauses the blink
        // without losing its phase.
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setVisibility(podcast.pendingAction ? View.VISIBLE : View.INVISIBLE);
            podcast.pendingAction = !podcast.pendingAction;
        }
    }
}
