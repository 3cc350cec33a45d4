/*
 * Keeps the episode screen in step with broadcasts from the audio cache service. Each action is
 * matched to the track on screen, by file name for LOADED, by the FROM_URI extra compared with
 * getCurrentUri() for most others, and by the FILE extra for STATUS_CHANGE. A matching event
 * updates the status text, hides the download bar or refreshes menu visibility. A DOWNLOADED or
 * ALREADY_IN_CACHE event that carries AUTOPLAY also records the new status in the cache and starts
 * playback through AudioService. The receiver works directly on the activity's package-visible
 * fields rather than through an interface.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13541_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields (downloadProgress, audioCache, audioService, playlist, trackIndex,
	 * handler) this receiver reads and writes directly; it is fixed at construction.
	 */
	final Podcast13541_Episode activity;
	
	public Podcast13541_Episode$AudioCacheServiceReceiver(Podcast13541_Episode activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
	    	String path = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
	    	// Cache-load events are matched by file name rather than by URI, using the same name
	    	// the activity passes to saveCache in onStop.
	    	if (path !=  null && path.equals("Podcast13541_cache.dat")) {
	    		activity.updateMenuItems();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	// Each URI-based branch ignores null or empty URIs and any URI other than the shown
	    	// track's, so events for other episodes leave the screen as it is.
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
		   		activity.updateMenuItems();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
				// The download bar is looked up once and kept on the activity; it is hidden here
				// because the file is now in the cache.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(ProgressBar.GONE);
				}
				
		   		activity.updateMenuItems();
		   		
	    		// With autoplay set, playback starts as soon as the download finishes: PLAYING is
	    		// shown and recorded in the cache, then a PLAY intent carries the activity's
	    		// trackIndex and player type 2, the same type the service-state receiver accepts.
	    		if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
	            	Intent playIntent = new Intent(
	            			"com.mivorio.dev520144.app490533.audio.action.PLAY", 
	            			null, 
	            			activity.getApplicationContext(), 
	            			AudioService.class);
	            	activity.showStatus(CacheStatus.PLAYING);
		    		if (fromUri != null && activity.audioCache != null && activity.playlist != null) {
		    			// With no bound service the position is -1, so the status is stored
		    			// without a position; otherwise it is stored at the service's current
		    			// position.
		    			int seekTo = activity.audioService != null ?
		    				activity.audioService.getPosition() :
		    				-1;
			        	if (seekTo != -1) {
			        		activity.audioCache.setStatusAt(
			        				fromUri, 
			        				seekTo, 
			        				CacheStatus.PLAYING);
			        	}
			        	else {
			        		activity.audioCache.setStatus(
			        				fromUri, 
			        				CacheStatus.PLAYING);
			        	}
		    		}
			    	
	        		playIntent.putExtra(
	        				"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", 
	        				activity.trackIndex);
	            	playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	        		
	        		activity.startAudioService(playIntent);
	           	} 
	    		else {
	    			activity.showStatus(CacheStatus.DOWNLOADED);
		    		if (fromUri != null && activity.audioCache != null && activity.playlist != null) {
		    			int seekTo = activity.audioService != null ?
		    				activity.audioService.getPosition() :
		    				-1;
			        	if (seekTo != -1) {
			        		activity.audioCache.setStatusAt(
			        				fromUri, 
			        				seekTo, 
			        				CacheStatus.DOWNLOADED);
			        	}
			        	else {
			        		activity.audioCache.setStatus(
			        				fromUri, 
			        				CacheStatus.DOWNLOADED);
			        	}
		    		}
	    		}
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
	    		// ClearStatusTask2 is posted to run 4500 ms later, and only when the activity's
	    		// handler exists.
	    		activity.setStatusText(context.getString(R.string.status_deleted));
	    		if (activity.handler != null) {
	    			activity.handler.postDelayed(new ClearStatusTask2(this), 4500L);
	    		}
		   		
	       		Toast.makeText(
	       				activity, 
	       				context.getString(R.string.downloaded_file_deleted),
	       				Toast.LENGTH_LONG).show();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
	    		activity.showStatus(CacheStatus.CANCELLED);
		    	
		   		activity.updateMenuItems();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
	            String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
	            // A non-empty message is shown through the error_message format string; a missing
	            // or empty one falls back to the generic ERROR label.
	            if (errorMessage != null && errorMessage.length() > 0) {
	            	activity.setStatusText(context.getString(R.string.error_message, errorMessage));
	            }
	            else {
	            	activity.showStatus(CacheStatus.ERROR);
	            }
		    	
		   		activity.updateMenuItems();
	    	}
		}
		else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	    	String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
	    	if (fileName != null && fileName.length() > 0 && fileName.equals(activity.getCurrentUri())) {
		    	String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
		    	if (statusName != null) {
			    	// The STATUS extra must spell a CacheStatus constant exactly; valueOf throws
			    	// IllegalArgumentException for any other string.
			    	CacheStatus status = CacheStatus.valueOf(statusName);
		    		activity.showStatus(status);
		    		
		    		activity.updateMenuItems();
		    	}
	    	}
		}
	}
}
