/*
 * Receives progress, cancel and error broadcasts from the file downloader and shows them for the
 * episode activity given to the constructor. Every branch acts only when the broadcast URI equals
 * the activity's current track URL. Each branch updates the status text and refreshes the menu
 * items. The shared download progress bar is shown or hidden according to how far the transfer has
 * come.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13540_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast13540_Episode activity;

	public Podcast13540_Episode$FileDownloaderReceiver(Podcast13540_Episode in_activity)
	{
		activity = in_activity;
	}
	
	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Active track download status has changed.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				long progressBytes = intent.getLongExtra(
						"com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra(
						"com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
				// A total of zero or less means the size is unknown. In that case only the
				// downloaded byte count is shown and the progress bar is left as it is.
				if (totalBytes > 0) {
					activity.setStatus(TimeFormatter.formatByteProgress(
							context,
							progressBytes,
							totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts go through TimeFormatter.toProgressUnits so they share one
					// scale before being used as the bar's max and progress.
					int progressBlocks = TimeFormatter
							.toProgressUnits(progressBytes);
					int totalBlocks = TimeFormatter.toProgressUnits(totalBytes);
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setMax(totalBlocks);
						activity.downloadProgress
								.setProgress(progressBlocks);
						// The bar hides itself once progress reaches the total. For example, 40 of
						// 100 units stays visible, and 100 of 100 becomes GONE.
						activity.downloadProgress
								.setVisibility(progressBlocks < totalBlocks ? View.VISIBLE
										: View.GONE);
					}
				} else {
					// With an unknown total, the downloading_x_bytesize format shows only how much
					// has arrived.
					activity.setStatus(TimeFormatter.formatByteCount(context,
							progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Track download was cancelled.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				activity.setStatusText(CacheStatus.CANCELLED);
				// The progress bar view is found lazily and kept in the activity field shared with
				// the cache receiver. Cancel and error both hide it, so a stopped download leaves
				// no bar on screen.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress
							.setVisibility(View.GONE);
				}
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty error message is shown through the error_message format. Otherwise
				// the generic ERROR status label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					activity.setStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.setStatusText(CacheStatus.ERROR);
				}
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress
							.setVisibility(View.GONE);
				}
				activity.updateMenuItems();
			}
		}
	}
	
}
