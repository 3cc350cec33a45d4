package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * A drag on the seek bar moves the player when it is on this screen's track, and always moves the
 * time label and the position saved in the cache, where the next play starts.
 */
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13517_Episode episode;

    SeekBarListener3(Podcast13517_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar changes made in code arrive with fromUser false and stop here.
        if (fromUser) {
            AudioService player = episode.audioService;
            // Unlike the other screens, a missing player blocks only the seek; the label and cache
            // still follow the drag.
            if (player != null && episode.playlist != null && episode.playlist.hasId(player.getPlaylistId())
                    && player.getTrackIndex() == episode.trackIndex) {
                player.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // An unbound cache skips the save without error.
            if (episode.audioCache != null) {
                episode.audioCache.setProgress(episode.getCurrentFile(), progress);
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
