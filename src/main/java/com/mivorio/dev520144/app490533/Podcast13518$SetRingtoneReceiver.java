/*
 * Broadcast receiver the activity registers in onStart, and unregisters in onStop, for
 * SetRingtoneService's RINGTONE_SET and ERROR broadcasts; it keeps the owning Podcast13518 passed
 * to its constructor.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13518$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast13518 podcast;

    public Podcast13518$SetRingtoneReceiver(
            Podcast13518 podcast) {
        super();

        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
        }
    }
}
