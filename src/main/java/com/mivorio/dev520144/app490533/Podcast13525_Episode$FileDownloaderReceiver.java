/*
 * Reflects file download broadcasts on the episode screen and ignores any whose URI differs from
 * the currently shown track. PROGRESS updates the status text and the download progress bar, while
 * CANCELLED and ERROR set the status and hide the bar. Each handled broadcast ends with
 * updateMenuItems, which recomputes the download, cancel and delete items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13525_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast13525_Episode episode;

	public Podcast13525_Episode$FileDownloaderReceiver(Podcast13525_Episode episode) {
		this.episode = episode;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				// Both byte counts default to 0, so a missing total falls into the branch below
				// that shows only the downloaded size.
				long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
				if(total > 0) {
					episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both counts go through the same toProgressUnits conversion, so max and value
					// stay comparable as ints.
					int max = TimeFormatter.toProgressUnits(total);
					int value = TimeFormatter.toProgressUnits(progress);
					// The bar is looked up lazily and stored on the episode, so the other
					// receivers reuse the same view.
					if(episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if(episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(value);
						// The bar stays visible while the download is incomplete and hides once
						// value reaches max.
						episode.downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);
					}
				}
				else {
					episode.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));						
				}
				
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.showStatus(CacheStatus.CANCELLED);
				if(episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if(episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if(message != null && message.length() > 0) {
					// A non-empty message is formatted into error_message; an empty or missing one
					// falls back to the ERROR label.
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else {
					episode.showStatus(CacheStatus.ERROR);
				}
				if(episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if(episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}			
	}
}
