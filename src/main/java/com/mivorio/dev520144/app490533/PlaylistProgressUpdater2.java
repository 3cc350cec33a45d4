package com.mivorio.dev520144.app490533;

/**
 * Updates the playlist progress bar and time label once a second while playing.
 */
final class PlaylistProgressUpdater2 implements Runnable {
    final Podcast13531 podcast;

    PlaylistProgressUpdater2(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.progressBar != null) {
                int currentPosition = this.podcast.audioService.getPosition();
                // -1 means no position; the bar is set to -1 and the label to "0:00".
                if (currentPosition != -1) {
                    this.podcast.progressBar.setProgress(currentPosition);
                    Podcast13531.access$6000(this.podcast, Podcast13531.access$2800(currentPosition));
                } else {
                    this.podcast.progressBar.setProgress(currentPosition);
                    Podcast13531.access$6000(this.podcast, "0:00");
                }
                // Only reschedules while playing, so pausing ends the loop after one update.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.progressBar.postDelayed(this.podcast.progressRunnable, 1000L);
                }
            } else {
                Podcast13531.access$3100();
            }
        }
    }
}
