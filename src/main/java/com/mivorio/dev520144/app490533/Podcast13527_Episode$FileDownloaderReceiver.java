/*
 * Shows file-downloader progress, cancellation and errors for the episode on screen. Each branch
 * first checks that the intent's source URI equals the episode's current URL. It then updates the
 * status text, the lazily found download progress bar and the options-menu items. A known total
 * size drives a determinate bar that hides itself once progress reaches the size; an unknown size
 * shows only a byte count.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast13527_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    final Podcast13527_Episode episode;

    public Podcast13527_Episode$FileDownloaderReceiver(Podcast13527_Episode episode) {
        this.episode = episode;
    }

    @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
                    String filename;
                    filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                    // Null or empty URIs are skipped, so a screen with no loaded track never
                    // matches.
                    if (filename != null && filename.length() > 0) {
                        if (filename.equals(episode.getCurrentUrl())) {
                            long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
                            long size = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
                            // A missing or zero TOTAL_BYTES extra takes the else branch, which
                            // reports only the bytes received so far.
                            if (size > 0) {
                                episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, size, context.getString(R.string.downloading_x_of_y_bytesize)));
                                // Both byte counts pass through the same toProgressUnits
                                // conversion before reaching the int-based ProgressBar, so max and
                                // progress share one unit.
                                int iProgress = TimeFormatter.toProgressUnits(progress);
                                int iSize = TimeFormatter.toProgressUnits(size);

                                if (episode.downloadProgress == null) {
                                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                                }
                                if (episode.downloadProgress != null) {
                                    episode.downloadProgress.setMax(iSize);
                                    episode.downloadProgress.setProgress(iProgress);
                                    // The bar stays visible while progress is below the maximum.
                                    // For example, converted values 40 and 100 show a 40% bar, and
                                    // equal values hide it.
                                    episode.downloadProgress.setVisibility(iProgress < iSize ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                episode.setStatusText(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
                            }
                            // Refreshing the menus lets the download, cancel and delete items
                            // follow the cache state as the transfer moves on.
                            episode.updateMenuVisibility();
                        }
                    }
                } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                    if (filename != null && filename.length() > 0) {
                        if (filename.equals(episode.getCurrentUrl())) {
                            // A cancelled transfer shows the CANCELLED label and hides the bar so
                            // no stale fraction stays on screen.
                            episode.showStatus(CacheStatus.CANCELLED);
                            if (episode.downloadProgress == null) {
                                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                            }
                            if (episode.downloadProgress != null) {
                                episode.downloadProgress.setVisibility(View.GONE);
                            }
                            episode.updateMenuVisibility();
                        }
                    }
                } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
                    String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                    if (filename != null && filename.length() > 0) {
                        if (filename.equals(episode.getCurrentUrl())) {
                            String error = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                            // A non-empty message is formatted into the status line; otherwise the
                            // generic ERROR label is shown. The bar is hidden in both cases.
                            if (error != null && error.length() > 0) {
                                episode.setStatusText(context.getString(R.string.error_message, error));
                            } else {
                                episode.showStatus(CacheStatus.ERROR);
                            }
                            if (episode.downloadProgress == null) {
                                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                            }
                            if (episode.downloadProgress != null) {
                                episode.downloadProgress.setVisibility(View.GONE);
                            }
                            episode.updateMenuVisibility();
                        }
                    }
                }
            }
        }
