/*
 * Applies audio-service broadcasts to the episode screen: play and pause buttons, seek bar,
 * spinner, status text and the go-to-track menu item. A state change only counts when it comes
 * from player type 2 and concerns the track this screen shows; any other state change puts the
 * screen into its not-playing look. Position broadcasts also store the position in the audio
 * cache, where updateProgressFor and updateSeekBar read it back later.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13517_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast13517_Episode episode;
	
    public Podcast13517_Episode$AudioServiceReceiver(Podcast13517_Episode episode)
    {

    	super();
    	this.episode = episode;
    
    }
    
    @Override  
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
	    	String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
	    	int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			// The shown track must be the playlist's current one and the broadcast item must match
			// the playlist's current item; e.g. if the service plays track 4 while the screen
			// shows track 2, the else branch below resets the controls.
			if (playerType == 2
					&& episode.playlist != null && item != null 
					&& episode.playlist.getCurrentIndex() == episode.trackIndex 
					&& item.isSameAs(episode.playlist.getCurrentItem())) {
	    		// state must be the exact name of a PlaybackState constant.
	    		PlaybackState playbackState = PlaybackState.valueOf(state);
	    		episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					episode.updateSeekBar();
					episode.stopSpinner();
					// A recorded cache status such as DOWNLOADED is shown instead of the plain
					// PLAYING label.
					episode.updateStatusText(episode.stateOrDefault(episode.getCurrentFile(), CacheStatus.PLAYING));
				} else if (playbackState == PlaybackState.Paused) {
					episode.startSpinner();
					episode.updateStatusText(CacheStatus.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopSpinner();
					episode.updateStatusText(episode.stateOrDefault(episode.getCurrentFile(), CacheStatus.STOPPED));
				} else if (playbackState == PlaybackState.Preparing) {
					episode.stopSpinner();
					if (episode.playlist != null) {
						// Buffering is shown only for remote items that are not cached yet; local
						// or cached items leave the status text unchanged.
						AudioItem preparingItem = episode.playlist.getItem(episode.trackIndex);
						if (preparingItem != null && preparingItem.isRemote() 
								&& (episode.audioCache == null || !episode.audioCache.isCached(preparingItem.getUri()))) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}	    	
		    	if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
		    		episode.updateGoToTrackItem();
		    	}
			}
			else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopSpinner();
			}
	    } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
	    	String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
	    	if (episode.isCurrentFile(file)) {
	    		// The position is in milliseconds, the unit that formatMillis and the seek bar
	    		// maximum set in showTrack both use.
	    		int progress = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
		    	if (episode.getSeekBar() != null) {
		    		episode.seekBar.setProgress(progress);
		    		episode.setCurrentTime(TimeFormatter.formatMillis(progress));
		    	}
		    	if (episode.audioCache != null) {
		    		episode.audioCache.setProgress(file, progress);
		    	}
	    	}
	    } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
	    	int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
	    	// A broadcast for the track already shown is ignored, so the screen is not rebuilt.
	    	if (trackIndex != episode.trackIndex) {
		    	episode.showTrack(trackIndex);
	    	}
	    } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
	    	// An error is shown only while the audio service is bound.
	    	if (episode.audioService != null) {
	    		episode.updateStatusText(CacheStatus.ERROR);
	    	}
	    }
    }
}
