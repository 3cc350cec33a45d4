package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

/**
 * Puts the track info back at its saved scroll position once it has been laid out.
 */
final class ScrollToEndRunnable2 implements Runnable {
    final Podcast13516 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Podcast13516 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Needs layout done first; until then scrollTo clamps any offset down to the top.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
