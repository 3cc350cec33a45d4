/*
 * Receives SetRingtoneService's success and error broadcasts for the Podcast13538 activity, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13538$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast13538 podcast;

	public Podcast13538$SetRingtoneReceiver(Podcast13538 podcastInstance) {
		podcast = podcastInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
