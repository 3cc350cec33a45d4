package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

/**
 * Puts the track-info dialog back at the scroll position it had before the screen was recreated.
 */
final class DescriptionScrollRunnable2 implements Runnable {
    final Podcast13519 activity;
    final ScrollView scrollView;

    DescriptionScrollRunnable2(Podcast13519 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // ScrollView clamps the offset to its content, so this works only once the content has
        // been laid out.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
