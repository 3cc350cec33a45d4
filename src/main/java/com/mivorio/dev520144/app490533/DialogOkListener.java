/*
 * Clears the podcast's showingTrackInfo flag when the dialog's button is clicked, matching what
 * happens when the dialog is cancelled.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	final Podcast13524 podcast;

	DialogOkListener(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		podcast.showingTrackInfo = false;
	}
}
