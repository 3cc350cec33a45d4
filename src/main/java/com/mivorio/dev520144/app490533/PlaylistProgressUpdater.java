/*
 * Updates the playlist screen's progress bar and time text from the audio service every 1000 ms
 * while playback continues. A position of -1 shows "0:00". Without a progress bar, it calls
 * setProgressBar instead and schedules no repeat.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistProgressUpdater implements Runnable {
	
	final Podcast13525 podcast;

	PlaylistProgressUpdater(Podcast13525 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {

		if (podcast.audioService != null) {
			if (podcast.progressSeekBar != null) {
				int position = podcast.audioService.getPosition();

				if (position != -1) {
					podcast.progressSeekBar.setProgress(position);
					podcast.setCurrentTime(Podcast13525.formatTime(position));
				} else {
					podcast.progressSeekBar.setProgress(position);
					podcast.setCurrentTime("0:00");
				}

				if (podcast.audioService.isPlaying()) {
					// The podcast's refreshRunnable is posted only while playing, so the loop ends
					// on pause or stop.
					podcast.progressSeekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			} else {
				podcast.setProgressBar();
			}
		}
	}
}
