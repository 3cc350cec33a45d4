/*
 * Flips the list screen's current-time view between VISIBLE (0) and INVISIBLE (4) on each run,
 * using autoPlayPending as the alternating phase.
 */
package com.mivorio.dev520144.app490533;

final class ToggleLabelRunnable implements Runnable {
    final Podcast13529 podcast;

    ToggleLabelRunnable(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        if (this.podcast.timeCurrent != null) {
            if (this.podcast.autoPlayPending) {
                this.podcast.timeCurrent.setVisibility(0);
            } else {
                this.podcast.timeCurrent.setVisibility(4);
            }
            // Nothing flips when the view is null, so the phase only advances while the view
            // exists.
            this.podcast.autoPlayPending = !this.podcast.autoPlayPending;
        }
    }
}
