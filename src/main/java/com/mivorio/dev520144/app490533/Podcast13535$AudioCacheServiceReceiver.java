/*
 * Reacts to broadcasts from the audio cache service on behalf of the list activity it holds.
 * Status changes and a finished cache load redraw the list. A finished or already cached download
 * can start playback of the matching track, and the deletion of a track in the current playlist
 * shows a toast. Cache errors appear as toasts. Tracks are matched by looking up the broadcast's
 * source URI in the activity's playlist, so broadcasts for URIs outside it change nothing; the
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast13535$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist, bound services and list adapter every branch reads or updates, held
     * for the receiver's whole life.
     */
    final Podcast13535 activity;

    public Podcast13535$AudioCacheServiceReceiver(Podcast13535 argActivity)
    {
        super();
        activity = argActivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        Intent param = intent;
        String action = param.getAction();
        if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
    		if (adapter != null)
    		{
    			adapter.notifyDataSetChanged();
    		}
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                 "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
        	String fromUri = param.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0)
        	{
				// Stays -1 while the activity has no playlist yet, which also blocks autoplay
				// below.
				int trackIndex = -1;
				if (activity.playlist != null)
				{
					trackIndex = activity.playlist.indexOfUri(fromUri);
				}
	 			// Playback starts only when the URI is in this playlist and the sender set the
	 			// autoplay extra; a missing extra counts as false.
	 			if (trackIndex != -1 && param.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false))
	 			{
 					// When the audio service is bound, it is first pointed at this playlist and
 					// activated, so the track index in the play intent refers to the same list.
 					if (activity.audioService != null)
 					{
 						activity.audioService.setPlaylist(activity.playlist);
 						activity.audioService.refresh();
 						activity.audioService.setActive(true);
 					}
 					Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, activity, AudioService.class);
 					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
 					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
 					activity.startService(playIntent);
 					activity.startAudioService();
	 			}
        	}
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action))
        {
			String fromUri = param.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
         	if (fromUri != null && fromUri.length() > 0)
         	{
			    int trackIndex = -1;
			    if (activity.playlist != null)
			    {
				    trackIndex = activity.playlist.indexOfUri(fromUri);
			    }
		    	if (trackIndex != -1)
		    	{
		    		Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		    	}
         	}
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action))
        {
			String filename = param.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
	    	// Only the load of this screen's own cache file matters: it creates and runs a fresh
	    	// cache loader task, replacing the activity's reference, then redraws the rows.
	    	if (filename != null && filename.equals("Podcast13535_cache.dat"))
	    	{
	    		activity.cacheLoader = new CacheLoadTask9(activity);
	    		if (activity.cacheLoader != null)
	    		{
	    			activity.cacheLoader.execute();
	    		}
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null)
	    		{
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
        }
        else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action))
        {
        	String errorMessage = param.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
        	if (errorMessage != null && errorMessage.length() > 0)
        	{
        		Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        	}
        }
    }
}
