/*
 * Toggles the activity's current-time view between visible and invisible on each run, using
 * storageReady as the blink phase.
 */
package com.mivorio.dev520144.app490533;

final class PodcastBlinkRunnable implements Runnable {
    final Podcast13523 activity;

    PodcastBlinkRunnable(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void run() {
        boolean prev;
        // If the view is absent, the flag is not flipped.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.storageReady) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            // The flag is inverted after use, so successive runs alternate between visible and
            // invisible.
            if (!this.activity.storageReady) {
                prev = true;
            } else {
                prev = false;
            }
            this.activity.storageReady = prev;
        }
    }
}
