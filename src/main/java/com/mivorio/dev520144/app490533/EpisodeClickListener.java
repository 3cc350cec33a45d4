/*
 * Pauses the episode's playback when the bound view is clicked.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
	final Podcast13524_Episode episode;

	private EpisodeClickListener(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is unused; this constructor only forwards the episode to the private one.
	 */
	EpisodeClickListener(Podcast13524_Episode episode, byte ignored) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
