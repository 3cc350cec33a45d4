/*
 * Receives broadcasts from the audio cache service and applies them to the owning Podcast13516
 * activity. onReceive branches on the intent action. Status changes and a reload of the activity's
 * cache data file refresh the list rows. A downloaded or already-cached file can start playback of
 * the matching playlist track. Deletions and errors show toasts. Every branch reads the activity's
 * playlist, audioService and list adapter directly, so the receiver only works while the activity
 * has it registered, which happens between its onStart and onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles broadcasts from the audio cache service.
 */
public class Podcast13516$AudioCacheServiceReceiver 
extends BroadcastReceiver
{
	/**
	 * Activity whose fields and methods every branch reads and changes; it is set once in the
	 * constructor and never replaced.
	 */
	final Podcast13516 activity;

	public Podcast13516$AudioCacheServiceReceiver(final Podcast13516 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Podcast13516 activity =
				this.activity;
		
	    String action = intent.getAction();
	    // A status change only alters how rows look, so redrawing through the adapter is enough;
	    // the adapter is null until updateListAdapter has run once.
	    if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action))
	    {
	    	BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
	    	if (null != ad)
	    	{
	    		ad.notifyDataSetChanged();
	    	}
	    }
	    else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || 
	    		"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
	    {
	    	// The source URI is the link between the cached file and a playlist track; a missing
	    	// or empty URI ends handling with no effect.
	    	String fromUri = intent.getStringExtra(
	    			"com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	if (fromUri != null && fromUri.length() > 0)
	    	{
	    		int index;
	    		// With no playlist loaded the index is forced to -1, which keeps the autoplay
	    		// branch below from running.
	    		if (null != activity.playlist)
	        	{
	    			index = activity.playlist.indexOfUri(fromUri);
	        	}
	    		else
	    		{
	    			index = -1;
	    		}
	    		// Playback starts only when the file belongs to the current playlist and the
	    		// broadcast asks for autoplay; a missing AUTOPLAY extra counts as false.
	    		if (index != -1 && 
	    				intent.getBooleanExtra(
	    						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false))
	    		{
		        	// A bound service is handed the activity's playlist before the PLAY intent, so
		        	// the TRACK_INDEX below refers to this playlist's order.
		        	if (null != activity.audioService)
		        	{
		            	activity.audioService.setPlaylist(activity.playlist);
		            	activity.audioService.refresh();
		            	activity.audioService.setActive(true);
		        	}
		    		// The PLAY intent goes straight to AudioService with the found index and
		    		// player type 2, the same player type the activity's other start intents use.
		    		final Intent i = new Intent(
		    				"com.mivorio.dev520144.app490533.audio.action.PLAY", 
		    				null, activity,
		    				AudioService.class);
		    		i.putExtra(
		    				"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
		    		i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		            activity.startService(i);
		            // Binds to the service afterwards unless it is already bound or binding, so
		            // the activity's audioService field is filled for later commands.
		            activity.startAudioService();
	    		}
	    	}
	    }
	    else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action))
	    {
	    	String fromUri = intent.getStringExtra(
	    			"com.mivorio.dev520144.app490533.extra.FROM_URI");
	    	// The toast is shown only when the deleted file belongs to a track of the current
	    	// playlist; deletions of other URIs pass silently.
	    	if (fromUri != null && fromUri.length() > 0 && 
	    			null != activity.playlist && 
	    			activity.playlist.indexOfUri(fromUri) != -1)
	    	{
	    		Toast.makeText(
	    				activity, 
	    				R.string.downloaded_file_deleted, 
	    				Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action))
	    {
	    	String filename = intent.getStringExtra(
	    			"com.mivorio.dev520144.app490533.extra.FILENAME");
	    	// Only the load of this cache data file triggers a reload; LOADED broadcasts naming
	    	// other files are ignored.
	    	if (filename != null && 
	    		filename.equals("Podcast13516_cache.dat"))
	    	{
	    		// Starts a fresh LoadCacheTask2 and stores it in the activity so onStop can cancel
	    		// it, then redraws the rows with the current cache state.
	    		Podcast13516.startCacheLoad(activity);
	
		    	BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
		    	if (null != ad)
		    	{
		    		ad.notifyDataSetChanged();
		    	}
	    	}
	    }
	    else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action))
	    {
	    }
	    else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action))
	    {
	    	String errorMessage = intent.getStringExtra(
	    			"com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
	    	// A null or empty error message shows no toast.
	    	if (null != errorMessage && errorMessage.length() > 0)
	    	{
	    		Toast.makeText(activity, errorMessage, 
	    				Toast.LENGTH_LONG).show();
	    	}
	    }
	}
}
