/*
 * Turns FileDownloader progress broadcasts for the episode shown into status text and a progress
 * bar. Any other action this receiver gets, which is cancelled or error, hides the bar. The
 * options menu is rebuilt after each, because the download and cancel items depend on the
 * download's state.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the progress of the episode's download, and hides it when the download is cancelled or
 * fails.
 */
public class Podcast13518_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$FileDownloaderReceiver(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!episode.isCurrentFile(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI"))) {
			return;
		}
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(intent.getAction())) {
			long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
			long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
			// With no total known only the bytes so far are told
			if (total > 0) {
				episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total,
						context.getString(R.string.downloading_x_of_y_bytesize)));
				// setDownloadProgress hides the bar once progress reaches total, so a finished
				// download leaves no full bar on screen.
				episode.setDownloadProgress(TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(total));
			} else {
				episode.setStatusText(TimeFormatter.formatByteCount(context, progress,
						context.getString(R.string.downloading_x_bytesize)));
			}
		} else {
			// CANCELLED and ERROR both end here; the status text stays as the last progress set it
			// until something else replaces it.
			episode.hideDownloadProgress();
		}
		episode.invalidateOptionsMenu();
	}
}
