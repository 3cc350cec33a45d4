package com.mivorio.dev520144.app490533;

/**
 * Moves the seek bar of the episode screen of podcast 13539 to the player's position while the
 * player is on this episode; it reposts itself every second only while playing.
 */
final class PositionUpdater6 implements Runnable {
    final Podcast13539_Episode episode;

    PositionUpdater6(Podcast13539_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService player = episode.audioService;
        // A player that is neither playing nor paused ends the loop without touching the bar.
        if (episode.seekBar != null && player != null && (player.isPlaying() || player.isPaused())) {
            // Only this episode's playlist and current track index move the bar. Any other track
            // leaves it, but the loop continues.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.currentTrackIndex) {
                int position = player.getPosition();
                // Zero or a negative position shows as 0 and "0:00".
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (player.isPlaying()) {
                episode.seekBar.postDelayed(episode.positionUpdater, 1000);
            }
        }
    }
}
