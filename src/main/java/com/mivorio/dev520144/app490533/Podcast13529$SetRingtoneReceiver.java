/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list activity,
 * which registers it in onStart and unregisters it in onStop; both actions are matched and take no
 * action.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13529$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast13529 podcast;

    public Podcast13529$SetRingtoneReceiver(Podcast13529 context) {
        podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
