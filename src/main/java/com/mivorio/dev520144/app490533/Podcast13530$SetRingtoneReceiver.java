/*
 * Listens for the ringtone service's success and error broadcasts while the list screen is
 * started; receiving either one changes nothing in the activity.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13530$SetRingtoneReceiver extends BroadcastReceiver {
       /**
        * The activity this receiver was registered for; no branch reads it.
        */
       final Podcast13530 activity;

       public Podcast13530$SetRingtoneReceiver(Podcast13530 activity) {
               super();
               this.activity = activity;
       }

       @Override
       public void onReceive(Context context, Intent intent) {
               String action = intent.getAction();
               // Neither broadcast shows any feedback.
               if (!"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
                       "com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action);
               }
       }
}
