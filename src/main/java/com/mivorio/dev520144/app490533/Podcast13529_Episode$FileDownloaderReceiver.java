/*
 * Shows download progress, cancellation and errors from the file downloader on the episode screen.
 * Each broadcast is matched against the screen's current file by its FROM_URI extra and ignored
 * otherwise. Progress updates the status text and the download bar. Every handled action then
 * refreshes the download menu items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13529_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast13529_Episode activity;

    public Podcast13529_Episode$FileDownloaderReceiver(Podcast13529_Episode episode) {
        activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                // Both byte counts default to 0, so a broadcast without a total takes the
                // count-only branch below.
                long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
                long size = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);
                if (size > 0L) {
                    activity.setStatusText(TimeFormatter.formatByteProgress(context, progress, size, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both byte values go through toProgressUnits before reaching the bar.
                    // updateDownloadProgress hides the bar once progress reaches the total.
                    Podcast13529_Episode.updateDownloadProgress(activity, TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(size));
                } else {
                    // With no known total, only the bytes received so far are shown, and the
                    // download bar is left as it is.
                    activity.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
                }
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                Podcast13529_Episode.showStatusFor(activity, CacheStatus.CANCELLED);
                Podcast13529_Episode.hideDownloadProgress(activity);
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                // A non-empty message is shown inside the error string. Otherwise the generic
                // error label is used.
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    activity.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    Podcast13529_Episode.showStatusFor(activity, CacheStatus.ERROR);
                }
                // Cancellation and errors hide the bar at once, whereas progress updates hide it
                // only when the download completes.
                Podcast13529_Episode.hideDownloadProgress(activity);
                activity.updateDownloadItems();
            }
        }
    }
}
