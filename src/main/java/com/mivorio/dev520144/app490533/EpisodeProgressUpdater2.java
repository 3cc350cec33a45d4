/*
 * Updates the episode's seek bar and elapsed-time text from the audio service's position. It does
 * nothing without a seek bar or service, or unless the service is playing or paused. The position
 * is shown only when the service is on this episode's track.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeProgressUpdater2 implements Runnable {
	final Podcast13524_Episode episode;

	EpisodeProgressUpdater2(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null) {
			if (episode.audioService != null) {
				if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
					boolean isCurrentTrack = false;
					if (episode.playlist != null) {
						isCurrentTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
					}
					if (isCurrentTrack) {
						isCurrentTrack = episode.audioService.getTrackIndex() == episode.trackIndex;
					}

					if (isCurrentTrack) {
						int position = episode.audioService.getPosition();
						// A position of 0 or below resets the bar and shows "0:00" instead of
						// formatting it.
						if (position > 0) {
							episode.seekBar.setProgress(position);
							episode.setCurrentTime(TimeFormatter.formatMillis(position));
						} else {
							episode.seekBar.setProgress(0);
							episode.setCurrentTime("0:00");
						}
					}

					// The episode's positionUpdater is posted again after 1000 ms only while
					// playing, so pausing ends the repeat. This check is separate from the
					// current-track test above.
					if (episode.audioService.isPlaying()) {
						episode.seekBar.postDelayed(episode.positionUpdater, 1000);
					}
				}
			}
		}
	}
}
