/*
 * Receives the ringtone service's result broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop; onReceive matches the ringtone-set and error actions, and
 * neither branch changes the activity.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the ringtone service.
 */
public class Podcast13516$SetRingtoneReceiver 
extends BroadcastReceiver
{
	/**
	 * Activity the receiver was registered for; set once in the constructor.
	 */
	final Podcast13516 activity;

	public Podcast13516$SetRingtoneReceiver(final Podcast13516 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String action = intent.getAction();
	    if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action))
	    {
	    }
	    else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action))
	    {
	    }
	}
}
