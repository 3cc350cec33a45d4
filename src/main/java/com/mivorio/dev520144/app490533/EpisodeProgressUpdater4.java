/*
 * Runnable that moves the episode seek bar and position text to the audio service's position,
 * reposting itself every second while playback continues.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeProgressUpdater4 implements Runnable {
    final Podcast13530_Episode episode;

    EpisodeProgressUpdater4(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void run() {
        boolean isCurrentTrack = true;
        // Does nothing unless a seek bar and a service exist and the service is playing or paused;
        // once it stops playing, the reposting ends.
        if (this.episode.m_sbSeekBar != null && this.episode.m_AudioService != null && (this.episode.m_AudioService.isPlaying() || this.episode.m_AudioService.isPaused())) {
            int position;
            // Position is shown only for the service's current track on the same playlist;
            // otherwise the bar keeps its value.
            if (this.episode.m_Playlist == null || !this.episode.m_Playlist.isSamePlaylist(this.episode.m_AudioService.getPlaylist()) || this.episode.m_AudioService.getTrackIndex() != this.episode.m_nCurrentTrackIndex) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                position = this.episode.m_AudioService.getPosition();
                // Zero or negative positions put the bar at 0 and show 0:00.
                if (position > 0) {
                    this.episode.m_sbSeekBar.setProgress(position);
                    this.episode.setPositionText(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.m_sbSeekBar.setProgress(0);
                    this.episode.setPositionText("0:00");
                }
            }
            if (this.episode.m_AudioService.isPlaying()) {
                this.episode.m_sbSeekBar.postDelayed(this.episode.m_sbProgressUpdater, 1000L);
            }
        }
    }
}
