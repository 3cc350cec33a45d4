package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * The seek bar of the episode screen of podcast 13539: a drag by the user seeks the player when
 * it is on this episode, and always moves the time label and the episode's saved position.
 * Progress set by the updaters comes back with fromUser false and is ignored.
 */
final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13539_Episode episode;

    SeekBarListener6(Podcast13539_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One read of the player keeps the check and the seek on the same reference.
        AudioService player = episode.audioService;
        if (fromUser && player != null) {
            // Both the playlist and the track index must match before the player jumps.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.currentTrackIndex) {
                player.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // An unbound cache service leaves the position unsaved; the label still moves.
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
