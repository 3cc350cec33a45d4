package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Clears the flag that says track info is showing when the track info dialog's button is pressed.
 */
final class OkListener2 implements DialogInterface.OnClickListener {
	final Podcast13514 podcast;

	OkListener2(Podcast13514 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the flag is cleared. The dialog button closes the dialog on its own.
		podcast.showingTrackInfo = false;
	}
}
