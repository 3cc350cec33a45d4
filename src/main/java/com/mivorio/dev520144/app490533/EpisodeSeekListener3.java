/*
 * Handles user drags on the Podcast13532_Episode seek bar. It seeks the player when the player
 * holds this track, updates the time label, and stores the position in the cache service under the
 * current URL.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    EpisodeSeekListener3(final Podcast13532_Episode episode2) {
        episode = episode2;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // setProgress calls from code, such as the progress ticker's, arrive with fromUser false
        // and are ignored. With no player, user drags are ignored too.
        if (fromUser && episode.audioService != null) {
            boolean sameState = false;
            if (episode.playlist != null) {
                sameState = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrack;
            }
            // For a track the player does not hold, the player is left alone but the position is
            // still shown and saved.
            if (sameState) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentUrl(),
                        progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    final Podcast13532_Episode episode;
}
