package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

/**
 * Puts the track-info dialog back at the scroll position it had before the screen was recreated.
 */
final class ScrollToBottomRunnable2 implements Runnable {
    final Podcast13518 podcast;
    final ScrollView scrollView;

    ScrollToBottomRunnable2(Podcast13518 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays 0; posted after layout so the content is tall enough to reach trackInfoScrollY.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
