/*
 * Shows file-download progress, cancellation and errors for the episode's current file. Each
 * branch of onReceive ignores broadcasts whose FROM_URI extra is null, empty or names another
 * file. It then writes the status text, updates the lazily found download progress bar stored on
 * the episode and refreshes the menu items.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13520_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * Activity whose status text, progress bar field and menu items are updated.
     */
    final Podcast13520_Episode episode;

    public Podcast13520_Episode$FileDownloaderReceiver(Podcast13520_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFile()))
                {
                    // Missing byte counts default to 0, so a broadcast without counts takes the
                    // no-total path below.
                    long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);

                    // With a known total, the status shows an x-of-y text and the bar is scaled.
                    // When the total is 0 or missing, only the bytes so far are shown and the bar
                    // is left as it was.
                    if (total > 0)
                    {
                        episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both long byte counts go through TimeFormatter.toProgressUnits before
                        // they reach the ProgressBar, whose max and progress are ints.
                        final int progressInt = TimeFormatter.toProgressUnits(progress);
                        final int totalInt = TimeFormatter.toProgressUnits(total);

                        // Same lazy lookup as in the cache receiver; the found bar is kept on the
                        // episode for reuse.
                        if (episode.downloadProgress == null)
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                        if (episode.downloadProgress != null)
                        {
                            // The max is set before the progress so the new progress is measured
                            // against the new total.
                            episode.downloadProgress.setMax(totalInt);
                            episode.downloadProgress.setProgress(progressInt);
                            // The bar stays visible only while progress is below the total; once
                            // the two are equal in progress units it is hidden.
                            episode.downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                        episode.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));

                    // Menus are refreshed on every progress event for the current file, including
                    // the no-total case.
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFile()))
                {
                    // A cancelled download shows the CANCELLED label and hides the bar, whatever
                    // progress it showed.
                    episode.showStatus(CacheStatus.CANCELLED);

                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                    if (episode.downloadProgress != null)
                        episode.downloadProgress.setVisibility(View.GONE);

                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action))
        {
            String fromFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFile()))
                {
                    // A non-empty message goes through the error_message format; an empty or
                    // missing one falls back to the ERROR label.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

                    if (errorMessage != null && errorMessage.length() > 0)
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    else
                        episode.showStatus(CacheStatus.ERROR);

                    // The bar is hidden after an error so a stale partial progress does not stay
                    // on screen.
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null)
                        episode.downloadProgress.setVisibility(View.GONE);

                    episode.updateMenuItems();
                }
            }
        }
    }
}
