/*
 * Keeps the episode screen's play and pause buttons, seek bar, time text and status label in step
 * with broadcasts from the audio service. A state change is applied only when it comes from player
 * type 2 and describes the track this screen shows. Any other state change resets the progress
 * display. Position updates are also written to the audio cache, where restorePosition and
 * updateProgressDisplay read them back. A track change moves the screen to the new index.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events from player service
 */
public class Podcast13526_Episode$AudioServiceReceiver extends BroadcastReceiver {

  final Podcast13526_Episode episode;

  public Podcast13526_Episode$AudioServiceReceiver(Podcast13526_Episode episode) {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // called for each event broadcast by the audio service
    String action = intent.getAction();

    if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
      String status = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");

      // All conditions must hold. The broadcast comes from player type 2, a playlist and an item
      // are present, the playlist's current index equals the shown index, and the broadcast item
      // matches that playlist item.
      if ((playerType == 2) && (episode.playlist != null) && (currentItem != null)
          && (episode.playlist.getCurrentIndex() == episode.currentTrackIndex)
          && (currentItem.isSameAs(episode.playlist.getCurrentItem()))) {
        // STATE must name a PlaybackState constant exactly; valueOf throws otherwise, including
        // when the extra is null.
        PlaybackState state = PlaybackState.valueOf(status);
        boolean isPlaying = state == PlaybackState.Playing;

        episode.updatePlayPauseButtons(isPlaying);

        if (state == PlaybackState.Playing) {
          episode.updateProgressDisplay();
          episode.resumeProgressTimer();

          // resolveStatus keeps a recorded cache status such as DOWNLOADED or STREAMING and falls
          // back to PLAYING only when the cache reports NONE or is unbound.
          CacheStatus cacheStatus = episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING);

          episode.setStatusText(cacheStatus);
        } else if (state == PlaybackState.Paused) {
          episode.pauseProgressTimer();

          episode.setStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
          episode.resetProgress();
          episode.resumeProgressTimer();

          episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
          episode.resumeProgressTimer();

          if (episode.playlist != null) {
            AudioItem activeItem = episode.playlist.getItem(episode.currentTrackIndex);

            if (activeItem != null)
              if (activeItem.isDownloadable()) {
                boolean isCached = false;

                if (episode.audioCache != null)
                  isCached = episode.audioCache.isCached(activeItem.getUri());

                // The buffering message appears only for a downloadable item the cache does not
                // hold; cached and non-downloadable items keep the current label.
                if (!isCached)
                  episode.setStatusMessage(episode.getString(R.string.buffering));
              }
          }
        }

        if (state == PlaybackState.Playing)
          episode.updateGotoTrackItem();
      } else {
        // some other player status, reset our progress display
        episode.resetProgress();
        episode.updatePlayPauseButtons(false);
        episode.resumeProgressTimer();
      }
    } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
      String fileUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");

      // isCurrentFile rejects null and empty URIs, so a position broadcast without FILE is
      // ignored.
      if (episode.isCurrentFile(fileUrl)) {
        int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);

        if (episode.getSeekBar() != null) {
          episode.seekBar.setProgress(position);
          episode.setCurrentTime(TimeFormatter.formatMillis(position));
        }

        // The position is stored per URI in milliseconds, the same unit formatMillis displays.
        if (episode.audioCache != null)
          episode.audioCache.setProgress(fileUrl, position);
      }
    } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      // nothing to update
    } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
      int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);

      // A missing TRACK_INDEX arrives as -1 and is passed to showTrack unless the shown index is
      // also -1. showTrack returns early when the playlist has no item at that index.
      if (trackIndex != episode.currentTrackIndex)
        episode.showTrack(trackIndex);
    } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
      // The error label is set only while the audio service is bound.
      if (episode.audioService != null)
        episode.setStatusText(CacheStatus.ERROR);
    }
  }
}
