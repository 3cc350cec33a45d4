/*
 * Applies the user's seek bar drags on the Podcast13533_Episode screen. The service seeks only
 * when it is on this screen's track. The time label and the cached progress are updated whenever
 * an audio service is bound.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    final Podcast13533_Episode episode;

    EpisodeSeekBarListener3(Podcast13533_Episode episode) {
        this.episode = episode;
    }

    public final void onProgressChanged(SeekBar seekBar,
                                        int progress,
                                        boolean fromUser) {

        // Changes made by code, such as the progress ticker calling setProgress, are ignored here,
        // so they do not seek or write progress back.
        if (fromUser && (episode.audioService != null)) {

            boolean isPlaylistRunning =
                    (episode.playlist != null) &&
                            (episode.playlist.isSamePlaylist(
                                    episode.audioService.getPlaylist()));

            // Seeking requires the same playlist and the same track index, so a drag on another
            // track's screen only moves the stored position.
            boolean isTrackRunning =
                    isPlaylistRunning &&
                            (episode.audioService.getTrackIndex() ==
                                    episode.trackIndex);

            if (isTrackRunning) {

                episode.audioService.seekTo(progress);
            }

            // Done even when the service is on another track; a drag to 90000 shows
            // TimeFormatter.formatMillis(90000).
            episode.setTimeCurrent(TimeFormatter.formatMillis(progress));

            if (episode.audioCache != null) {

                // Saving the dragged position in the cache keeps it for the current URL even when
                // that track is not playing.
                episode.audioCache.setProgress(
                        episode.getCurrentUrl(), progress);
            }
        }
    }

    /**
     * No action is needed at the start or end of a drag; every change is handled in
     * onProgressChanged.
     */
    public final void onStartTrackingTouch(SeekBar arg0) {
    }

    public final void onStopTrackingTouch(SeekBar arg0) {
    }
}
