/*
 * When the dialog is cancelled while a track-info task is pending, cancels that task with
 * interruption. It then clears the task and pending-item references and removes dialog 3. With no
 * pending task, it does nothing.
 */
package com.mivorio.dev520144.app490533;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	final Podcast13524 podcast;

	LoadCancelListener(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			Podcast13524.clearTrackInfoTask(podcast);
			Podcast13524.clearPendingItem(podcast);
			podcast.removeDialog(3);
		}
	}
}
