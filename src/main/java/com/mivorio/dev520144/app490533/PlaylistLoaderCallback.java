package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlaylistLoaderCallback implements Runnable {
    final Podcast13513 podcast;

    PlaylistLoaderCallback(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Each run flips the time view between visible and invisible, so the ticker makes it blink.
        if (podcast.timeCurrentView != null) {
            // Here pendingUpdate serves only as the blink phase: true shows the view, and the next
            // run hides it.
            podcast.timeCurrentView.setVisibility(podcast.pendingUpdate ? View.VISIBLE : View.INVISIBLE);
            podcast.pendingUpdate = !podcast.pendingUpdate;
        }
    }
}
