/*
 * Shows file download progress, cancellation and errors for the episode currently on screen, based
 * on broadcasts from the download service. Each branch ignores URIs other than the activity's
 * getCurrentFile(). It then writes a status message or label, sizes, shows or hides the download
 * progress bar, and refreshes the download-related menu items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Receives events from download service
 */
public class Podcast13526_Episode$FileDownloaderReceiver extends BroadcastReceiver {

  final Podcast13526_Episode episode;

  public Podcast13526_Episode$FileDownloaderReceiver(Podcast13526_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
      // The empty check matters because getCurrentFile() returns the empty string when no track is
      // shown.
      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          long progressBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
          long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
          String messageText = "";

          // A total of 0, the default when TOTAL_BYTES is absent, shows only the downloaded byte
          // count and leaves the progress bar untouched.
          if (totalBytes > 0) {
            messageText = TimeFormatter.formatByteProgress(context, progressBytes, totalBytes,
                context.getString(R.string.downloading_x_of_y_bytesize));
            episode.setStatusMessage(messageText);

            // Both byte counts go through the same toProgressUnits conversion, so the bar's max
            // and progress stay on one scale.
            int value = TimeFormatter.toProgressUnits(progressBytes);
            int maxValue = TimeFormatter.toProgressUnits(totalBytes);

            if (episode.downloadProgress == null) {
              episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }
            if (episode.downloadProgress != null) {
              episode.downloadProgress.setMax(maxValue);
              episode.downloadProgress.setProgress(value);

              // The bar stays visible while progress is below max and hides once progress reaches
              // max. For example, 500 of 500 units hides it.
              if (value < maxValue)
                episode.downloadProgress.setVisibility(View.VISIBLE);
              else {
                episode.downloadProgress.setVisibility(View.GONE);
              }
            }
          } else {
            messageText = TimeFormatter.formatByteCount(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
            episode.setStatusMessage(messageText);
          }

          // update any status labels/menu items
          episode.updateMenuItems();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          episode.setStatusText(CacheStatus.CANCELLED);
          // The bar is looked up lazily because downloadProgress may not have been found yet; the
          // null check covers layouts without it.
          if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
          }
          if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
          }
          episode.updateMenuItems();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
          // A non-empty ERROR_MESSAGE is formatted into the error_message string; otherwise the
          // generic ERROR label appears.
          if ((errorMessage != null) && (errorMessage.length() > 0)) {
            episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
          } else {
            episode.setStatusText(CacheStatus.ERROR);
          }

          if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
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
