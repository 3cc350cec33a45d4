/*
 * Scrolls the given scroll view to x 0 and the podcast's scrollPosition. The position is read when
 * the task runs, not when it is created.
 */
package com.mivorio.dev520144.app490533;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Podcast13524 podcast;
	final ScrollView scrollView;

	ScrollToPositionTask(Podcast13524 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.scrollPosition);
	}
}
