package com.mivorio.dev520144.app490533;

/**
 * Moves the seek bar and time label with the player once a second, only while it plays the
 * displayed track; pausing ends the loop after one last update.
 */
final class SeekBarRefreshTask implements Runnable {
    final Podcast13515_Episode episode;

    SeekBarRefreshTask(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // A missing bar or player, or a stopped player, ends the loop without touching the bar.
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack) {
                int position = episode.audioService.getPosition();
                // A position of 0 or less is shown as the start, so negatives never reach the bar.
                episode.seekBar.setProgress(position > 0 ? position : 0);
                episode.setCurrentTime(position > 0 ? TimeFormatter.formatMillis(position) : "0:00");
            }
            if (episode.audioService.isPlaying()) {
                // Posting through the bar runs the next tick on the UI thread.
                episode.seekBar.postDelayed(episode.refreshRunnable, 1000);
            }
        }
    }
}
