package com.mivorio.dev520144.app490533;

/**
 * Moves the seek bar of the episode screen of podcast 13535 to the player's position while the
 * player is on this episode; it reposts itself every second only while playing.
 */
final class SeekUpdater3 implements Runnable {
    final Podcast13535_Episode episode;

    SeekUpdater3(Podcast13535_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService player = episode.audioService;
        // Paused still gets one update; a missing bar or player, or a stopped player, ends the
        // loop untouched.
        if (episode.seekBar != null && player != null && (player.isPlaying() || player.isPaused())) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.currentTrackIndex) {
                int position = player.getPosition();
                // A position of 0 or less shows as the start.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            if (player.isPlaying()) {
                // Posted through the bar, so the next tick runs on the UI thread, one second
                // later.
                episode.seekBar.postDelayed(episode.seekUpdater, 1000);
            }
        }
    }
}
