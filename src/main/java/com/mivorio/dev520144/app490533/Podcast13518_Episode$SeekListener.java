package com.mivorio.dev520144.app490533;

import android.widget.SeekBar;

/**
 * A drag of the seek bar moves the player when it is on the episode shown, and is kept in the
 * cache as the episode's position either way.
 */
public class Podcast13518_Episode$SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$SeekListener(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The player's own updates come back with fromUser false
		if (fromUser) {
			if (episode.isCurrentTrackActive()) {
				// The player is moved only when it is on this episode; otherwise the position
				// waits for the next play, which starts from the seek bar.
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.audioCache != null) {
				// Kept per episode uri.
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
