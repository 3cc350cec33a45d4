/*
 * Receives playback broadcasts from the audio service and mirrors them on the episode activity
 * given to the constructor. A state change is applied only when it comes from player type 2 and
 * the service's current item is the track shown on screen. In that case it switches the play/pause
 * buttons, the seek bar, the busy ticker and the status text. Any other state change resets the
 * progress display and shows the play button. Position updates move the seek bar and are also
 * stored in the cache service, and track changes make the activity show the new index.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13540_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast13540_Episode activity;

	public Podcast13540_Episode$AudioServiceReceiver(Podcast13540_Episode in_activity)
	{
		activity = in_activity;
	}
	
	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			// The state of the service has changed.
			String stateString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			// The service's current item must match the playlist's current item, and that index
			// must equal the one the activity displays. This keeps another screen's or another
			// track's state off this view.
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
			// If this is our player type
    		if (playerType == 2 &&
    				activity.playlist != null && 
    				currentItem != null &&
    				activity.playlist.getCurrentIndex() == activity.currentTrack &&
    				currentItem.isSameAs(activity.playlist.getCurrentItem())) {
				// The STATE extra holds a PlaybackState name, which valueOf converts back into the
				// enum value.
				PlaybackState state = PlaybackState
						.valueOf(stateString);
				activity.updatePlayButtons(state == PlaybackState.Playing);
		    	if (state == PlaybackState.Playing) {
		    		// We have just started playing. Update the seek bar.
		    		activity.updateSeekBar();    
		    		activity.stopTicker();
		    		// resolveStatus prefers whatever the cache service has stored for this URL.
		    		// PLAYING is used only when the cache reports NONE or is not bound.
		    		CacheStatus status = activity.resolveStatus(activity.getCurrentFileUrl(), CacheStatus.PLAYING);
		    		activity.setStatusText(status);
				} else if (state == PlaybackState.Paused) {
					// We've paused
					activity.startTicker();
					// While paused, the ticker runs to show activity even though the position is
					// not moving.
					activity.setStatusText(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					// Stopped.
					activity.resetProgress();
					activity.stopTicker();
					CacheStatus status = activity.resolveStatus(activity.getCurrentFileUrl(), CacheStatus.STOPPED);
					activity.setStatusText(status);
				} else if (state == PlaybackState.Preparing) {
					// Preparing.
					activity.stopTicker();
					// Are we streaming?
	        		if (activity.playlist != null) {
	            		// Buffering is shown only for a remote item that the cache does not hold.
	            		// Playing from the cache skips the buffering text.
	            		AudioItem currentTrack = activity.playlist.getItem(activity.currentTrack);
	            		if (currentTrack != null && currentTrack.isRemote()) {
	                		// Yes. Are we buffering or playing?
	                		if (activity.cacheService == null || !activity.cacheService.isCached(currentTrack.getUri())) {
	                			// Buffering.
	                			activity.setStatus(activity.getString(R.string.buffering));
	                		}
	            		}            		
	        		}        		
				}
				// updateGotoTrackItem runs after the status updates. It decides whether a "go to
				// current track" option is needed now that playback has begun.
				if (state == PlaybackState.Playing) {
		    		activity.updateGotoTrackItem();
		    	}
			} else {
	    		// We'll need to reset and disable.
	    		activity.resetProgress();
	    		// false shows the play button and points the buttons view's click listener back at
	    		// the play listener.
	    		activity.updatePlayButtons(false);
				activity.stopTicker();
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED"
				.equals(action)) {
			// The position in the current track has changed.
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			// isCurrentFile rejects null or empty URIs and URIs of tracks other than the displayed
			// one.
			if (activity.isCurrentFile(fromUri)) {
				int seekPos = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
	    		// getSeekBar() stores the view in activity.seekBar, so the field is non-null on
	    		// the next line. The position is in milliseconds; for example, 65000 is passed to
	    		// formatMillis.
	    		if (activity.getSeekBar() != null) {
	    			activity.seekBar.setProgress(seekPos); 
					activity.setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
	    		if (activity.cacheService != null) {
	    			// Storing the position lets updateProgressFor and updateSeekBar restore it
	    			// later when the service is not playing this track.
	    			activity.cacheService.setProgress(fromUri, seekPos);
	    		}
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// Nothing to update when the now playing text changes.
		} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED"
				.equals(action)) {
			// The current track in a playlist has changed.
			int trackIndex = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
			// Ignore if this is already the current track.
			if (trackIndex != activity.currentTrack) {
				// A missing extra gives -1, which still differs from a valid current track and is
				// passed on to showTrack.
				activity.showTrack(trackIndex);
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the activity is bound to the audio service.
			// After onStop clears audioService, errors are ignored.
			if (activity.audioService != null) {
				activity.setStatusText(CacheStatus.ERROR);
			}
		}
	}
	
}
