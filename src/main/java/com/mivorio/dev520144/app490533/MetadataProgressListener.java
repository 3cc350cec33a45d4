package com.mivorio.dev520144.app490533;

import android.view.View;

/** Each run flips the list's time label between visible and invisible, so ticking it blinks the label. */
final class MetadataProgressListener implements Runnable {
    final Podcast13541 podcast;

    MetadataProgressListener(Podcast13541 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no view the flag is not flipped either, so blinking resumes from the same phase.
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setVisibility(podcast.pendingPlay ? View.VISIBLE : View.INVISIBLE);
            // pendingPlay serves as the blink phase here: true means the next run shows the label.
            podcast.pendingPlay = !podcast.pendingPlay;
        }
    }
}
