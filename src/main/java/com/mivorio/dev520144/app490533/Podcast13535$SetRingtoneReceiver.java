/*
 * Receives the ringtone service's result broadcasts for the list activity, which registers it in
 * onStart and unregisters it in onStop. onReceive reads the action and compares it with the two
 * actions the filter admits.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13535$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast13535 activity;

    public Podcast13535$SetRingtoneReceiver(Podcast13535 argActivity)
    {
        super();
        activity = argActivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        Intent param = intent;
        String action = param.getAction();
		if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
		}
    }
}
