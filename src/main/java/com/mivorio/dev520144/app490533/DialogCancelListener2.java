/*
 * Clears the podcast's showingTrackInfo flag when the track-info dialog is cancelled, so the flag
 * no longer marks the dialog as open.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast13524 podcast;

	DialogCancelListener2(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		podcast.showingTrackInfo = false;
	}
}
