/*
 * Refreshes the episode seek bar and time text while the audio service is playing or paused,
 * writing the position only when the service's playlist and track index match this episode's.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdateRunnable2 implements Runnable {
    final Podcast13538_Episode episode;

    ProgressUpdateRunnable2(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                boolean playlistCurrent = false;

                if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {

                    if (episode.audioService.getTrackIndex() == episode.currentTrack) {
                        playlistCurrent = true;
                    }
                }

                if (playlistCurrent) {
                    int progress = episode.audioService.getPosition();
                    // Positions of zero or below, such as -1, are shown as 0 and 0:00.
                    if (progress > 0) {
                        episode.seekBar.setProgress(progress);
                        episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTimeText("0:00");
                    }
                }

                // Only a playing service reposts positionUpdater one second later; a paused
                // service gets one update and the loop ends.
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.positionUpdater, 1000);
                }
            }
        }
    }
}
