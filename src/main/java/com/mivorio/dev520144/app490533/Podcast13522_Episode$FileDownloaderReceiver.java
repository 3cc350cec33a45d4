/*
 * Turns file-downloader broadcasts about the episode on screen into status text, a download
 * progress bar and menu updates. Every branch first requires a non-empty FROM_URI equal to the
 * current track URL. A progress event shows bytes read out of the total and fills the bar when the
 * total size is known. When the total is unknown, it shows only the bytes read so far.
 * Cancellation and errors hide the bar and refresh the menu.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13522_Episode$FileDownloaderReceiver extends
		BroadcastReceiver {
	final Podcast13522_Episode episode;

	public Podcast13522_Episode$FileDownloaderReceiver(Podcast13522_Episode episodeActivity) {
		super();
		this.episode = episodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS"
				.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					long bytesRead = intent.getLongExtra(
							"com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra(
							"com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
					// TOTAL_BYTES defaults to 0, so only a positive total gives a fraction. For
					// example, 5 MB read of 20 MB shows both sizes and a quarter-filled bar.
					if (totalBytes > 0) {
						episode.showStatus(TimeFormatter.formatByteProgress(
								context, bytesRead, totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both byte counts are converted with toProgressUnits before they reach
						// the ProgressBar, whose max and progress are ints. setDownloadProgress
						// hides the bar once progress reaches max.
						Podcast13522_Episode.setDownloadProgress(episode,
								TimeFormatter.toProgressUnits(bytesRead),
								TimeFormatter.toProgressUnits(totalBytes));
					} else {
						episode.showStatus(TimeFormatter.formatByteCount(
								context, bytesRead,
								context.getString(R.string.downloading_x_bytesize)));
					}
					// The menu is refreshed on each progress event, so the cancel item tracks the
					// current download status.
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED"
				.equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					Podcast13522_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
					Podcast13522_Episode.hideDownloadProgress(episode);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR"
				.equals(action)) {
			String fromUri = intent.getStringExtra(
					"com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUrl())) {
					String errorMessage = intent
							.getStringExtra(
									"com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
					// A non-empty message is shown verbatim inside error_message; otherwise the
					// generic ERROR label is used.
					if (errorMessage != null
							&& errorMessage.length() > 0) {
						episode.showStatus(context.getString(R.string.error_message,
								errorMessage));
					} else {
						Podcast13522_Episode.showCacheStatus(episode, CacheStatus.ERROR);
					}
					Podcast13522_Episode.hideDownloadProgress(episode);
					episode.updateMenuItems();
				}
			}
		}
	}
}
