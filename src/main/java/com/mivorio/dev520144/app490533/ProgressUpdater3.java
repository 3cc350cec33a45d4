/*
 * Keeps the Podcast13526_Episode screen's seek bar and current time label in step with the
 * AudioService. Each run checks that the player is playing or paused and is on this screen's
 * playlist and track. It then writes the position and, only while playing, posts
 * episode.progressUpdater again one second later, so a pause or stop ends the loop.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdater3 implements Runnable {
    final Podcast13526_Episode episode;

    ProgressUpdater3(Podcast13526_Episode episode) {
        this.episode = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // Only the player's position on this screen's track is shown.
            if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())
                    && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                int position = this.episode.audioService.getPosition();
                // Positions of zero or less are shown as progress 0 and 0:00, not formatted.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            }
        }
    }
}
