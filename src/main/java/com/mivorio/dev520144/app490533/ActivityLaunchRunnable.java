package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen start that the lifecycle tracker runs when it is ready, e.g. after an interstitial.
 */
final class ActivityLaunchRunnable implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityLaunchRunnable(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Uses the activity captured at construction, so that activity must still be able to start
        // screens when this runs.
        activity.startActivity(intent);
    }
}
