package com.mivorio.dev520144.app490533;

/**
 * Blink step for the current time label while paused: it shows or hides the label, then flips the
 * flag for the next run.
 */
final class PulseCallback implements Runnable {
    final Podcast13527_Episode episode;

    PulseCallback(Podcast13527_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so cacheFlag true shows the label.
            // Without the label the flag is not flipped.
            if (this.episode.cacheFlag) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            this.episode.cacheFlag = !this.episode.cacheFlag;
        }
    }
}
