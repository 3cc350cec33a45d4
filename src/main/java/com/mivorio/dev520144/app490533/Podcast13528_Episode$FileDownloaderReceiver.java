/*
 * Shows file-downloader progress, cancellation and errors for the episode's current track. Each
 * action is filtered by comparing FROM_URI with getCurrentUri. Progress writes a byte-count
 * message and drives the episode's shared download bar, while cancellation and errors hide that
 * bar. Every event that matches ends with updateMenuItems, so the download, cancel and delete
 * entries follow the new cache state.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13528_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast13528_Episode episode;

    public Podcast13528_Episode$FileDownloaderReceiver(Podcast13528_Episode s) {
        episode = s;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                    final long bytesReceived = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
                    // When the total is known, the message shows received out of total and the bar
                    // is scaled to it. A total of 0 (unknown, or the extra missing) shows only the
                    // received count and leaves the bar untouched.
                    if (totalBytes > 0) {
                    	final String status = TimeFormatter.formatByteProgress(context, bytesReceived, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        episode.setStatusMessage(status);

                        // Both byte counts go through the same toProgressUnits conversion, so
                        // progress and max are in the same units; ProgressBar only takes int
                        // values.
                        final int progress = TimeFormatter.toProgressUnits(bytesReceived);
        				final int max = TimeFormatter.toProgressUnits(totalBytes);

        				if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        				}
        				if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(max);
							episode.downloadProgress.setProgress(progress);
							// The bar hides itself once progress reaches max: for example, 500 of
							// 500 gives GONE, while 499 of 500 stays VISIBLE.
							episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
                    } else {
                    	final String status = TimeFormatter.formatByteCount(context, bytesReceived, context.getString(R.string.downloading_x_bytesize));
                    	episode.setStatusMessage(status);
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
                    episode.setStatusLabel(CacheStatus.CANCELLED);
    				// The bar is looked up on first use and stored on the episode; the cache
    				// receiver reads and hides the same field.
    				if (episode.downloadProgress == null) {
    					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
    				}
    				if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
        	final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                final String currentFile = episode.getCurrentUri();
                if (from.equals(currentFile)) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                	// A non-empty error text is formatted into the message; otherwise the generic
                	// ERROR label is shown.
                	if (errorMessage != null && errorMessage.length() > 0) {
                    	episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                	} else {
                    	episode.setStatusLabel(CacheStatus.ERROR);
                	}
    				if (episode.downloadProgress == null) {
    					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
    				}
    				if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
                    episode.updateMenuItems();
                }
            }
        }
	}
}
