/*
 * Closes dialog 3 and shows a long toast saying track info could not be retrieved, instead of
 * opening the info dialog.
 */
package com.mivorio.dev520144.app490533;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
	final Podcast13524 podcast;

	TrackInfoFailureToast(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
