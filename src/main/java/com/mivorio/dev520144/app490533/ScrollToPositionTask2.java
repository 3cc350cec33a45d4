/*
 * Runnable that scrolls the given view to the activity's saved vertical offset scrollY, with a
 * horizontal offset of zero.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Podcast13531 podcast;
    final ScrollView view;

    ScrollToPositionTask2(Podcast13531 podcast13531, ScrollView scrollView) {
        this.podcast = podcast13531;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.podcast.scrollY);
    }
}
