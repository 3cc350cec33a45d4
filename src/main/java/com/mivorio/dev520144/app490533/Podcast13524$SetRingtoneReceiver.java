/*
 * Receives the ringtone service's results for the list screen; both recognised actions are matched
 * and leave the screen unchanged. Podcast13524 registers it in onStart and unregisters it in
 * onStop along with its other receivers.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13524$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast13524 podcast;

    public Podcast13524$SetRingtoneReceiver(Podcast13524 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
