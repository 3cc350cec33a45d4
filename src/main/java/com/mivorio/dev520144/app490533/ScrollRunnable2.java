/*
 * Posted task that restores the track-info scroll view to the activity's saved vertical offset.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Podcast13523 activity;
    final ScrollView root;

    ScrollRunnable2(Podcast13523 podcast13523, ScrollView scrollView) {
        this.activity = podcast13523;
        this.root = scrollView;
    }

    /**
     * trackInfoScrollY is read when the task runs rather than when it is built, so the latest
     * saved offset is used.
     */
    public final void run() {
        this.root.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
