/*
 * Refreshes the episode screen when the audio cache service broadcasts a change. Each branch first
 * checks that the broadcast concerns the episode's shown item. It compares the FROM_URI or FILE
 * extra with getCurrentUri(), or compares a file name with the podcast's cache file. It then
 * updates the status text, the shared download progress bar and the download menu through the
 * episode's package-visible fields and static helpers. A download that finishes, or an item that
 * is already cached, starts playback at once when the broadcast carries a true AUTOPLAY extra.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13521_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose fields and helpers every branch reads and writes directly; it is given once, at
   * construction.
   */
  final Podcast13521_Episode episode;
  
  public Podcast13521_Episode$AudioCacheServiceReceiver(Podcast13521_Episode episode) {
    super();
    this.episode = episode;
  }
  
  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // LOADED carries a cache file name rather than a URI, so the menu is refreshed only for this
    // podcast's own cache file, the same name onStop saves to.
    if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FILENAME");

      if (filename != null && filename.equals("Podcast13521_cache.dat")) {
        episode.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      // The length check keeps an empty URI from counting as a match, because getCurrentUri()
      // returns "" while no track is shown.
      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        episode.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        // The bar is looked up on first use and kept in the activity; a layout without
        // download_progress just skips the hiding step.
        if (episode.downloadProgress == null) {
          episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }

        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }

        episode.updateDownloadMenu();

        // AUTOPLAY defaults to false, so a broadcast without it only marks the item as DOWNLOADED.
        boolean playAfterDownload = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

        if (playAfterDownload) {
          Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
              episode.getApplicationContext(), AudioService.class);

          Podcast13521_Episode.showStatus(episode, CacheStatus.PLAYING);

          // When the audio service is bound, its getPosition() value goes to setStatusAt. An
          // unbound service gives -1, which makes the status fall back to setStatus for the URI
          // alone.
          if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
            int position = episode.audioService != null ? episode.audioService.getPosition() : -1;

            if (position != -1) {
              episode.cacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
            } else {
              episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
            }
          }

          // The play intent names the episode's shown track; launchPlayback starts the audio
          // service and binds to it if it is not bound yet.
          playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.currentTrack);
          playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

          Podcast13521_Episode.launchPlayback(episode, playIntent);
        } else {
          Podcast13521_Episode.showStatus(episode, CacheStatus.DOWNLOADED);

          if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
            int position = episode.audioService != null ? episode.audioService.getPosition() : -1;

            if (position != -1) {
              episode.cacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
            } else {
              episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
            }
          }
        }
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        // The deleted label shows at once, and a DeleteResetTask is posted on the activity's
        // handler to run 4500 ms later.
        episode.setStatusText(context.getString(R.string.status_deleted));

        if (episode.handler != null) {
          episode.handler.postDelayed(new DeleteResetTask(this), 4500);
        }

        Toast.makeText(episode,  context.getString(R.string.downloaded_file_deleted),
            Toast.LENGTH_LONG).show();
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        Podcast13521_Episode.showStatus(episode, CacheStatus.CANCELLED);

        episode.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FROM_URI");

      if (fromUri != null && fromUri.length() > 0 &&
          fromUri.equals(episode.getCurrentUri())) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

        // A non-empty ERROR_MESSAGE is shown through the error_message format string; a missing or
        // empty one shows the generic ERROR label.
        if (errorMessage != null && errorMessage.length() > 0) {
          episode.setStatusText(context.getString(R.string.error_message, errorMessage));
        } else {
          Podcast13521_Episode.showStatus(episode, CacheStatus.ERROR);
        }

        episode.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      String filename = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.FILE");

      // STATUS_CHANGE names the item in the FILE extra instead of FROM_URI, and that value is
      // compared with the shown URI in the same way.
      if (filename != null && filename.length() > 0 && filename.equals(episode.getCurrentUri())) {
        String status = intent.getStringExtra(
            "com.mivorio.dev520144.app490533.extra.STATUS");

        if (status != null) {
          // The STATUS string must match a CacheStatus constant name exactly for valueOf to map
          // it.
          CacheStatus cacheStatus = CacheStatus.valueOf(status);

          Podcast13521_Episode.showStatus(episode, cacheStatus);

          episode.updateDownloadMenu();
        }
      }
    }
  }
}
