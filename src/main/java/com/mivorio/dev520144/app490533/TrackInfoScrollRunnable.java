package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

/** Restores the saved vertical scroll position of the track info view; posted to run after layout. */
final class TrackInfoScrollRunnable implements Runnable {
    final Podcast13540 podcast;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Podcast13540 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Reads the saved offset when it runs, not when posted, so a later change to it still
        // applies.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
