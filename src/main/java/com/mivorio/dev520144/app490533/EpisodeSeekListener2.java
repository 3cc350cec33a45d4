/*
 * Handles seek bar changes on the episode screen. A user drag moves the player only when the
 * player is on this exact track, but it always updates the time text and stores the position as
 * the track's cached progress.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13528_Episode episode;

    EpisodeSeekListener2(Podcast13528_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean samePlaylist = true;
        // Changes with fromUser false, such as those from the progress updater's setProgress
        // calls, are ignored, so they never seek the player.
        if (fromUser && this.episode.audioService != null) {
            boolean z;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                z = false;
            } else {
                z = true;
            }
            // For example, with the same playlist, the player on index 1 and the screen showing
            // index 3, no seek happens. Only the time text and the stored progress change.
            if (!z || this.episode.audioService.getTrackIndex() != this.episode.currentTrackIndex) {
                samePlaylist = false;
            }
            if (samePlaylist) {
                this.episode.audioService.seekTo(progress);
            }
            // The progress value is used directly as milliseconds for the displayed time.
            this.episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setProgress(this.episode.getCurrentUri(), progress);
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
