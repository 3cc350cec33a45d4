/*
 * Turns audio service broadcasts into updates of one episode screen: the play and pause buttons,
 * the seek bar, the elapsed-time text, the status text and the go-to-track item. A STATE_CHANGED
 * event is applied only when it comes from player type 2, the screen has a playlist, and the
 * playlist's current index and item match the track the screen shows. Otherwise the screen is
 * reset to a not-playing look. The per-state steps repeat the ones at the end of the screen's
 * showTrack.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13535_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13535_Episode episode;

    public Podcast13535_Episode$AudioServiceReceiver (Podcast13535_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
            // Any one clause marks the event as foreign. The null test on playlist comes before
            // its index and item are read. Example: the screen shows track 3 while the playlist's
            // current index is 5, so the seek bar resets and the play button is shown.
            if (playerType != 2 ||
                    episode.playlist == null ||
                    currentItem == null ||
                    episode.playlist.getCurrentIndex() != episode.currentTrackIndex ||
                    !currentItem.isSameAs(episode.playlist.getCurrentItem())) {
                // different player or different playlist or different track
                episode.resetSeekBar();
                episode.setPlayPauseButtons(false);
                episode.stopTimer();
            } else {
                // Reached only for a matching event; the STATE extra is a PlaybackState constant
                // name.
                PlaybackState state = PlaybackState.valueOf(stateString);
                episode.setPlayPauseButtons(state == PlaybackState.Playing);

                if (state == PlaybackState.Playing) {
                    episode.updateSeekBar();
                    episode.stopTimer();
                    // resolveStatus prefers the cache's own status for the file, for example
                    // DOWNLOADED, and falls back to PLAYING only when the cache is unbound or
                    // reports NONE.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    // The ticker runs only while paused. The other states stop it, and stopTimer
                    // then makes the current-time text visible again.
                    episode.startTimer();
                    episode.setStatus(CacheStatus.PAUSED);

                } else if (state == PlaybackState.Stopped) {
                    episode.resetSeekBar();
                    episode.stopTimer();
                    episode.setStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    episode.stopTimer();

                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                        // Buffering text appears only for a remote item that the cache does not
                        // hold; a cached remote item gets no buffering text.
                        if (item != null && item.isRemote()) {
                            if (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))
                                episode.showStatus(episode.getString(R.string.buffering));
                        }
                    }
                }

                // The go-to-track item is refreshed only when the new state is Playing.
                if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                    episode.refreshGotoItem();
                }
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
            String playingFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            // isCurrentFile rejects null or empty names, so a position event without a FILE extra
            // is ignored.
            if (episode.isCurrentFile(playingFile)) {
                // The position goes to both the seek bar and the cache, so restoreProgress and
                // updateSeekBar can read it back as the resume point later.
                int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                // getSeekBar looks the bar up and stores it in the field, which is why the next
                // line uses the field directly.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
                if (episode.audioCache != null)
                    episode.audioCache.setProgress(playingFile, seekPosition);
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // ignored
        } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            // show the new track if it has changed
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
            // Only a changed index redraws the track. showTrack updates currentTrackIndex itself
            // and returns early if the playlist has no item at the new index.
            if (newTrackIndex != episode.currentTrackIndex) {
                episode.showTrack(newTrackIndex);
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the screen is bound to the audio service.
            if (episode.audioService != null) {
                episode.setStatus(CacheStatus.ERROR);
            }
        }
    }
}
