package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info view once it is laid out.
 */
final class ScrollPoster implements Runnable {
	final Podcast13514 podcast;
	final ScrollView scrollView;

	ScrollPoster(Podcast13514 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// trackInfoScrollY is read at run time, so the latest saved value is used, not the one
		// current at posting.
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
