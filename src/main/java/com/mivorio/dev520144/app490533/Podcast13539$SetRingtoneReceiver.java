/*
 * Receives the ringtone service's success and error broadcasts for the list screen; both actions
 * are matched, and neither changes the screen.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13539$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast13539 activity;
	
	public Podcast13539$SetRingtoneReceiver(Podcast13539 activity) {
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
