/*
 * Relays audio-service broadcasts about playback state, position, track changes and errors to the
 * episode screen. onReceive dispatches on the action. STATE_CHANGED is applied only when the
 * broadcast describes the track that is shown; otherwise the screen is put back into its idle
 * state. POSITION_CHANGED moves the seek bar and stores the position in the cache for the current
 * file.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13520_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose fields and methods each branch calls into directly.
     */
    final Podcast13520_Episode episode;

    public Podcast13520_Episode$AudioServiceReceiver(Podcast13520_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");

            // The broadcast counts as being about the shown track only when player type is 2, a
            // playlist exists, an item is attached, the playlist's current index equals
            // currentTrack and that item isSameAs the playlist's current item. Any other
            // combination takes the reset branch.
            boolean specifiesCurrentTrack = (playerType == 2 && episode.playlist != null) &&
                                            (currentItem != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) &&
                                            (currentItem.isSameAs(episode.playlist.getCurrentItem()));

            if (specifiesCurrentTrack)
            {
                // The STATE string is converted by name with valueOf, so it must be the exact name
                // of a PlaybackState constant.
                PlaybackState playbackState = PlaybackState.valueOf(state);

                episode.onPlaybackStateChanged(playbackState);

                // Only a Playing state rechecks the goto-current-track item, through
                // updateGotoMenu.
                if (playbackState == PlaybackState.Playing)
                {
                    episode.updateGotoMenu();
                }
            }
            else
            {
                // Another player or track leaves this screen idle: the seek bar goes to 0 with
                // time 0:00, the play button shows and the ticker is stopped.
                episode.resetSeekBar();
                episode.setPlayButtonsVisible(false);
                episode.stopTicker();
            }
        }
        else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action))
        {
            String currentFile = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            // isCurrentTrack rejects null or empty names, so a position update without a file is
            // ignored.
            if (episode.isCurrentTrack(currentFile))
            {
                // A missing position defaults to 0, which moves the bar to the start.
                int pos = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);

                // Update progress bar and time text
                if (episode.getSeekBar() != null)
                {
                    // getSeekBar fills the seekBar field on demand, so the field is non-null
                    // inside this block.
                    episode.seekBar.setProgress(pos);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(pos));
                }

                // Update cached position
                if (episode.audioCache != null)
                    episode.audioCache.setProgress(currentFile, pos);
            }
        }
        else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // Ignored
        }
        else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action))
        {
            // A missing extra gives -1. The track is reloaded only when the reported index differs
            // from the one shown.
            int newTrackId = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
            if (newTrackId != episode.currentTrack)
                episode.loadTrack(newTrackId);
        }
        else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action))
        {
            // Errors reach the status line only while the audio service is bound.
            if (episode.audioService != null)
                episode.showStatus(CacheStatus.ERROR);
        }
    }
}
