/*
 * Shows download progress for the shown episode from FileDownloader broadcasts. A progress
 * broadcast writes a byte label to the status text and drives the download_progress bar. A cancel
 * or error broadcast hides the bar and shows a status. Every handled broadcast whose FROM_URI
 * matches the shown item ends by refreshing the download menu, so its items follow the cache
 * status.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13521_Episode$FileDownloaderReceiver extends BroadcastReceiver {
  /**
   * Activity whose status text, progress bar and menu this receiver updates.
   */
  final Podcast13521_Episode episode;
  
  public Podcast13521_Episode$FileDownloaderReceiver(Podcast13521_Episode episode) {
    super();
    this.episode = episode;
  }
  
  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      // Only broadcasts whose FROM_URI equals the shown item's URI are handled; an empty URI is
      // rejected before the comparison.
      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        long progress = intent.getLongExtra(
            "com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);

        long size = intent.getLongExtra(
            "com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);

        // A size of 0, which is the default when TOTAL_BYTES is missing, switches to a label with
        // the byte count only and leaves the bar untouched.
        if (size > 0) {
          episode.setStatusText(TimeFormatter.formatByteProgress(context,
              progress, size,
              context.getString(R.string.downloading_x_of_y_bytesize)));

          // The bar field is shared with the cache receiver; whichever code runs first looks the
          // view up and stores it.
          if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
          }

          if (episode.downloadProgress != null) {
            // The bar works in whole KB. For example, 5.5 KB of 10 KB shows 5 of 10, and the bar
            // hides once progress reaches size in KB, even before the final bytes arrive.
            int currentProgressMB = TimeFormatter.toProgressUnits(progress);
            int sizeMB = TimeFormatter.toProgressUnits(size);

            // The max is set before the progress so the new value is not clamped to an older,
            // smaller max.
            episode.downloadProgress.setMax(sizeMB);
            episode.downloadProgress.setProgress(currentProgressMB);

            episode.downloadProgress.setVisibility(
                currentProgressMB < sizeMB ?
                        View.VISIBLE : View.GONE);
          }
        } else {
          episode.setStatusText(TimeFormatter.formatByteCount(context,
              progress, context.getString(R.string.downloading_x_bytesize)));
        }

        // The menu is refreshed on each progress broadcast so the download and cancel items track
        // the current cache status.
        episode.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        // A cancelled download shows the CANCELLED label and hides the bar.
        Podcast13521_Episode.showStatus(episode, CacheStatus.CANCELLED);

        if (episode.downloadProgress == null) {
          episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }

        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }

        episode.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        String errorMessage = intent.getStringExtra(
            "com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

        // An empty or missing ERROR_MESSAGE falls back to the generic ERROR label; a non-empty one
        // is shown through the error_message format string.
        if (errorMessage != null && errorMessage.length() > 0) {
          episode.setStatusText(context.getString(R.string.error_message,
              errorMessage));
        } else {
          Podcast13521_Episode.showStatus(episode, CacheStatus.ERROR);
        }

        // The bar is hidden on error as well, so a stopped download does not leave a partly filled
        // bar on screen.
        if (episode.downloadProgress == null) {
          episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }

        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }

        episode.updateDownloadMenu();
      }
    }
  }
}
