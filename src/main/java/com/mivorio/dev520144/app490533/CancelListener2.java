package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Clears the flag that says track info is showing when the track info dialog is cancelled.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast13514 podcast;

	CancelListener2(Podcast13514 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back or a touch outside cancels the dialog without a button, so the flag is cleared
		// here.
		podcast.showingTrackInfo = false;
	}
}
