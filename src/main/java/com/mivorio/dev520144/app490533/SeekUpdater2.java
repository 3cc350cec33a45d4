/*
 * Moves the episode screen's seek bar and time label to the player's position while the player is
 * on the displayed track, and reposts itself each second while playing.
 */
package com.mivorio.dev520144.app490533;

final class SeekUpdater2 implements Runnable {
    final Podcast13527_Episode episode;

    SeekUpdater2(Podcast13527_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void run() {
        AudioService service = this.episode.audioService;
        if (this.episode.seekBar != null && service != null && (service.isPlaying() || service.isPaused())) {
            if (this.episode.playlist != null && this.episode.playlist.hasId(service.getPlaylistId())
                    && service.getTrackIndex() == this.episode.currentTrack) {
                int position = service.getPosition();
                // A position of 0 or less shows as an empty bar and "0:00", so a negative value
                // never reaches the bar or the formatter.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // After a pause the loop does one last update and stops; updates resume only when
            // seekUpdater is posted again.
            if (service.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000);
            }
        }
    }
}
