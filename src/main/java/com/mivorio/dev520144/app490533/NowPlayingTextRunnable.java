package com.mivorio.dev520144.app490533;

/**
 * Updates the seek bar and time label from the player and posts itself again every second while
 * playing.
 */
final class NowPlayingTextRunnable implements Runnable {
    final Podcast13528 podcast;

    NowPlayingTextRunnable(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        // Without a service or seek bar, nothing is updated or reposted, which ends the loop.
        if (this.podcast.audioService != null && this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the label shows 0:00.
            this.podcast.seekBar.setProgress(position);
            this.podcast.setCurrentTimeText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
            if (this.podcast.audioService.isPlaying()) {
                // The loop stops once playback stops. The field, not this runnable, is reposted,
                // so the field must hold this runnable.
                this.podcast.seekBar.postDelayed(this.podcast.pendingRunnable, 1000);
            }
        }
    }
}
