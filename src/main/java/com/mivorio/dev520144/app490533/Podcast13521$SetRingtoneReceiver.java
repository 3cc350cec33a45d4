/*
 * Registered by the podcast list activity for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts. onReceive only compares the action and takes no further step for either one.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13521$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast13521 podcast;
    
    public Podcast13521$SetRingtoneReceiver(final Podcast13521 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
        }
    }
}
