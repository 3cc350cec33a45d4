/*
 * Turns audio cache broadcasts into updates of the episode screen it was built with. Most actions
 * read a file identifier from an extra and act only when it equals the screen's current file. The
 * load action checks a cache file name instead. A finished or already-cached download hides the
 * progress bar, refreshes the download menu items, and then either starts playback through the
 * audio service or records the downloaded status in the cache. Deletion, cancellation, errors and
 * status changes each rewrite the status line for the shown track.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast13529_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose status line, menu items and playback this receiver drives. It is set once,
     * in the constructor.
     */
    final Podcast13529_Episode activity;

    public Podcast13529_Episode$AudioCacheServiceReceiver(Podcast13529_Episode episode) {
        activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matches the same cache file name the screen saves to in onStop. A load of any other
        // cache file is ignored.
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if (filename != null && filename.equals("Podcast13529_cache.dat")) {
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // getCurrentFile returns an empty string when no track is shown, so the length check
            // stops an empty extra from matching that case.
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                // Finished downloads and files already in the cache are handled alike.
                Podcast13529_Episode.hideDownloadProgress(activity);
                activity.updateDownloadItems();
                // The autoplay extra defaults to false, so a broadcast without it only marks the
                // file as downloaded.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                if (autoplay) {
                    // Plays the shown track by its playlist index, with the same player type 2
                    // that the screen's own play intents use. The playing status is shown and
                    // stored before the service is started.
                    Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
                    Podcast13529_Episode.showStatusFor(activity, CacheStatus.PLAYING);
                    // storeCacheStatus saves the audio service's position together with the status
                    // when that service is bound.
                    Podcast13529_Episode.storeCacheStatus(activity, filename, CacheStatus.PLAYING);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", activity.currentTrackIndex);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    Podcast13529_Episode.startAudioServiceFor(activity, i);
                } else {
                    Podcast13529_Episode.showStatusFor(activity, CacheStatus.DOWNLOADED);
                    Podcast13529_Episode.storeCacheStatus(activity, filename, CacheStatus.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                activity.setStatusText(context.getString(R.string.status_deleted));
                if (activity.handler != null) {
                    // The deleted message is followed up 4500 ms later by a runnable that holds
                    // this receiver.
                    activity.handler.postDelayed(new DeletedStatusRunnable2(this), 4500L);
                }
                Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                Podcast13529_Episode.showStatusFor(activity, CacheStatus.CANCELLED);
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // A non-empty message from the cache service is shown inside the error string.
                // Otherwise the generic error label is used.
                if (errorMessage != null && errorMessage.length() > 0) {
                    activity.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    Podcast13529_Episode.showStatusFor(activity, CacheStatus.ERROR);
                }
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Status changes carry the file under the FILE extra, not FROM_URI as the other cache
            // actions do.
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if (filename != null && filename.length() > 0 && filename.equals(activity.getCurrentFile())) {
                String statusStr = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException when the extra is not the exact name
                    // of a CacheStatus constant.
                    CacheStatus status = CacheStatus.valueOf(statusStr);
                    Podcast13529_Episode.showStatusFor(activity, status);
                    activity.updateDownloadItems();
                }
            }
        }
    }
}
