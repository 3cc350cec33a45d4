/*
 * Alternates the podcast screen's current-time view between visible and invisible on each run. The
 * trackInfoEnabled field serves as the toggle state and is inverted after each change.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class VisibilityToggler implements Runnable {
	final Podcast13524 podcast;

	VisibilityToggler(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {

		if (podcast.currentTimeView != null) {
			if (podcast.trackInfoEnabled) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.trackInfoEnabled = !podcast.trackInfoEnabled;
		}
	}
}
