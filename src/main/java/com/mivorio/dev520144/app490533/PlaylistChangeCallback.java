package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class PlaylistChangeCallback implements Runnable {
    /**
     * Holds the screen whose time label this blinks; the same object is read and written on every
     * run.
     */
    final Podcast13520 podcast;

    PlaylistChangeCallback(Podcast13520 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setVisibility(podcast.positionIsEstimate ? View.VISIBLE : View.INVISIBLE);
            // The flag holds the next visibility, so flipping it after use makes the following run
            // undo this one.
            podcast.positionIsEstimate = !podcast.positionIsEstimate;
        }
    }
}
