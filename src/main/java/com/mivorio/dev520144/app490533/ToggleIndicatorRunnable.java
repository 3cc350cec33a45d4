/*
 * Flips the episode screen's current-time text between VISIBLE (0) and INVISIBLE (4) on each run,
 * using cacheEnabled as the phase, so repeated runs make it blink.
 */
package com.mivorio.dev520144.app490533;

final class ToggleIndicatorRunnable implements Runnable {
    final Podcast13528_Episode episode;

    ToggleIndicatorRunnable(Podcast13528_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void run() {
        if (this.episode.timeCurrentText != null) {
            if (this.episode.cacheEnabled) {
                this.episode.timeCurrentText.setVisibility(0);
            } else {
                this.episode.timeCurrentText.setVisibility(4);
            }
            // Flipped after the visibility is applied: a true flag shows the text, and the next
            // run hides it.
            this.episode.cacheEnabled = !this.episode.cacheEnabled;
        }
    }
}
