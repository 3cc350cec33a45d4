package com.mivorio.dev520144.app490533;

/**
 * Moves the seek bar of the episode screen of podcast 13540 to the player's position while the
 * player is on this episode; it reposts itself every second only while playing.
 */
final class ProgressRunnable implements Runnable {
    final Podcast13540_Episode episode;

    ProgressRunnable(Podcast13540_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService player = episode.audioService;
        // A paused player still gets one refresh so the bar matches where it stopped; if it is
        // stopped or unbound, the loop ends here.
        if (episode.seekBar != null && player != null && (player.isPlaying() || player.isPaused())) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.currentTrack) {
                int position = player.getPosition();
                // A zero or negative position shows as 0:00 with the bar at the start.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Only playing reposts, so pausing ends the loop after this run.
            if (player.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}
