/*
 * Keeps the episode screen in step with playback broadcasts from the audio service. A state change
 * is applied only when the service plays the shown track of this playlist with player type 2. Any
 * other state change resets the seek bar to zero, shows the play button and stops the progress
 * timer. Position updates move the seek bar and the saved cache position of the shown file. Track
 * changes switch the shown track, and service errors show the error status while a service is
 * bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13529_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13529_Episode activity;

    public Podcast13529_Episode$AudioServiceReceiver(Podcast13529_Episode episode) {
        activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            // getParcelableExtra returns null when the item extra is absent, which sends the
            // broadcast to the reset branch.
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
            // The state is applied only for player type 2, when the playlist's current index is
            // the shown track and the broadcast item matches the playlist's current item.
            if (playerType == 2 &&
                    activity.playlist != null &&
                    currentItem != null &&
                    activity.playlist.getCurrentIndex() == activity.currentTrackIndex &&
                    currentItem.isSameAs(activity.playlist.getCurrentItem())) {
                // valueOf throws if the state extra is null or is not the name of a PlaybackState
                // constant.
                Podcast13529_Episode.applyPlaybackState(activity, PlaybackState.valueOf(state));
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    // Once playback runs, the go-to-track menu item is refreshed against the
                    // playlist's current index.
                    activity.updateGotoItem();
                }
            } else {
                activity.resetProgress();
                Podcast13529_Episode.showPlayButton(activity);
                activity.stopProgressTimer();
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without the file extra
            // changes nothing.
            if (activity.isCurrentFile(filename)) {
                int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                // The position is in milliseconds, the same unit as the seek bar's maximum set by
                // showTrack and updateProgress.
                if (activity.getSeekBar() != null) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if (activity.audioCache != null) {
                    // The position saved here is what restoreSeekPosition and updateProgress show
                    // when the track is displayed without active playback.
                    activity.audioCache.setProgress(filename, position);
                }
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now playing text is not shown on this screen
        } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
            // Skips redrawing when the service's new track is already the one shown. A missing
            // extra arrives as -1.
            if (trackIndex != activity.currentTrackIndex) {
                Podcast13529_Episode.showTrackFor(activity, trackIndex);
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the screen holds a bound audio service.
            if (activity.audioService != null) {
                Podcast13529_Episode.showStatusFor(activity, CacheStatus.ERROR);
            }
        }
    }
}
