/*
 * Reflects file downloader broadcasts (progress, cancel, error) for the episode now shown on the
 * episode screen. Each branch first matches FROM_URI against the current URL and then updates the
 * status text, the download progress bar and the download menu. The progress bar is looked up
 * lazily and shared with AudioCacheServiceReceiver through the activity's downloadProgressBar
 * field.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13533_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status text, progress bar and menu each broadcast updates; set once in the
	 * constructor.
	 */
	final Podcast13533_Episode episode;

	public Podcast13533_Episode$FileDownloaderReceiver(Podcast13533_Episode paramPodcast13533) {
		this.episode = paramPodcast13533;
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// getCurrentUrl returns "" when no track is shown, so the empty-string test keeps an
			// empty extra from matching.
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {
				long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);

				// With a known total, the text reads "x of y" and the bar is filled. When the
				// total is missing (0 by default), only the bytes received so far are shown and
				// the bar is left alone.
				if (totalBytes > 0) {
					episode.setStatusMessage(TimeFormatter.formatByteProgress(context, progress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// ProgressBar takes int values, so both byte counts go through the same
					// toProgressUnits conversion before being compared and set.
					int intProgress = TimeFormatter.toProgressUnits(progress);
					int intTotalBytes = TimeFormatter.toProgressUnits(totalBytes);
					
					if (episode.downloadProgressBar == null) {
						episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);				
					}
					
					if (episode.downloadProgressBar != null) {
						episode.downloadProgressBar.setMax(intTotalBytes);
						episode.downloadProgressBar.setProgress(intProgress);
						// The bar hides itself once progress reaches the total; for example, equal
						// converted values give GONE.
						episode.downloadProgressBar.setVisibility(intProgress < intTotalBytes ? View.VISIBLE : View.GONE);
					}
				}
				else {
					episode.setStatusMessage(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				
				episode.updateDownloadMenu();						
			}
		}				
		else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {									
				episode.showStatus(CacheStatus.CANCELLED);
				
				// A cancelled download hides the bar, and the menu is refreshed so the download
				// entries can reappear.
				if (episode.downloadProgressBar == null) {
					episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);				
				}								
				if (episode.downloadProgressBar != null) {
					episode.downloadProgressBar.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		}
		else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty error text is shown inside the error_message string; otherwise the
				// generic ERROR label is shown. In both cases the bar is hidden.
				if (errorMessage != null && errorMessage.length() > 0) {						
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else {						
					episode.showStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgressBar == null) {
					episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);				
				}								
				if (episode.downloadProgressBar != null) {
					episode.downloadProgressBar.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		}						
	}
}
