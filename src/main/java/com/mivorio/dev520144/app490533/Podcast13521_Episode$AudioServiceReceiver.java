/*
 * Keeps the episode screen in step with the audio service's broadcasts: play state, playback
 * position, track changes and errors. A state change drives the play and pause buttons and the
 * status only when all of these hold: player type 2, a loaded playlist whose current index is the
 * shown track, and a broadcast item that is the same as the playlist's current item. In any other
 * case the screen is reset to a stopped look. Position updates move the seek bar and also store
 * the position in the cache service, where restoreProgress later reads it.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13521_Episode$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Activity that receives all updates; it is set once in the constructor.
   */
  final Podcast13521_Episode episode;
  
  public Podcast13521_Episode$AudioServiceReceiver(Podcast13521_Episode episode) {
    super();
    this.episode = episode;
  }
  
  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
      String state = intent.getStringExtra(
          "com.mivorio.dev520144.app490533.extra.STATE");

      int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
      AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");

      // Only update the play / pause state for tracks in a playlist
      boolean isPlaylistItem = playerType == 2 &&
                               episode.playlist != null &&
                               audioItem != null &&
                               episode.playlist.getCurrentIndex() == episode.currentTrack &&
                               audioItem.isSameAs(episode.playlist.getCurrentItem());

      if (isPlaylistItem) {
        // The STATE extra must hold a PlaybackState constant name for valueOf to map it.
        PlaybackState playbackState = PlaybackState.valueOf(state);

        Podcast13521_Episode.onPlaybackStateChanged(episode, playbackState);

        if (playbackState ==  PlaybackState.Playing) {
          // The go-to-track menu item is checked again on Playing, because the service's current
          // index may now differ from the shown track.
          episode.updateGotoMenu();
        }
      } else {
        // The bar returns to 0:00 with the play button showing, and the ticker stops.
        episode.resetProgress();
        Podcast13521_Episode.showPlayButton(episode);
        episode.stopProgressTicker();
      }
    } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");

      // isCurrentFile rejects null and empty URIs, so position broadcasts for other items are
      // ignored.
      if (episode.isCurrentFile(uri)) {
        int currentPosition = intent.getIntExtra(
            "com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);

        if (episode.getSeekBar() != null) {
          // The position is in milliseconds, matching the seek bar max that showTrack derives from
          // the duration times 1000.
          episode.seekBar.setProgress(currentPosition);

          episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
        }

        if (episode.cacheService != null) {
          episode.cacheService.setProgress(uri, currentPosition);
        }
      }
    } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      // do nothing
    } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
      int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);

      // Only a real change of track reloads the screen through showTrack; a repeated index is
      // ignored.
      if (trackIndex != episode.currentTrack) {
        Podcast13521_Episode.changeTrack(episode, trackIndex);
      }
    } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
      // Errors are shown only while the audio service is bound.
      if (episode.audioService != null) {
        Podcast13521_Episode.showStatus(episode, CacheStatus.ERROR);
      }
    }
  }
}
