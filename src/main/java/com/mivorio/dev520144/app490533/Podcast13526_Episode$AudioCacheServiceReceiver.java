/*
 * Turns broadcasts from the audio cache service into updates on the episode activity passed to the
 * constructor. Each onReceive call matches the intent action against a fixed set of cache actions.
 * Most branches act only when the intent's URI or file extra equals the activity's
 * getCurrentFile(). The receiver reads and writes the activity's package-visible fields directly:
 * downloadProgress, audioCache, audioService, playlist, handler and currentTrackIndex. When a
 * download finishes with the autoplay flag set, it marks the track PLAYING and starts the audio
 * service with a play intent.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Receives events from the audio cache service
 */
public class Podcast13526_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

  /**
   * Activity whose views and service references every branch updates; it is set once in the
   * constructor.
   */
  final Podcast13526_Episode episode;

  public Podcast13526_Episode$AudioCacheServiceReceiver(Podcast13526_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // LOADED is matched on a cache file name rather than a URI. Only Podcast13526_cache.dat, the
    // same name onStop saves to, refreshes the menu items.
    if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
      String extension = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
      if (extension != null) {
        if (extension.equals("Podcast13526_cache.dat")) {
          // update any status labels/menu items
          episode.updateMenuItems();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

      // A null or empty URI is skipped before the comparison. getCurrentFile() returns the empty
      // string when no track is shown, so an empty extra would otherwise match it.
      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          // update any status labels/menu items
          episode.updateMenuItems();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
      // DOWNLOADED and ALREADY_IN_CACHE share this path and get the same null and empty guards as
      // the other URI-based branches.
      if (from != null) {
        if (from.length() > 0) {
          if (from.equals(episode.getCurrentFile())) {
            // update any status labels/menu items

            if (episode.downloadProgress == null) {
              // The bar is looked up only if it has not been found yet, and it may be absent from
              // the layout, so hiding it is null-guarded.
              episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }
            if (episode.downloadProgress != null) {
              episode.downloadProgress.setVisibility(View.GONE);
            }

            episode.updateMenuItems();

            // AUTOPLAY defaults to false, so a broadcast without the flag only marks the track
            // DOWNLOADED.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

            if (autoplay) {
              Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                  episode.getApplicationContext(), AudioService.class);

              episode.setStatusText(CacheStatus.PLAYING);

              if ((from != null) && (episode.audioCache != null) && (episode.playlist != null)) {
                // A bound audio service supplies its current position, and setStatusAt stores the
                // status together with it. Position -1 means no service is bound, and the status
                // is then set without a position.
                int position = -1;

                if (episode.audioService != null)
                  position = episode.audioService.getPosition();

                if (position != -1)
                  episode.audioCache.setStatusAt(from, position, CacheStatus.PLAYING);
                else
                  episode.audioCache.setStatus(from, CacheStatus.PLAYING);
              }

              // The play intent carries the track index shown on screen and player type 2, the
              // same values playTrack sends.
              playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrackIndex);

              playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
              episode.startAudioService(playIntent);
            } else {
              episode.setStatusText(CacheStatus.DOWNLOADED);

              if ((from != null) && (episode.audioCache != null) && (episode.playlist != null)) {
                int position = -1;

                if (episode.audioService != null)
                  position = episode.audioService.getPosition();

                if (position != -1) {
                  episode.audioCache.setStatusAt(from, position, CacheStatus.DOWNLOADED);
                } else {
                  episode.audioCache.setStatus(from, CacheStatus.DOWNLOADED);
                }
              }
            }
          }
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          episode.setStatusMessage(context.getString(R.string.status_deleted));

          if (episode.handler != null) {
            // The deleted message is set first. StatusClearer2 is then posted with this receiver
            // to run 4500 ms later on the activity's handler.
            episode.handler.postDelayed(new StatusClearer2(this), 4500);
          }

          Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          episode.setStatusText(CacheStatus.CANCELLED);

          episode.updateMenuItems();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
      String currentUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");

      if ((currentUrl != null) && (currentUrl.length() > 0)) {
        if (currentUrl.equals(episode.getCurrentFile())) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
          // A non-empty ERROR_MESSAGE is shown through the error_message format string; otherwise
          // the generic ERROR status label is used.
          if ((errorMessage != null) && (errorMessage.length() > 0)) {
            episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
          } else {
            episode.setStatusText(CacheStatus.ERROR);
          }

          // update any status labels/menu items
          episode.updateMenuItems();
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // STATUS_CHANGE names its file in the FILE extra rather than FROM_URI.
      String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");

      if ((filename != null) && (filename.length() > 0)) {
        if (filename.equals(episode.getCurrentFile())) {
          String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");

          if (statusName != null) {
            // STATUS must be the exact name of a CacheStatus constant; Enum.valueOf throws
            // IllegalArgumentException for any other text.
            CacheStatus status = CacheStatus.valueOf(statusName);

            episode.setStatusText(status);

            // update any status labels/menu items
            episode.updateMenuItems();
          }
        }
      }
    }
  }
}
