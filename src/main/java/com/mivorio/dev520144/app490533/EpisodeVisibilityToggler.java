/*
 * Alternates the episode's current-time text between visible and invisible on each run. The
 * cacheBound field serves as the toggle state and is inverted after every change.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class EpisodeVisibilityToggler implements Runnable {
	final Podcast13524_Episode episode;

	EpisodeVisibilityToggler(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {

		if (episode.currentTimeText != null) {
			if (episode.cacheBound) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.cacheBound = !episode.cacheBound;
		}
	}
}
