/*
 * Listens for audio-cache broadcasts and shows the ones about the episode screen's current file in
 * that screen's status text, progress bar and download menu items. Each branch first matches the
 * intent action, then compares the file extra with the episode's current file, so broadcasts for
 * other episodes are ignored. The episode activity registers this receiver in onStart and
 * unregisters it in onStop, so it only acts while that screen is started. When a download finishes
 * it can also start playback through the audio service, reading and writing the episode's fields
 * directly.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast13517_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views, services and cache fields this receiver reads and updates.
	 */
	final Podcast13517_Episode episode;
	
    public Podcast13517_Episode$AudioCacheServiceReceiver(Podcast13517_Episode episode)
    {

    	super();
    	this.episode = episode;
    
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
	 
    	Podcast13517_Episode episode = this.episode;
    	String action = intent.getAction();
	    
	    // LOADED is matched by file name, not URI; the name is the one the episode saves its cache
	    // under in onStop.
	    if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
	    	String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
	    	if (file != null && file.equals("Podcast13517_cache.dat")) {
	    		episode.updateDownloadMenuItems();
	    	}
	    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	// getCurrentFile returns an empty string when no item is shown, so the length check
	    	// stops an empty URI extra from matching it.
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
	    		episode.updateDownloadMenuItems();
	    	}
	    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
	    		   "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
	    		// The progress bar may not have been looked up yet if no progress broadcast came
	    		// in, so it is found here on first use.
	    		if (episode.downloadProgress == null) {
	    			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
	    		}
	    		if (episode.downloadProgress != null) {
	    			episode.downloadProgress.setVisibility(View.GONE);
	    		}
	    		episode.updateDownloadMenuItems();
	    		// AUTOPLAY defaults to false, so a download finished without it only marks the
	    		// file DOWNLOADED.
	    		boolean autostart = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
	    		if (autostart) {
	    			Intent startIntent = new Intent(
		    				"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
		    				episode.getApplicationContext(),
		    				AudioService.class);
	    			episode.updateStatusText(CacheStatus.PLAYING);
	    			if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
		    	    	// A position of -1 stands for no bound audio service, and then only the
		    	    	// status is stored; otherwise status and position are stored together,
		    	    	// e.g. with the service at 42000 ms, setStatusAt stores PLAYING at 42000.
		    	    	int progress = episode.audioService != null ? episode.audioService.getPosition() : -1;
		    	    	if (progress != -1) {
		    	    		episode.audioCache.setStatusAt(fromUri, progress, CacheStatus.PLAYING);
		    	    	}
		    	    	else {
		    	    		episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
		    	    	}
		    		}
	    			startIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", episode.trackIndex);
	    			// Player type 2 is the value this screen puts in every play intent, and the
	    			// service receiver only reacts to state changes that carry it.
	    			startIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	    			// Starts the service and binds it if it is not bound yet, so playback runs
	    			// while the binding is set up.
	    			episode.startAndBindAudio(startIntent);
	    		}
	    		else {
	    			episode.updateStatusText(CacheStatus.DOWNLOADED);
	    			if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
		    	    	int progress = episode.audioService != null ? episode.audioService.getPosition() : -1;
		    	    	if (progress != -1) {
		    	    		episode.audioCache.setStatusAt(fromUri, progress, CacheStatus.DOWNLOADED);
		    	    	}
		    	    	else {
		    	    		episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
		    	    	}
		    		}
	    		}
	    	}
	    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
			    	// Schedules StatusResetRunnable on the episode's handler to run 4500 ms later,
			    	// after the deleted message has been shown.
			    	episode.handler.postDelayed(new StatusResetRunnable(this), 4500);
				}
				Toast
				.makeText(
						episode,
						context
								.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
	    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null 
	    			&& fromUri.length() > 0 
	    			&& fromUri.equals(episode.getCurrentFile())) {
	    		episode.updateStatusText(CacheStatus.CANCELLED);
	    		episode.updateDownloadMenuItems();
	    	}
	    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
	    	String fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null 
	    			&& fromUri.length() > 0 
	    			&& fromUri.equals(episode.getCurrentFile())) {
	    		String error = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
	    		// A non-empty error message is shown inside the error_message template; otherwise
	    		// the generic ERROR label is used.
	    		if (error != null && error.length() > 0) {
	    			episode.setStatusText(context.getString(R.string.error_message, 
	    					error));
	    		}
	    		else {
	    			episode.updateStatusText(CacheStatus.ERROR);
	    		}
	    		episode.updateDownloadMenuItems();
	    	}
	    } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the file under the FILE extra rather than FROM_URI.
			String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile())) {
				String statusString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
				if (statusString != null) {
					// The status extra must be the exact name of a CacheStatus constant, as
					// Enum.valueOf requires.
					CacheStatus state = CacheStatus.valueOf(statusString);
					episode.updateStatusText(state);
					episode.updateDownloadMenuItems();
				}
			}
	    }
    }
}
