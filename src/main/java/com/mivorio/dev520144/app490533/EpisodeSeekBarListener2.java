/*
 * Handles user drags on the Podcast13530_Episode seek bar. It seeks the player when the player
 * holds this track. For every user change while a service is bound, it updates the position text
 * and saves the progress in the cache service.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast13530_Episode episode;

    EpisodeSeekBarListener2(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean canSeek = false;
        // Non-user changes and changes made while no audio service is connected are ignored.
        if (fromUser && this.episode.m_AudioService != null) {
            boolean isCurrentTrack;
            if (this.episode.m_Playlist == null || !this.episode.m_Playlist.isSamePlaylist(this.episode.m_AudioService.getPlaylist())) {
                isCurrentTrack = false;
            } else {
                isCurrentTrack = true;
            }
            // Seeking needs both the same playlist and the same track index. Example: dragging to
            // 30000 while the service plays another track only updates the text and the saved
            // progress.
            if (isCurrentTrack && this.episode.m_AudioService.getTrackIndex() == this.episode.m_nCurrentTrackIndex) {
                canSeek = true;
            }
            if (canSeek) {
                this.episode.m_AudioService.seekTo(progress);
            }
            this.episode.setPositionText(TimeFormatter.formatMillis(progress));
            if (this.episode.m_AudioCacheService != null) {
                // The saved progress is keyed by the current URI.
                this.episode.m_AudioCacheService.setProgress(this.episode.getCurrentUri(), progress);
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
