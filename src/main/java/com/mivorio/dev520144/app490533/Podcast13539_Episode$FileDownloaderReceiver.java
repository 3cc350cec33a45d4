/*
 * Shows FileDownloader progress, cancellation and errors for the track the episode screen
 * currently displays. Each branch ignores broadcasts whose FROM_URI differs from the current track
 * url. Progress is written as status text and, when the total size is known, onto the download
 * progress bar, which is hidden again when the download completes, is cancelled or fails.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/*
 * BroadcastReceiver for the FileDownloader service
 */
public class Podcast13539_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status text, progress bar and menu each branch updates.
	 */
	final Podcast13539_Episode episode;
	
	public Podcast13539_Episode$FileDownloaderReceiver(Podcast13539_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				long progressBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);

				// A total of 0, the default when the extra is missing, means the size is unknown,
				// so only the byte count is shown and the bar is left untouched.
				if (totalBytes > 0) {
					String message = TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusText(message);

					// toProgressUnits turns the long byte counts into ints, because ProgressBar
					// max and progress are ints.
					int kbProgress = TimeFormatter.toProgressUnits(progressBytes);
					int kbTotal = TimeFormatter.toProgressUnits(totalBytes);
					
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(kbTotal);
						episode.downloadProgress.setProgress(kbProgress);
						// The bar hides once progress reaches the total: for example, 2048 of 2048
						// units gives GONE, while 1024 of 2048 gives VISIBLE.
						episode.downloadProgress.setVisibility((kbProgress < kbTotal) ? View.VISIBLE : View.GONE);
					}
				}
				else {
					String message = TimeFormatter.formatByteCount(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
					episode.setStatusText(message);
				}
				// Refreshing the menu on every progress tick lets the download and cancel items
				// follow the cache status while the download runs.
				episode.updateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.showStatus(CacheStatus.CANCELLED);
				// Looks up the progress bar lazily, as in the PROGRESS branch, so it can be hidden
				// even if no progress broadcast arrived first.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				final String error = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty message is shown in the error_message format; otherwise the generic
				// ERROR label is shown.
				if (error != null && error.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, error));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateOptionsMenu();
			}
		}
	}
}
