package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * Seek bar handler for the episode screen. Only user drags are acted on.
 */
final class SeekBarListener20 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13526_Episode episode;

    SeekBarListener20(Podcast13526_Episode episode) {
        this.episode = episode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no bound player the drag moves only the bar, so the label and saved position lag
        // behind it.
        if (fromUser && this.episode.audioService != null) {
            // The player is moved only when it is on this screen's track; the label and the saved
            // position follow the drag in any case.
            if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())
                    && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                // Progress is in the same unit as getPosition, which the updaters put into the
                // bar.
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // The cache may not be bound yet; then the drag lives only in the label.
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setProgress(this.episode.getCurrentFile(), progress);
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
