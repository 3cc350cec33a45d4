/*
 * Listens for the ringtone service's success and error broadcasts for the podcast list screen; the
 * activity registers it in onStart and unregisters it in onStop, and both recognised actions leave
 * the screen unchanged.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13540$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast13540 podcast;

	public Podcast13540$SetRingtoneReceiver(Podcast13540 pod) {
		super();
		this.podcast = pod;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
