/*
 * Posted runnable that copies the player's position into the episode screen's seek bar and time
 * text while this screen's track is the one playing. It reposts itself every 1000 ms for as long
 * as the player is playing.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdateRunnable4 implements Runnable {
    final Podcast13528_Episode episode;

    ProgressUpdateRunnable4(Podcast13528_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void run() {
        // Paused playback gets one update but is not rescheduled. A missing seek bar, a missing
        // service, or a stopped player ends the loop.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean samePlaylist = true;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                samePlaylist = false;
            }
            // For example, with the same playlist, the player on track 1 and the screen on track
            // 3, the bar is left alone, but the loop still continues while playing.
            if (!samePlaylist || this.episode.audioService.getTrackIndex() != this.episode.currentTrackIndex) {
                samePlaylist = false;
            }
            if (samePlaylist) {
                int position = this.episode.audioService.getPosition();
                // A position of 0 or below shows 0 and "0:00".
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            // Reposts through seekBar.postDelayed, so the loop depends on the seek bar staying
            // attached.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
            }
        }
    }
}
