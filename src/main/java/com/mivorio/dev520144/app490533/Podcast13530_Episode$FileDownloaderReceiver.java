/*
 * Shows FileDownloader progress, cancellation and errors on the episode screen, but only for
 * broadcasts whose FROM_URI matches the track currently shown. Progress with a known total fills
 * the download bar and writes an x-of-y status; without a total, only the byte count is written.
 * Cancellation and errors hide the bar, and every handled broadcast refreshes the download menu
 * items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13530_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast13530_Episode activity;

	public Podcast13530_Episode$FileDownloaderReceiver(Podcast13530_Episode episode) {
		super();
		activity = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String fileDownloaderIntentAction = intent.getAction();
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(fileDownloaderIntentAction)) {
			String url = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri())) {
				long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES",
						0);
				long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
				
				// TOTAL_BYTES defaults to 0, which marks an unknown size; the bar is then left as
				// it is and only the downloaded amount is written.
				if (total > 0) {
					activity.setStatusText(TimeFormatter.formatByteProgress(context, progress, total,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts go through toProgressUnits before reaching the int-based
					// ProgressBar. setDownloadProgress hides the bar once progress reaches the
					// maximum.
					activity.setDownloadProgress(TimeFormatter.toProgressUnits(progress),
							TimeFormatter.toProgressUnits(total));
				} else {
					activity.setStatusText(TimeFormatter.formatByteCount(context, progress,
							context.getString(R.string.downloading_x_bytesize)));
				}
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(fileDownloaderIntentAction)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				activity.showStatus(CacheStatus.CANCELLED);
				activity.hideDownloadProgress();
				activity.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(fileDownloaderIntentAction)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUri())) {
				String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					// A non-empty message replaces the status with the formatted error string;
					// otherwise the ERROR label is used.
					activity.setStatusText(context.getString(R.string.error_message, message));
				} else {
					activity.showStatus(CacheStatus.ERROR);
				}
				activity.hideDownloadProgress();
				activity.updateDownloadMenuItems();
			}
		}
	}
}
