/*
 * Follows the file downloader's broadcasts for the episode's current file. Progress updates fill
 * the status text and a horizontal progress bar, while cancel and error hide the bar and show the
 * matching status. Every branch first checks that FROM_URI equals the episode's current file and
 * ends by refreshing the download menu items through updateDownloadItems. The progress bar is
 * looked up once and stored in the episode's downloadProgress field, which the audio-cache
 * receiver also uses.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13515_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast13515_Episode episode;

    public Podcast13515_Episode$FileDownloaderReceiver(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                // Both byte counts default to 0, and a total of 0 or less means the size is
                // unknown.
                long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
                long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);
                // With a known total, the text shows progress out of total and the bar is updated;
                // with an unknown total, only the received byte count is shown and the bar is left
                // as it was.
                if (total > 0L) {
                    String statusText = TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                    this.episode.setStatusText(statusText);
                    // Progress and total go through the same TimeFormatter conversion, so the
                    // bar's maximum and its progress are on one scale.
                    int progressPercent = TimeFormatter.toProgressUnits(progress);
                    int totalPercent = TimeFormatter.toProgressUnits(total);
                    if (this.episode.downloadProgress == null) {
                        Podcast13515_Episode podcast13515_Episode = this.episode;
                        podcast13515_Episode.downloadProgress = (ProgressBar) podcast13515_Episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setMax(totalPercent);
                        this.episode.downloadProgress.setProgress(progressPercent);
                        // The bar stays visible while converted progress is below the converted
                        // total and is hidden once they are equal, as they are for a completed
                        // download.
                        this.episode.downloadProgress.setVisibility(progressPercent < totalPercent ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String statusText = TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize));
                    this.episode.setStatusText(statusText);
                }
                this.episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // Same guard as for progress: a null, empty or different file leaves the screen
            // untouched.
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                this.episode.showStatus(CacheStatus.CANCELLED);
                if (this.episode.downloadProgress == null) {
                    Podcast13515_Episode podcast13515_Episode = this.episode;
                    podcast13515_Episode.downloadProgress = (ProgressBar) podcast13515_Episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0 && fromFile.equals(this.episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // A non-empty error message is shown through the error_message format; otherwise
                // the generic ERROR label is used.
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    this.episode.showStatus(CacheStatus.ERROR);
                }
                if (this.episode.downloadProgress == null) {
                    Podcast13515_Episode podcast13515_Episode = this.episode;
                    podcast13515_Episode.downloadProgress = (ProgressBar) podcast13515_Episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateDownloadItems();
            }
        }
    }

}
