/*
 * The next run is posted as episode.progressUpdater, not as this object, so the loop goes on only
 * while that field holds a runnable that posts again.
 */
package com.mivorio.dev520144.app490533;

/** Moves the episode's seek bar and time label to the player's position, every second while it plays. */
final class ProgressUpdateRunnable6 implements Runnable {
    final Podcast13536_Episode episode;

    ProgressUpdateRunnable6(Podcast13536_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        AudioService player = episode.audioService;
        // A missing seek bar, no service, or a player that is neither playing nor paused ends the
        // loop with no repost.
        if (episode.seekBar != null && player != null && (player.isPlaying() || player.isPaused())) {
            // The bar moves only when the player is on this screen's playlist and track index. On
            // another track, the loop still reposts while playing.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.currentTrack) {
                int position = player.getPosition();
                // A position of zero or less shows as progress 0 and 0:00, so -1 gives 0:00.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // A paused player gets one refresh but no repost, so the bar stays still afterwards.
            if (player.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}
