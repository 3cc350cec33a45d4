/*
 * Updates the seek bar and current-time label of the Podcast13533_Episode screen from the audio
 * service's position. It works only while the service is playing or paused. It reposts
 * episode.progressUpdater every second while playback continues.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeProgressRunnable implements Runnable {

    final Podcast13533_Episode episode;

    EpisodeProgressRunnable(Podcast13533_Episode episode) {
        this.episode = episode;
    }

    public final void run() {

        // A missing seek bar or service, or a stopped service, ends the run without rescheduling.
        if ((episode.seekBar != null) && (episode.audioService != null) &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

            boolean isPlaylistRunning =
                    ((episode.playlist != null) &&
                            episode.playlist.isSamePlaylist(
                                    episode.audioService.getPlaylist()));

            // The bar is only moved when the service's playlist is this screen's playlist and its
            // track index equals the screen's trackIndex.
            boolean isTrackRunning =
                    isPlaylistRunning &&
                            (episode.audioService.getTrackIndex() ==
                                    episode.trackIndex);

            if (isTrackRunning) {

                int progress =
                        episode.audioService.getPosition();

                // A position of zero or below shows as 0 and 0:00; for example 65000 ms is passed
                // to TimeFormatter.formatMillis and set on the bar unchanged.
                if (progress > 0) {

                    episode.seekBar.setProgress(progress);
                    episode.setTimeCurrent(TimeFormatter.formatMillis(progress));

                } else {

                    episode.seekBar.setProgress(0);
                    episode.setTimeCurrent("0:00");
                }
            }

            // Reposting only while playing means a paused service gets one update and then the
            // loop stops.
            if (episode.audioService.isPlaying()) {

                episode.seekBar.postDelayed(
                        episode.progressUpdater, 1000);
            }
        }
    }
}
