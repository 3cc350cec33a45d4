/*
 * Starts playback of the episode with its current player type when clicked, then records a play
 * event in analytics.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
	final Podcast13524_Episode episode;

	private EpisodePlayClickListener(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is unused; this constructor only forwards the episode to the private one.
	 */
	EpisodePlayClickListener(Podcast13524_Episode episode, byte ignored) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		episode.playMediaItem(episode.playerType);
		Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13524");
	}
}
