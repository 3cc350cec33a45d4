package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

/**
 * Puts the track-info dialog of the podcast 13539 list back at the scroll position it had before
 * the screen was recreated.
 */
final class ScrollToBottomRunnable implements Runnable {
    final Podcast13539 podcast;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Podcast13539 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only y is restored; run after layout, since an earlier scrollTo is clamped against an
        // empty child.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
