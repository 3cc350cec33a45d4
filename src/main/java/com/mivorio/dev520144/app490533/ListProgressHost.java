/*
 * Each run flips the current-time view between visible (0) and invisible (4), with expandOnStart
 * as the phase, so repeated runs alternate; a null view leaves everything unchanged.
 */
package com.mivorio.dev520144.app490533;

final class ListProgressHost implements Runnable {
    final Podcast13528 podcast;

    ListProgressHost(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.expandOnStart) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            this.podcast.expandOnStart = !this.podcast.expandOnStart;
        }
    }
}
