package com.mivorio.dev520144.app490533;

/**
 * Polls the audio service once a second to move the seek bar and time label.
 */
final class EpisodeProgressUpdater4 implements Runnable {
    final Podcast13530_Episode episode;

    EpisodeProgressUpdater4(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void run() {
        boolean isCurrentTrack = true;
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            int position;
            // Only this episode's own track updates the bar; another track playing leaves it
            // untouched but keeps the loop running.
            if (this.episode.playlist == null || !this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) || this.episode.audioService.getCurrentIndex() != this.episode.currentTrack) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                position = this.episode.audioService.getPosition();
                // Zero or negative positions are shown as 0 and "0:00".
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // Rescheduling stops once playback is paused or stopped; a paused state gets a single
            // last update.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000L);
            }
        }
    }
}
