/*
 * Handles seek bar moves on an episode screen: only user changes act, seeking the player when it
 * holds this screen's playlist and track, and otherwise still updating the shown time and, when a
 * cache is bound, the saved position.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13529_Episode episode;

    EpisodeSeekBarListener6(Podcast13529_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.episode.audioService != null) {
            // Any other playlist or track in the player is left untouched, so dragging here never
            // moves unrelated playback.
            if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())
                    && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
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
