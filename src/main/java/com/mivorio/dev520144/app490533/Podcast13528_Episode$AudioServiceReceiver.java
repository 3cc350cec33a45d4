/*
 * Copies the audio service's broadcasts onto the episode screen. A state change applies only when
 * it is for player type 2 and for the track this screen shows. It then updates the play/pause
 * buttons, seek bar, blinking and status label, and any other state broadcast resets those
 * controls. Position broadcasts move the seek bar and store the position in the cache, track
 * changes switch the shown track, and errors set the error label while a service is bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13528_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13528_Episode episode;

    public Podcast13528_Episode$AudioServiceReceiver(Podcast13528_Episode s) {
        episode = s;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
	        final String result = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
	        final int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
	        final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
	        // Every condition must hold: player type 2, a playlist, an item in the broadcast, the
	        // playlist's current index equal to the shown track, and that item the same as the
	        // playlist's current one. Anything else goes to the reset branch below.
	        if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && currentItem.isSameAs(episode.playlist.getCurrentItem())) {
	        	// valueOf throws when STATE is missing or names no PlaybackState constant.
	        	final PlaybackState state = PlaybackState.valueOf(result);
			    episode.updatePlayPauseButtons(state == PlaybackState.Playing);

				if (state == PlaybackState.Playing) {
			        episode.updateSeekBar();
			        episode.stopBlinking();
			        // resolveStatus prefers the cache's own status, for example DOWNLOADED, and
			        // uses PLAYING only when the cache reports NONE or is not bound.
			        episode.setStatusLabel(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
	        	} else if (state == PlaybackState.Paused) {
					episode.startBlinking();
			        episode.setStatusLabel(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
	        		episode.resetProgress();
					episode.stopBlinking();
					episode.setStatusLabel(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					episode.stopBlinking();
					if (episode.playlist != null) {
						final AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
						// The buffering message is shown only for remote items the cache does not
						// hold; local or cached items prepare without it.
						if (item != null && item.isRemote() && (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))) {
							episode.setStatusMessage(episode.getString(R.string.buffering));
						}
					}
				}
				if (PlaybackState.valueOf(result) == PlaybackState.Playing) {
                    episode.updateGotoMenu();
        		}
	        } else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
	        	episode.stopBlinking();
	        }
        } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
	        final String from = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			// isCurrentFile rejects null and empty names, so a position broadcast without FILE
			// changes nothing.
			if (episode.isCurrentFile(from)) {
				final int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
	    			episode.seekBar.setProgress(position);
	        		episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
	    		}

	    		if (episode.audioCache != null) {
	        		episode.audioCache.setProgress(from, position);
	    		}
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// The episode screen shows no now-playing text.
        } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
        	final int index = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
        	// TRACK_INDEX defaults to -1 when absent, and a track is shown again only when the
        	// index differs from the one already displayed.
        	if (index != episode.currentTrackIndex) {
        		episode.showTrack(index);
        	}
        } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
            	episode.setStatusLabel(CacheStatus.ERROR);
		    }
		}
	}
}
