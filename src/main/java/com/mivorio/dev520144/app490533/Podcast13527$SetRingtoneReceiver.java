/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list activity,
 * which registers it in onStart and unregisters it in onStop; onReceive only compares the intent
 * action against those two names.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13527$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast13527 activity;

    public Podcast13527$SetRingtoneReceiver(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
        }
    }
}
