/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the podcast
 * activity. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService broadcasts.
 *
 */
public class Podcast13514$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity that registered this receiver; kept for the receiver's lifetime.
     */
    final Podcast13514 activity;
    
    /**
     * Constructs a SetRingtoneReceiver object.
     *
     * @param activity
     *            The activity that will handle the broadcast
     */
    public Podcast13514$SetRingtoneReceiver(Podcast13514 activity) {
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
