/*
 * Reads the episode's player, playlist and track index, and writes to its seek bar and time label.
 * A paused player gets one update and no repost, so ticking only resumes if the runnable is posted
 * again.
 */
package com.mivorio.dev520144.app490533;

/**
 * Shows the player's position while it is on this screen's track, and comes again every second
 * while it plays.
 */
final class PositionUpdater4 implements Runnable {
    final Podcast13517_Episode episode;

    PositionUpdater4(Podcast13517_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService player = episode.audioService;
        if (episode.seekBar != null && player != null && (player.isPlaying() || player.isPaused())) {
            // Matching on playlist id and track index keeps another episode's playback from moving
            // this screen's bar.
            if (episode.playlist != null && episode.playlist.hasId(player.getPlaylistId())
                    && player.getTrackIndex() == episode.trackIndex) {
                // A negative position such as -1 is shown as 0.
                int position = Math.max(player.getPosition(), 0);
                episode.seekBar.setProgress(position);
                episode.setCurrentTime(TimeFormatter.formatMillis(position));
            }
            if (player.isPlaying()) {
                episode.seekBar.postDelayed(episode.positionUpdater, 1000);
            }
        }
    }
}
