/*
 * Keeps the Podcast13529_Episode screen's seek bar and time label in step with the AudioService
 * position.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdater4 implements Runnable {
    final Podcast13529_Episode episode;

    ProgressUpdater4(Podcast13529_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void run() {
        // With no seek bar, no service, or a player that is neither playing nor paused, nothing is
        // updated and no repost is made, which ends the loop.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())
                    && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                int position = this.episode.audioService.getPosition();
                // A position of 0 or below shows as 0 and 0:00 rather than being formatted.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // While paused, the screen gets one refresh and no repost. The runnable posted is
            // episode.progressUpdater.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
            }
        }
    }
}
