/*
 * Turns the audio service's playback broadcasts into updates of the episode screen: play and pause
 * buttons, seek bar, elapsed time, progress ticker and status text. STATE_CHANGED is applied only
 * when the player type is 2 and the playlist's current index and item match the episode's
 * displayed track; otherwise the controls fall back to a stopped look. POSITION_CHANGED moves the
 * seek bar and stores the position in the cache service. TRACK_CHANGED switches the shown track,
 * and ERROR shows an error status while the audio service is bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13515_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13515_Episode episode;

    public Podcast13515_Episode$AudioServiceReceiver(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
            String newState = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
            // The player type defaults to 0, so a broadcast without this extra never passes the
            // check below.
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
            // All five conditions must hold. For example, if the service is on track 3 while the
            // screen shows track 5, getCurrentIndex() returns 3, which is not currentTrack 5, so
            // the else branch resets the controls instead.
            boolean enabled = playerType == 2 &&
                    this.episode.playlist != null &&
                    currentItem != null &&
                    this.episode.playlist.getCurrentIndex() == this.episode.currentTrack &&
                    currentItem.isSameAs(this.episode.playlist.getCurrentItem());
            if (enabled) {
                // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws NullPointerException for null and IllegalArgumentException for any other
                // name.
                PlaybackState playback = PlaybackState.valueOf(newState);
                this.episode.updatePlayButtons(playback == PlaybackState.Playing);
                if (playback == PlaybackState.Playing) {
                    this.episode.updateSeekBar();
                    this.episode.resumeTicker();
                    // resolveStatus prefers the cache service's stored status for the file, so a
                    // downloaded file keeps that label; PLAYING is used only when the stored
                    // status is NONE or the cache service is unbound.
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheStatus.PLAYING));
                } else if (playback == PlaybackState.Paused) {
                    this.episode.pauseTicker();
                    this.episode.showStatus(CacheStatus.PAUSED);
                } else if (playback == PlaybackState.Stopped) {
                    this.episode.resetProgress();
                    this.episode.resumeTicker();
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheStatus.STOPPED));
                } else if (playback == PlaybackState.Preparing) {
                    this.episode.resumeTicker();
                    if (this.episode.playlist != null) {
                        AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrack);
                        if (audioItem != null) {
                            // Buffering text appears only for remote items that are not cached; an
                            // unbound cache service counts as not cached.
                            if (audioItem.isRemote() && (this.episode.audioCacheService == null || !this.episode.audioCacheService.isCached(audioItem.getUri()))) {
                                // Show buffering status
                                this.episode.setStatusText(this.episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The goto-current-track menu item is refreshed only once playback has actually
                // started.
                if (PlaybackState.valueOf(newState) == PlaybackState.Playing) {
                    this.episode.updateGotoItem();
                }
            } else {
                // Broadcasts about another track or player zero the seek bar and time, show the
                // play button and resume the ticker.
                this.episode.resetProgress();
                this.episode.updatePlayButtons(false);
                this.episode.resumeTicker();
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            // isCurrentFile rejects null and empty names, so position updates without a FILE extra
            // are dropped.
            if (this.episode.isCurrentFile(filename)) {
                int current = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                // The elapsed-time text is updated only together with the seek bar, so both stay
                // blank if the layout has no seek bar.
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(current);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(current));
                }
                if (this.episode.audioCacheService != null) {
                    // Storing the position lets updateProgress and updateSeekBar restore it later,
                    // when this track is shown but not active.
                    this.episode.audioCacheService.setProgress(filename, current);
                }
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Ignore now playing text change
        } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            int track = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
            // Skipping the already-shown index avoids rebuilding every view of the screen for a
            // broadcast that changes nothing.
            if (track != this.episode.currentTrack) {
                this.episode.showTrack(track);
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
            // The error status is shown only while bound to the audio service.
            if (this.episode.audioService != null) {
                this.episode.showStatus(CacheStatus.ERROR);
            }
        }
    }

}
