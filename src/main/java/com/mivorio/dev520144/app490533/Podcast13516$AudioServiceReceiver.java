/*
 * Receives playback broadcasts from the audio service and reflects them in the activity's list
 * rows, seek bar, elapsed-time text and title view. Every action is dropped unless
 * isPlayingCurrentPlaylist reports that the service is playing the activity's own playlist, so
 * updates about another playlist never move this screen's seek bar or overwrite its title. The
 * activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles broadcasts from the audio service.
 */
public class Podcast13516$AudioServiceReceiver 
extends BroadcastReceiver
{
	/**
	 * Activity whose views and playlist this receiver updates; set once in the constructor.
	 */
	final Podcast13516 activity;

	public Podcast13516$AudioServiceReceiver(final Podcast13516 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String action = intent.getAction();

	    // The same-playlist check runs once before any action is matched, so every branch below is
	    // skipped for another playlist.
	    if (activity.isPlayingCurrentPlaylist())
	    {
		    if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action))
		    {
			    String state = 
		    		intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			    int playerType = 
		    		intent.getIntExtra(
		    				"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
		    	// A state change alters how the playing row is drawn, so the adapter is told to
		    	// redraw; nothing happens before an adapter exists.
		    	BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
		    	if (null != ad)
		    	{
            		ad.notifyDataSetChanged();
		    	}
		    }
		    else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action))
		    {
		        // The activity's onStop clears seekBar, so position updates are dropped while it
		        // is null.
		        if (activity.seekBar != null)
		        {
		            // The same millisecond value drives the bar and the text; for 65000 the bar is
		            // set to 65000 and the text to TimeFormatter.formatMillis(65000). A missing
		            // extra gives 0.
		            int seekPosition = 
		                intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
		            activity.seekBar.setProgress(seekPosition);
		            Podcast13516.setCurrentTimeText(
		            		activity, 
		            		TimeFormatter.formatMillis(seekPosition));
		        }
		    }
		    else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		    {
		    }
		    else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action))
		    {
		    }
		    else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action))
		    {
		    	String errorMessage = 
		    		intent.getStringExtra(
		    				"com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
		    	// The error replaces the title text through setTrackTitle, which also stores it as
		    	// the status text saved across recreation.
		    	if (null != errorMessage)
		    	{
		    		activity.setTrackTitle(errorMessage);
		    	}
		    }
	    }
	}
}
