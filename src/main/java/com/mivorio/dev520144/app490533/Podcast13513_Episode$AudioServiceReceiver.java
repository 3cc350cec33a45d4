/*
 * Receives audio service broadcasts and reflects them in the episode activity. A state change is
 * applied only when it comes for player type 2 and names the activity's shown track; any other
 * state change resets the playback controls instead. Position changes move the seek bar and store
 * the position in the cache. A track change makes the activity draw the new index.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13513_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity updated by every branch. It registers this receiver in onStart and unregisters it
     * in onStop.
     */
    final Podcast13513_Episode activity;

    public Podcast13513_Episode$AudioServiceReceiver(Podcast13513_Episode activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
        AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
        // Compare the player type to make sure it is relevant to this activity then check that the state is on 
        // a valid current track
        if (playerType == 2 
          && activity.playlist != null && item != null 
          && activity.playlist.getCurrentIndex() == activity.currentTrack 
          && item.isSameAs(activity.playlist.getCurrentItem())) {
          // The STATE extra must hold an exact PlaybackState constant name, because valueOf throws
          // for a null or unknown name. It is only parsed after the player type and track checks
          // pass.
          PlaybackState playbackState = PlaybackState.valueOf(state);
          activity.updatePlaybackState(playbackState);
          if (playbackState == PlaybackState.Playing) {
            // When playback starts, the goto-current-track item is re-evaluated from the
            // playlist's current index and the shown track.
            activity.updateGotoItem();
          }
        } else {
          // The broadcast is for another player or another track. The seek bar drops to 0 and 0:00
          // is shown, play replaces pause, and the position spinner stops.
          activity.resetProgress();
          activity.setPlayPauseVisible(false);
          activity.stopProgressSpinner();
        }
      } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
        String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
        // Only show the progress when it belongs to the track shown in this activity
        if (activity.isCurrentFile(file)) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
          if (activity.getSeekBar() != null) {
            activity.seekBar.setProgress(seekPosition);
            activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
          }
          // Cache progress for this position
          if (activity.audioCache != null) {
            // Progress is stored per file URI, so opening the episode again restores this position
            // through restoreProgress.
            activity.audioCache.setProgress(file, seekPosition);
          }
        }
      } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // now playing text has changed
      } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
        int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
        // The track already shown is skipped, which spares a full redraw by playTrack for a
        // broadcast about the same index.
        if (trackIndex != activity.currentTrack) {
          activity.playTrack(trackIndex);
        }
      } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
        // Show the error state while a service is connected
        if (activity.audioService != null) {
          // An error only changes the status text while an audio service is bound to the activity.
          activity.showState(CacheStatus.ERROR);
        }
      }
    }
  }
