/*
 * Refreshes the episode screen's seek bar while the player is playing or paused. It copies the
 * player's position into the seek bar and the time text. While playing, it posts
 * episode.seekUpdater again one second later.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeProgressUpdater3 implements Runnable {
    final Podcast13525_Episode episode;

    EpisodeProgressUpdater3(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = true;
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // Progress is shown only when the service holds this playlist and is on currentTrack,
            // so another track's position never appears here.
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                z = false;
            }
            if (z) {
                int position = this.episode.audioService.getPosition();
                // Positions of zero or less show progress 0 and "0:00"; positive milliseconds are
                // formatted with TimeFormatter.formatMillis.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            // A paused player gets one display update, but nothing is posted again, so the updates
            // stop.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000L);
            }
        }
    }
}
