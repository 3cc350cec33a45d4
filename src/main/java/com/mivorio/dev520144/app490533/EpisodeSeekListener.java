/*
 * Listener on the episode seek bar that turns user drags into seeks and stores the chosen position
 * in the cache service. Start and stop of tracking need no handling.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast13523_Episode episode;

    EpisodeSeekListener(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code (such as the progress updater) are ignored, and so is any drag
        // while no player is bound.
        if (fromUser && this.episode.audioService != null) {
            boolean matchesPlaylist;
            boolean matchesTrack;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                matchesPlaylist = false;
            } else {
                matchesPlaylist = true;
            }
            if (!matchesPlaylist || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                matchesTrack = false;
            } else {
                matchesTrack = true;
            }
            // The player seeks only when it is on this episode's track. Otherwise the drag still
            // updates the label and the cached progress, for example setting 90000 ms for a track
            // that is not loaded.
            if (matchesTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // The progress is stored under the current item's URI, so it persists per episode.
            if (this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setProgress(this.episode.getCurrentUri(), progress);
            }
        }
    }
}
