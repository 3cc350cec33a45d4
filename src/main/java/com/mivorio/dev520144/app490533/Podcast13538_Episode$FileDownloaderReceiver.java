/*
 * Relays file downloader broadcasts to the episode screen for the track it shows. PROGRESS writes
 * a byte-count status and sizes the download progress bar. CANCELLED and ERROR set the status and
 * hide the bar. Broadcasts whose URI extra differs from the current file are dropped, and each
 * matching branch ends by refreshing the download menu items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast13538_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast13538_Episode episode;

	public Podcast13538_Episode$FileDownloaderReceiver(Podcast13538_Episode episode) {
		this.episode = episode;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String bytes = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(bytes != null && bytes.length() > 0 && bytes.equals(this.episode.getCurrentFile())) {
				long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);
				// When the total is unknown (0 or less), only the bytes received so far are shown,
				// and the progress bar is left untouched.
				if(total > 0L) {
					this.episode.showStatus(TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					int downloadProgress = TimeFormatter.toProgressUnits(progress);
					// Both counts go through the same conversion, so setMax and setProgress work
					// in matching units.
					int downloadMax = TimeFormatter.toProgressUnits(total);
					if(this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}

					if(this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setMax(downloadMax);
						this.episode.downloadProgress.setProgress(downloadProgress);
						// The bar is visible (0) while progress is below max and gone (8) once it
						// reaches max. For example, 40 of 100 units shows it and 100 of 100 hides
						// it.
						this.episode.downloadProgress.setVisibility(downloadProgress < downloadMax?0:8);
					}
				} else {
					this.episode.showStatus(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}

				// This runs whether or not the total was known, so the download and cancel items
				// follow every progress tick.
				this.episode.updateDownloadMenuItems();
			}
		} else if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String bytes2 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(bytes2 != null && bytes2.length() > 0 && bytes2.equals(this.episode.getCurrentFile())) {
				this.episode.setStatusText(CacheStatus.CANCELLED);
				if(this.episode.downloadProgress == null) {
					this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
				}

				if(this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(8);
				}

				this.episode.updateDownloadMenuItems();
			}
		} else if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
			String bytes3 = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if(bytes3 != null && bytes3.length() > 0 && bytes3.equals(this.episode.getCurrentFile())) {
				String e = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if(e != null && e.length() > 0) {
					// Same rule as the cache receiver: a non-empty message is formatted into
					// error_message, otherwise the ERROR label is shown.
					this.episode.showStatus(context.getString(R.string.error_message, new Object[]{e}));
				} else {
					this.episode.setStatusText(CacheStatus.ERROR);
				}

				if(this.episode.downloadProgress == null) {
					this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
				}

				if(this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(8);
				}

				this.episode.updateDownloadMenuItems();
			}
		}

	}
}
