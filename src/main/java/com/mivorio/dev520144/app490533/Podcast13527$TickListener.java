/*
 * Each run shows the time view when pendingTrackInfo is set, hides it otherwise (VISIBLE is 0,
 * INVISIBLE is 4), then inverts the flag, so repeated runs make the time blink; nothing happens
 * until currentTimeView exists.
 */
package com.mivorio.dev520144.app490533;

public class Podcast13527$TickListener implements Runnable {
    final Podcast13527 activity;

    public Podcast13527$TickListener(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.pendingTrackInfo) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.pendingTrackInfo = !this.activity.pendingTrackInfo;
        }
    }
}
