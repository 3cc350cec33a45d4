/*
 * Scrolls the given view to x 0 and the podcast's trackInfoScrollY, reading that value when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final ScrollView scrollView;
    final Podcast13525 podcast;

    ScrollToRunnable(Podcast13525 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
