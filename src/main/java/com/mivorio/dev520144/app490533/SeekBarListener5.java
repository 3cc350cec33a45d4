package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * The seek bar of the episode screen of podcast 13541: a drag by the user seeks the player when
 * it is on this episode, and always moves the time label and the episode's saved position.
 * Progress set by the updaters comes back with fromUser false and is ignored.
 */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13541_Episode episode;

    SeekBarListener5(Podcast13541_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The player is read once, so both checks and the seek use the same reference.
        AudioService player = episode.audioService;
        if (fromUser && player != null) {
            // Playlist and track index must both match; a player on another episode keeps playing
            // where it is.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.trackIndex) {
                player.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // Without a bound cache the new position is shown but not stored.
            if (episode.audioCache != null) {
                episode.audioCache.setProgress(episode.getCurrentUri(), progress);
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
