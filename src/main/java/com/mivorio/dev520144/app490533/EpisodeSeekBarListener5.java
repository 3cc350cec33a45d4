package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * Seek bar handler for the episode screen. Only user drags are acted on: the player seeks when it
 * is on the displayed track, and the time label and saved position follow in any case.
 */
final class EpisodeSeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13514_Episode episode;

    EpisodeSeekBarListener5(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates are ignored, so playback moving the bar never seeks. With
        // no audio service even the label stays.
        if (fromUser && episode.audioService != null) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }
            // The label and saved position follow even when another track is playing, so this
            // episode resumes from here.
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setProgress(episode.getCurrentFile(), progress);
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
