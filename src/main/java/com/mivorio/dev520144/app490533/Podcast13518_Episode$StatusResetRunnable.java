package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" text with the episode's state again.
 */
public class Podcast13518_Episode$StatusResetRunnable implements Runnable {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$StatusResetRunnable(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		// Rewrites the status line from the player's state or the cache's.
		episode.updateControls();
	}
}
