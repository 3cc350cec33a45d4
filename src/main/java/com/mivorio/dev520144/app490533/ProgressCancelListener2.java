package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running info task and forgets its item.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast13514 podcast;

	ProgressCancelListener2(Podcast13514 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a running task this does nothing: infoItem stays set and dialog 3 is not
		// removed.
		if (podcast.infoTask != null) {
			podcast.infoTask.cancel(true);
			podcast.infoItem = null;
			podcast.infoTask = null;
			podcast.removeDialog(3);
		}
	}
}
