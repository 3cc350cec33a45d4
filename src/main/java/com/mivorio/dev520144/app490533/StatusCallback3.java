package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class StatusCallback3 implements Runnable {
    final Podcast13522 podcast;

    StatusCallback3(Podcast13522 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            // The state lives in podcast.dirty, not the view: true shows the label, and the flag
            // flips only when the label exists.
            podcast.timeCurrentView.setVisibility(podcast.dirty ? View.VISIBLE : View.INVISIBLE);
            podcast.dirty = !podcast.dirty;
        }
    }
}
