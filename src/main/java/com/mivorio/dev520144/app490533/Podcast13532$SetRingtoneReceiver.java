/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; neither branch acts on them.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13532$SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast13532 activity;

    	public Podcast13532$SetRingtoneReceiver(Podcast13532 activity) {
    		super();
    		this.activity = activity;
    	}
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
			}
		}
    }
