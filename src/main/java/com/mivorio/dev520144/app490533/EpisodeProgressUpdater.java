/*
 * Periodic task that moves the episode seek bar and time label to the player's position. It runs
 * only while the player is playing or paused and on this episode's track. It posts itself again
 * every second while playback continues.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeProgressUpdater implements Runnable {
    final Podcast13523_Episode episode;

    EpisodeProgressUpdater(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    public final void run() {
        if (this.episode.seekBar != null) {
            boolean matchesPlaylist;
            boolean matchesTrack;
            boolean updated;
            // Stopped playback returns at once without posting again, which ends the update loop.
            if (this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
                if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                    matchesPlaylist = false;
                } else {
                    matchesPlaylist = true;
                }
                // Both the playlist and the track index must match, so the bar of a different
                // track is never moved.
                if (!matchesPlaylist || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                    matchesTrack = false;
                } else {
                    matchesTrack = true;
                }
                if (matchesTrack) {
                    int pos = this.episode.audioService.getPosition();
                    // A position of zero or below (none yet) shows as 0 and "0:00".
                    if (pos > 0) {
                        this.episode.seekBar.setProgress(pos);
                        this.episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                    } else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTime("0:00");
                    }
                }
                // Only playing keeps the loop going; paused gets a single update. While playing,
                // the loop keeps posting even when the track differs, so it resumes updating once
                // the tracks match.
                if (this.episode.audioService.isPlaying()) {
                    updated = true;
                } else {
                    updated = false;
                }
            } else {
                return;
            }
            if (updated) {
                this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
            }
        }
    }
}
