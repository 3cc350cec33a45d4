/*
 * Scrolls the given ScrollView to the Podcast13532 screen's trackInfoScrollY at horizontal offset
 * 0. The offset is read when the task runs, not when it is built.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    ScrollToPositionTask3(final Podcast13532 podcast2, final ScrollView scrollView2) {
        podcast = podcast2;
        scrollView = scrollView2;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast13532 podcast;
    final ScrollView scrollView;
}
