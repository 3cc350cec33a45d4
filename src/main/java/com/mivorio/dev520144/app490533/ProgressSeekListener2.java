/*
 * Seek bar listener for the episode screen. It acts only on user drags: it seeks the service when
 * the service is on this same track, and always updates the time text and the cached progress.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Podcast13513_Episode episode;

    ProgressSeekListener2(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.episode.audioService != null) {
            boolean isCurrentTrack = false;
            // The labelled block leaves isCurrentTrack true only for the same playlist and the
            // same track index; every other path ends at false.
            checkTrack: {
                if (this.episode.playlist != null) {
                    isCurrentTrack = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                    if (isCurrentTrack && this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                        break checkTrack;
                    }
                }
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            // Runs even when the service is on another track, so the dragged position is shown and
            // stored in the cache for this file.
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setProgress(this.episode.getCurrentFile(), progress);
            }
        }
    }

    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
