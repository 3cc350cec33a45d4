/*
 * Receives the ringtone service's success and error broadcasts for the list screen, which
 * registers it in onStart; both actions are matched and leave the screen unchanged.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Listen for notifications from the set ringtone service.
public class Podcast13537$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast13537 activity;
	
	public Podcast13537$SetRingtoneReceiver(Podcast13537 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
