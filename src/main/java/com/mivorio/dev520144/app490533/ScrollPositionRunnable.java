/*
 * Scrolls the given ScrollView to Podcast13513's saved trackInfoScrollY with x fixed at 0. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
    final Podcast13513 podcast;
    final ScrollView scrollView;

    ScrollPositionRunnable(Podcast13513 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
