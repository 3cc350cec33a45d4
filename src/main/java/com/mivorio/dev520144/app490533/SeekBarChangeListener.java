/*
 * Handles user drags on the episode seek bar. The audio service seeks only when it is on this
 * episode's track. The time text and the cache's saved progress for the current URL are updated
 * either way, so a track that isn't playing still records the chosen position. Nothing happens
 * without a bound audio service. Touch start and stop are ignored.
 */
package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast13524_Episode episode;

	SeekBarChangeListener(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes set by code, such as progress updates, are ignored, so only user drags seek.
		if (fromUser) {
			if (episode.audioService != null) {
				boolean isCurrentTrack = false;
				if (episode.playlist != null) {
					isCurrentTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
				}
				if (isCurrentTrack) {
					isCurrentTrack = episode.audioService.getTrackIndex() == episode.trackIndex;
				}

				if (isCurrentTrack) {
					episode.audioService.seekTo(progress);
				}
				episode.setCurrentTime(TimeFormatter.formatMillis(progress));

				// Progress is saved to the cache only when an audio service is bound, because this
				// check sits inside that guard.
				if (episode.cacheService != null) {
					episode.cacheService.setProgress(episode.getCurrentUrl(), progress);
				}
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Not used
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Not used
	}
}
