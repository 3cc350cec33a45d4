/*
 * Reports file download progress to the episode screen as text and on a progress bar, and hides
 * the bar when a download is cancelled or fails. Each branch acts only when FROM_URI equals the
 * screen's current file and ends by refreshing the download, cancel and delete menu items. The
 * progress bar field is shared with the cache receiver, which hides it once a download is stored.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13535_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast13535_Episode episode;

    public Podcast13535_Episode$FileDownloaderReceiver (Podcast13535_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                // Both byte counts default to 0 when the extra is missing.
                long downloadProgress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
                // A total of 0 means the size is unknown, so only the received byte count is shown
                // and the bar is left untouched.
                if (totalBytes > 0) {
                    String message = TimeFormatter.formatByteProgress(context, downloadProgress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.showStatus(message);
                    // Byte counts are longs while ProgressBar takes ints, so both go through the
                    // same toProgressUnits before they become max and progress.
                    int progress = TimeFormatter.toProgressUnits(downloadProgress);
                    int total = TimeFormatter.toProgressUnits(totalBytes);
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(total);
                        episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once progress reaches the total. For example, 500
                        // of 500 units gives GONE, while 499 of 500 keeps it VISIBLE.
                        episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String message = TimeFormatter.formatByteCount(context, downloadProgress, context.getString(R.string.downloading_x_bytesize));
                    episode.showStatus(message);
                }
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                // A cancelled download shows CANCELLED and hides the bar, whose progress would
                // otherwise stay on screen.
                episode.setStatus(CacheStatus.CANCELLED);
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // A non-empty message is shown through the error_message format; otherwise the
                // generic ERROR label is shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.showStatus(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.setStatus(CacheStatus.ERROR);
                }
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
            }
        }
    }
}
