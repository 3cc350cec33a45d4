/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop. It matches both actions, but both branches
 * are empty, so a delivery has no visible effect; any reaction to either outcome belongs in those
 * branches.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13513$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast13513 activity;

    public Podcast13513$SetRingtoneReceiver(Podcast13513 activity) {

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
