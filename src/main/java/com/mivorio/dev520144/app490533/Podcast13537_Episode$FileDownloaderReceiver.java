/*
 * Passes file-downloader broadcasts on to the episode screen and acts only on those whose FROM_URI
 * equals the screen's current file URL. PROGRESS updates the status text, and also the progress
 * bar when a total size is known. CANCELLED and ERROR show a status and hide the bar. Every
 * handled event then refreshes the options-menu items through the activity's helpers.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13537_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast13537_Episode activity;

    public Podcast13537_Episode$FileDownloaderReceiver(Podcast13537_Episode episode) {
        super();
        this.activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
            if (!"com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
                if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
                    String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                    if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                        // A missing or empty message shows the generic ERROR label. Otherwise the
                        // message is placed into the error_message string.
                        if ((errorMessage == null) || (errorMessage.length() <= 0)) {
                            Podcast13537_Episode.displayStatus(this.activity, CacheStatus.ERROR);
                        } else {
                            this.activity.setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage}));
                        }
                        // The bar is hidden on error as it is on cancel, so no partial progress is
                        // left on screen.
                        Podcast13537_Episode.hideDownloadProgress(this.activity);
                        this.activity.updateMenuItems();
                    }
                }
            } else {
                String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                    Podcast13537_Episode.displayStatus(this.activity, CacheStatus.CANCELLED);
                    Podcast13537_Episode.hideDownloadProgress(this.activity);
                    this.activity.updateMenuItems();
                }
            }
        } else {
            String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if ((fromUri != null) && ((fromUri.length() > 0) && (fromUri.equals(this.activity.getCurrentFileUrl())))) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);
                // The total is 0 when the extra is absent, or it may be negative. Then only the
                // byte count is shown, and the progress bar keeps its last state.
                if (totalBytes <= 0L) {
                    this.activity.setStatusText(TimeFormatter.formatByteCount(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                } else {
                    this.activity.setStatusText(TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both counts pass through the same toProgressUnits conversion before reaching
                    // the bar, and showDownloadProgress hides the bar once progress reaches max.
                    Podcast13537_Episode.showDownloadProgress(this.activity, TimeFormatter.toProgressUnits(progressBytes), TimeFormatter.toProgressUnits(totalBytes));
                }
                this.activity.updateMenuItems();
            }
        }
    }
}
