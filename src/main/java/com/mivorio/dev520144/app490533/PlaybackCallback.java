package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class PlaybackCallback implements Runnable {
    final Podcast13530 podcast;

    PlaybackCallback(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Nothing happens before the label exists.
        if (podcast.timeCurrentView != null) {
            // Toggles rather than setting a state, so two runs restore the label's visibility.
            podcast.timeCurrentView.setVisibility(
                podcast.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
