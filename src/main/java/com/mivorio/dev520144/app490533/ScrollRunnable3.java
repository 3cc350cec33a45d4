/*
 * Scrolls the given ScrollView back to Podcast13527's trackInfoScrollY, which is read at run time,
 * with the horizontal offset kept at 0.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Podcast13527 podcast;
    final ScrollView scrollView;

    ScrollRunnable3(Podcast13527 activity, ScrollView sv) {
        this.podcast = activity;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
