/*
 * Passes audio-service broadcasts on to the episode screen. STATE_CHANGED applies the player state
 * to the buttons, seek bar and status only when the event is about this screen's playlist and
 * track; otherwise it resets them to idle. POSITION_CHANGED moves the seek bar for the current
 * file and records the position in the cache. TRACK_CHANGED loads the new track, and ERROR shows
 * an error status while the service is bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13537_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13537_Episode activity;

    public Podcast13537_Episode$AudioServiceReceiver(Podcast13537_Episode episode) {
        super();
        this.activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
            if (!"com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                if (!"com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    if (!"com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                        if (("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) && (this.activity.audioService != null)) {
                            Podcast13537_Episode.displayStatus(this.activity, CacheStatus.ERROR);
                        }
                    } else {
                        // -1 is the default when the extra is absent. Matching the shown index
                        // skips a reload, and loadTrack ignores an index with no playlist item.
                        int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
                        if (trackIndex != this.activity.currentTrackIndex) {
                            Podcast13537_Episode.showTrack(this.activity, trackIndex);
                        }
                    }
                }
            } else {
                String fileUrl = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
                if (this.activity.isCurrentFile(fileUrl)) {
                    // The position is in milliseconds, which matches the seek bar max that
                    // loadTrack and updateSeekBar set and TimeFormatter.formatMillis.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    if (this.activity.getSeekBar() != null) {
                        // getSeekBar() has just filled the seekBar field, so the direct field
                        // access is non-null here.
                        this.activity.seekBar.setProgress(seekPosition);
                        this.activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    }
                    if (this.activity.audioCache != null) {
                        this.activity.audioCache.setProgress(fileUrl, seekPosition);
                    }
                }
            }
        } else {
            String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = ((AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM"));
            // The state applies only when it comes from player type 2, a playlist and an item are
            // present, the playlist's current index is the track on screen, and the broadcast item
            // matches the playlist's current item. If any test fails, the screen is shown as not
            // playing.
            if ((playerType != 2) || ((this.activity.playlist == null) || ((currentItem == null) || ((this.activity.playlist.getCurrentIndex() != this.activity.currentTrackIndex) || (!currentItem.isSameAs(this.activity.playlist.getCurrentItem())))))) {
                this.activity.resetSeekBar();
                Podcast13537_Episode.showPlayButton(this.activity);
                this.activity.stopTimer();
            } else {
                // valueOf throws when the STATE extra is missing or is not a PlaybackState
                // constant.
                Podcast13537_Episode.applyPlaybackState(this.activity, PlaybackState.valueOf(stateName));
                if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
                    this.activity.updateGotoItem();
                }
            }
        }
    }
}
