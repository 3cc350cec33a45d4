/*
 * Turns the player's STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR broadcasts into
 * changes to the episode screen's buttons, seek bar, time text and status. A state is applied only
 * when the broadcast carries player type 2, the same type playItem sends, and the player's item is
 * the displayed track. Any other state just shows the play button. Each position update is also
 * written to the cache, so the screen can later show where the episode was left.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the player's broadcasts on to the episode screen.
 */
public class Podcast13514_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13514_Episode episode;

    public Podcast13514_Episode$AudioServiceReceiver(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
            // A missing extra gives 0, which fails the type check below.
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
            // The state is mirrored only for the displayed track; any other one leaves the controls
            // stopped.
            if (playerType == 2 && episode.playlist != null && episode.playlist.getCurrentIndex() == episode.currentTrack
                    && currentItem != null && currentItem.isSameAs(episode.playlist.getCurrentItem())) {
                // For Playing, updateSeekBar also restarts the one-second ticker, and
                // resolveStatus shows the cache's own status unless that is NONE or DOWNLOADED, in
                // which case it shows PLAYING.
                PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE"));
                episode.updatePlayButtons(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    episode.updateSeekBar();
                    episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    episode.showStatus(CacheStatus.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    // Stopped puts the bar and time text back to 0:00 on screen; the position
                    // saved in the cache is not changed here.
                    episode.resetProgress();
                    episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
                } else if (state == PlaybackState.Preparing && currentItem.isRemote()
                        && (episode.audioCacheService == null || !episode.audioCacheService.isCached(currentItem.getUri()))) {
                    // Buffering is shown only for a remote item that is not in the cache and so
                    // still comes over the network.
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
                episode.invalidateOptionsMenu();
            } else {
                episode.updatePlayButtons(false);
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            // Positions for files other than the displayed one are dropped.
            if (episode.isCurrentFile(filename)) {
                int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                // The position is in milliseconds, the seek bar's unit, so it goes in unscaled.
                episode.getSeekBar().setProgress(position);
                episode.setCurrentTime(TimeFormatter.formatMillis(position));
                if (episode.audioCacheService != null) {
                    // Storing each position lets updateProgress show it again when the episode is
                    // reopened, and lets playItem seek there.
                    episode.audioCacheService.setProgress(filename, position);
                }
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            // The screen follows the player to its next track.
            int track = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
            // A broadcast for the track already shown changes nothing.
            if (track != episode.currentTrack) {
                episode.showTrack(track);
            }
        } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                // A non-empty message is shown exactly as sent, not wrapped the way the cache
                // receiver wraps its errors.
                episode.setStatusText(errorMessage);
            } else {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
