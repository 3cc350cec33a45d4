/*
 * Receives file download broadcasts and shows their progress, cancellation and errors on the
 * episode activity. Each handled action is ignored unless its URI extra equals the activity's
 * current file. Progress updates the status text and the download bar, while cancellation and
 * errors hide the bar. Every handled branch then refreshes the download menu items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13513_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Activity whose status text, download bar and menu items the branches update. It registers
     * this receiver in onStart and unregisters it in onStop.
     */
    final Podcast13513_Episode activity;

    public Podcast13513_Episode$FileDownloaderReceiver(Podcast13513_Episode activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
        // Show download progress message
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
          long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
          // A total of 0 is also the default when the extra is missing. In that case only a
          // bytes-so-far text is shown and the bar is left as it was.
          if (total > 0) {
            activity.setStatusText(TimeFormatter.formatByteProgress(context, progress, total, 
              context.getString(R.string.downloading_x_of_y_bytesize)));
            // Both byte counts go through toProgressUnits because the bar takes int values.
            // setDownloadProgress hides the bar once progress reaches max.
            int byteProgress = TimeFormatter.toProgressUnits(progress);
            int totalBytes = TimeFormatter.toProgressUnits(total);
            activity.setDownloadProgress(byteProgress, totalBytes);
          } else {
            activity.setStatusText(TimeFormatter.formatByteCount(context, progress, 
              context.getString(R.string.downloading_x_bytesize)));
          }
          // The menu is refreshed on every progress broadcast, but updateActionItems only redraws
          // it when an item's visibility actually changes.
          activity.updateActionItems();
        }
      } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          activity.showState(CacheStatus.CANCELLED);
          activity.hideDownloadProgress();
          // This method will set all available menu options
          activity.updateActionItems();
        }
      } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
        String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        if (fromFile != null && fromFile.length() > 0 && fromFile.equals(activity.getCurrentFile())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0) {
            activity.setStatusText(context.getString(R.string.error_message, errorMessage));
          } else {
            activity.showState(CacheStatus.ERROR);
          }
          // The bar is hidden in both error cases, with or without a message.
          activity.hideDownloadProgress();
          // This method will set all available menu options
          activity.updateActionItems();
        }
      }
    }
  }
