/*
 * Receives the SetRingtoneService broadcasts that Podcast13523 registers for in onStart,
 * RINGTONE_SET and ERROR, and holds a reference to the activity; neither action changes any state
 * here.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13523$SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast13523 activity;

		public Podcast13523$SetRingtoneReceiver(Podcast13523 activity) {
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
