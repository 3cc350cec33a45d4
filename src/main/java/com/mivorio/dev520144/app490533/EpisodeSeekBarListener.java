/*
 * Applies seek bar changes made by the user while a player is bound; changes the code makes itself
 * are ignored. The player seeks only when it is on this episode's playlist and track. The time
 * text and the cache service's saved progress for the current URL are updated either way. Starting
 * and stopping a touch need no action.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast13525_Episode episode;

    EpisodeSeekBarListener(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        boolean z2 = true;
        if (z && this.episode.audioService != null) {
            // When the player is on another track, the seek is skipped, but the shown time and the
            // saved progress still change.
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                z2 = false;
            }
            if (z2) {
                this.episode.audioService.seekTo(i);
            }
            this.episode.setCurrentTimeText(TimeFormatter.formatMillis(i));
            if (this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setProgress(this.episode.getCurrentUrl(), i);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
