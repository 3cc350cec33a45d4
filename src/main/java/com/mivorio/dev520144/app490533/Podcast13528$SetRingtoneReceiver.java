/*
 * Receives the ringtone service's result broadcasts for the podcast list screen. onReceive only
 * compares the action against the two result names, so neither result changes the screen.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13528$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast13528 activity;

    public Podcast13528$SetRingtoneReceiver(Podcast13528 podcast) {
        super();
        this.activity = podcast;
    }

	@Override
	public void onReceive(Context pContext, Intent intent) 
	{
		final String action = intent.getAction();
		if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
		}
	}
}
