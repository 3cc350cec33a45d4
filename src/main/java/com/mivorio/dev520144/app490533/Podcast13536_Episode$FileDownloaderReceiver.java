/*
 * Shows file download progress, cancellation and errors for the episode's current URI on its
 * status line and progress bar. With a known total it writes "x of y" text and scales both byte
 * counts through TimeFormatter.toProgressUnits before setting the bar. With an unknown total it
 * writes only the bytes received. Cancel and error both hide the bar, and every handled event ends
 * by refreshing the download menu.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13536_Episode$FileDownloaderReceiver extends
		BroadcastReceiver {
	final Podcast13536_Episode episode;

	public Podcast13536_Episode$FileDownloaderReceiver(
			final Podcast13536_Episode paramEpisode) {
		episode = paramEpisode;
	}

	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// The length check stops an empty extra from matching the empty string that
			// getCurrentUri returns when no track is loaded.
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				long progressBytes = intent.getLongExtra(
						"com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra(
						"com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
				// A total of zero or less, which is also the default when TOTAL_BYTES is absent,
				// is treated as an unknown size, so no bar is drawn.
				if (totalBytes > 0) {
					episode.setStatusText(TimeFormatter.formatByteProgress(
							context,
							progressBytes,
							totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// ProgressBar takes ints while the counts are longs. Both go through the same
					// conversion, so max and progress share one scale.
					int progress = TimeFormatter.toProgressUnits(progressBytes);
					int max = TimeFormatter.toProgressUnits(totalBytes);
					// The bar is looked up once and cached on the episode; a layout without it
					// leaves the field null.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = ((ProgressBar) episode
								.findViewById(R.id.download_progress));
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						episode.downloadProgress
								.setVisibility(progress < max ? View.VISIBLE
										: View.GONE);
					}
				} else {
					episode.setStatusText(TimeFormatter.formatByteCount(
							context,
							progressBytes,
							context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				episode.updateStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = ((ProgressBar) episode
							.findViewById(R.id.download_progress));
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress
							.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A non-empty message replaces the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context
							.getString(R.string.error_message, errorMessage));
				} else {
					episode.updateStatus(CacheStatus.ERROR);
				}
				// Cancel and error both hide the bar so a stale partial fill is not left on
				// screen.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = ((ProgressBar) episode
							.findViewById(R.id.download_progress));
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress
							.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		}
	}
}
