/*
 * Toggles the episode's current-time text between visible and invisible on each run, so repeated
 * posting makes it blink.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeBlinkRunnable2 implements Runnable {
    final Podcast13523_Episode episode;

    EpisodeBlinkRunnable2(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    public final void run() {
        boolean prev;
        // If the text view is gone, the flag is left unchanged.
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheServiceBound) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            // The flag is flipped after use, so the next run shows the opposite state: a visible
            // run is followed by an invisible one.
            if (!this.episode.cacheServiceBound) {
                prev = true;
            } else {
                prev = false;
            }
            this.episode.cacheServiceBound = prev;
        }
    }
}
