/*
 * Scrolls the given ScrollView to the left edge at the track-info vertical offset stored on the
 * Podcast13533 screen.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    final Podcast13533 podcast;
    final ScrollView view;

    ScrollToPositionRunnable(Podcast13533 podcast,
                             ScrollView view) {

        this.podcast = podcast;
        this.view = view;
    }

    public final void run() {

        // The offset is read when the runnable runs, not when it is built.
        view.scrollTo(
                0, podcast.trackInfoScrollY);
    }
}
