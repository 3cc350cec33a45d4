package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the episode's seek bar while the player is on this
 * episode; the time label and the saved position follow the bar either way.
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast13536_Episode episode;

    SeekChangeListener(Podcast13536_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Read once, so the check and the seek use the same player.
        AudioService player = episode.audioService;
        // With no bound player the drag moves only the bar; the label and saved position stay as
        // they were.
        if (fromUser && player != null) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(player.getPlaylist())
                    && player.getTrackIndex() == episode.currentTrack) {
                player.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // Without the cache service the position is shown but not kept.
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentUri(), progress);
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
