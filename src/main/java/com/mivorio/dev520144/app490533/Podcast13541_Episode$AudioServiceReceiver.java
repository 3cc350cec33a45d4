/*
 * Turns playback broadcasts from AudioService into updates on the episode screen. A state change
 * is applied in full only when it concerns the shown track of this playlist at player type 2. Any
 * other state change resets the controls to idle. Position events move the seek bar and store the
 * position in the cache. A track change redraws the screen through showTrack, and an error shows
 * the ERROR status while the service is bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13541_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13541_Episode activity;
	public Podcast13541_Episode$AudioServiceReceiver(Podcast13541_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String newState = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			// The state is applied only when the player type is 2, a playlist is loaded, and the
			// service's item is the playlist's current item at the shown trackIndex. In every
			// other case the progress is reset, the play button is shown and blinking stops.
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			
			// Check whether this is a Podcast track item playing.
			if (playerType == 2 &&
					activity.playlist != null &&
					currentItem != null) {
				int currentPlaylistTrackIndex = activity.playlist.getCurrentIndex();
				AudioItem currentPlaylistItem = activity.playlist.getCurrentItem();
				if (currentPlaylistTrackIndex == activity.trackIndex &&
						currentItem.isSameAs(currentPlaylistItem)) {
					// newState must be a PlaybackState constant name; a null or unknown string
					// makes valueOf throw.
					PlaybackState newPlaybackState = PlaybackState.valueOf(newState);
		            activity.updatePlayPauseButtons(newPlaybackState == PlaybackState.Playing);
		            // Playing and Stopped defer to the cache's own status when it has one, so a
		            // downloaded file can show DOWNLOADED instead of PLAYING. Paused starts the
		            // time display blinking.
		            if (newPlaybackState == PlaybackState.Playing) {
						activity.updateSeekBar();
						activity.stopBlink();
						activity.showStatus(activity.resolveStatus(activity.getCurrentUri(), CacheStatus.PLAYING));
		            }
		            else if (newPlaybackState == PlaybackState.Paused) {
		    			activity.startBlink();
		    			activity.showStatus(CacheStatus.PAUSED);
		    		}
		    		else if (newPlaybackState == PlaybackState.Stopped) {
						activity.resetProgress();
						activity.stopBlink();
						activity.showStatus(activity.resolveStatus(activity.getCurrentUri(), CacheStatus.STOPPED));
		    		}
		    		else if (newPlaybackState == PlaybackState.Preparing) {
						activity.stopBlink();
						if (activity.playlist != null) {
							AudioItem item = activity.playlist.getItem(activity.trackIndex);
							// Buffering text appears only for a remote item that is not yet
							// cached, or when no cache is bound to ask.
							if (item != null && 
									item.isRemote() &&
									(activity.audioCache == null || !activity.audioCache.isCached(item.getUri()))) {
								activity.setStatusText(activity.getString(R.string.buffering));
							}
						}
		    		}
		            
		            if (PlaybackState.valueOf(newState) == PlaybackState.Playing) {
		            	activity.updateGotoItem();
		            }
		            
				}
				else {
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlink();
				}
			}
			else {
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.stopBlink();
			}
		}
		else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			// Positions are matched by URI alone, without the player-type check used for state
			// changes. The position, in milliseconds, is also written to the cache so it is kept
			// after leaving the screen.
			if (activity.isPlayingFile(fileName)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
							
				// Update the progress bar if it exists.
				if (activity.getSeekBar() != null) {
					activity.seekBar.setProgress(seekPosition);
                	activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}

				// Update the cache if it exists.
				if (activity.audioCache != null) {
					activity.audioCache.setProgress(fileName, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Do nothing.
		}
		else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			int currentTrackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			// A missing extra gives -1. Any index other than the shown one goes to showTrack,
			// which redraws the screen and sets trackIndex if the playlist has that item.
			if (currentTrackIndex != activity.trackIndex) {
				activity.showTrack(currentTrackIndex);
			}
		}
		else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			if (activity.audioService != null) {
				activity.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
