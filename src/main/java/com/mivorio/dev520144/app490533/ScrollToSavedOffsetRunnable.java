/*
 * Scrolls the given ScrollView back to the podcast screen's trackInfoScrollY with a horizontal
 * offset of 0, reading the offset at run time.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollToSavedOffsetRunnable implements Runnable {
    final Podcast13528 podcast;
    final ScrollView scrollView;

    ScrollToSavedOffsetRunnable(Podcast13528 activity, ScrollView sv) {
        this.podcast = activity;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
