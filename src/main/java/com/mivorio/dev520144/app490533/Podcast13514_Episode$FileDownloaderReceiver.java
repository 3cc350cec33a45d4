/*
 * Takes the downloader's PROGRESS, CANCELLED and ERROR broadcasts and, for the displayed file
 * only, updates the status text and the download bar, then refreshes the menu. Byte counts are
 * converted to progress units before they reach the ProgressBar, whose max and progress are ints.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the download progress of the displayed file on the episode screen.
 */
public class Podcast13514_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast13514_Episode episode;

    public Podcast13514_Episode$FileDownloaderReceiver(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Downloads of other files are ignored, before the bar is even looked up.
        if (!episode.isCurrentFile(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI"))) {
            return;
        }
        // The bar is found once and kept on the screen, where the cache receiver uses the same
        // field.
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
            long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
            long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);
            // With no known size only the bytes so far are shown, without the bar.
            if (total > 0L) {
                episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                // Both byte counts go through the same conversion before being set on the
                // int-based bar.
                int progressUnits = TimeFormatter.toProgressUnits(progress);
                int totalUnits = TimeFormatter.toProgressUnits(total);
                episode.downloadProgress.setMax(totalUnits);
                episode.downloadProgress.setProgress(progressUnits);
                // The bar hides once progress reaches the total, for example 500 of 500 units, and
                // leaves the finished status to the cache's own broadcast.
                episode.downloadProgress.setVisibility(progressUnits < totalUnits ? View.VISIBLE : View.GONE);
            } else {
                episode.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
            }
        } else {
            // CANCELLED or ERROR: the cache's own broadcast then tells the status.
            episode.downloadProgress.setVisibility(View.GONE);
        }
        // The menu is rebuilt so that cancel appears or disappears along with the download.
        episode.invalidateOptionsMenu();
    }
}
