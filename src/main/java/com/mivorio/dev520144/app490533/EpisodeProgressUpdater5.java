/*
 * Periodic task for the Podcast13531_Episode screen that mirrors the player's position on the seek
 * bar and time label. While the player keeps playing, it posts the screen's progressUpdater again
 * after one second.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeProgressUpdater5 implements Runnable {
    EpisodeProgressUpdater5(final Podcast13531_Episode episode2) {
        episode = episode2;
    }

    @Override
    public void run() {
        // Requires a seek bar and a player that is playing or paused; otherwise the run ends
        // without rescheduling.
        if ((episode.seekBar != null)
                && (episode.audioService != null)
                && (episode.audioService.isPlaying() || episode.audioService
                        .isPaused())) {
            boolean sameState = false;
            if (episode.playlist != null) {
                sameState = episode.playlist.isSamePlaylist(episode.audioService
                        .getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.trackIndex;
            }

            // Only the player's own track, meaning the same playlist and an equal trackIndex,
            // moves the bar.
            if (sameState) {
                final int position = episode.audioService.getPosition();
                // Positions of 0 or less show as 0 and 0:00; larger values are formatted from
                // milliseconds by TimeFormatter.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            if (episode.audioService.isPlaying()) {
                // Paused playback still gets this one update but is not rescheduled.
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }

    final Podcast13531_Episode episode;
}
