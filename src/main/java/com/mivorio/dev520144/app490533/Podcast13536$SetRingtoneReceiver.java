/*
 * Matches the ringtone service's success and error broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop; neither action changes any state.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13536$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast13536 activity;

	public Podcast13536$SetRingtoneReceiver(Podcast13536 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
