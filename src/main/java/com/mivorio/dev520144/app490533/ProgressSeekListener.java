/*
 * Handles user drags on the episode seek bar: it seeks the audio service only when the service
 * holds this episode's playlist at the shown track, but always updates the time text and stores
 * the position in the cache for the current file.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast13538_Episode episode;

    ProgressSeekListener(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls with fromUser false, such as from setProgress, are ignored, as is any drag while
        // the audio service is unbound.
        if (fromUser && episode.audioService != null) {
            boolean playlistCurrent = false;
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {

                if (episode.audioService.getTrackIndex() == episode.currentTrack) {
                    playlistCurrent = true;
                }
            }

            if (playlistCurrent) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            if (episode.audioCache != null) {
                episode.audioCache.setProgress(episode.getCurrentFile(), progress);
            }
        }
    }
}
