/*
 * Updates the podcast screen's seek bar and time text from the audio service every 1000 ms while
 * playback continues. A position of -1 shows "0:00". Without a seek bar, the track info is reset
 * instead.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdater2 implements Runnable {
	final Podcast13524 podcast;

	ProgressUpdater2(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int position = podcast.audioService.getPosition();

				if (position != -1) {
					podcast.seekBar.setProgress(position);
					Podcast13524.setCurrentTimeText(podcast, Podcast13524.formatTime(position));
				} else {
					podcast.seekBar.setProgress(position);
					Podcast13524.setCurrentTimeText(podcast, "0:00");
				}

				if (podcast.audioService.isPlaying()) {
					// The podcast's refreshRunnable is posted only while playing, so the loop ends
					// on pause or stop.
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			} else {
				// When there is no seek bar yet, nothing is updated and no further update is
				// scheduled.
				podcast.resetTrackInfo();
			}
		}
	}
}
