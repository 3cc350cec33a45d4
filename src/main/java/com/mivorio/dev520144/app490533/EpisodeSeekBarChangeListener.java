/*
 * Handles user drags on the Podcast13531_Episode seek bar. It seeks the player when the player
 * holds this track. For every user change while a service is bound, it also updates the time text
 * and the cached progress.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast13531_Episode episode;

    EpisodeSeekBarChangeListener(Podcast13531_Episode podcast13531_Episode) {
        this.episode = podcast13531_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean canSeek = false;
        // Changes reported with fromUser false, and any change while no service is bound, are
        // ignored.
        if (fromUser && this.episode.audioService != null) {
            boolean isCurrentTrack;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                isCurrentTrack = false;
            } else {
                isCurrentTrack = true;
            }
            // Seeking requires the same playlist and the same track index. Example: dragging to
            // 90000 on another track shows the time for 90000 ms and saves it without seeking.
            if (isCurrentTrack && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                canSeek = true;
            }
            if (canSeek) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                // The progress is stored against the current file, so it can be restored later.
                this.episode.audioCache.setProgress(this.episode.getCurrentFile(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
