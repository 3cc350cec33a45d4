/*
 * Alternates the playlist screen's current-time view between visible and invisible on each run.
 * The unusedFlag field serves as the toggle state and is inverted after each change.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class PlaylistVisibilityToggler implements Runnable {
	final Podcast13525 podcast;

	PlaylistVisibilityToggler(Podcast13525 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {

		if (podcast.currentTimeView != null) {
			if (podcast.unusedFlag) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.unusedFlag = !podcast.unusedFlag;
		}
	}
}
