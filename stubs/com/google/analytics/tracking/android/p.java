// Stand-in for the Google Analytics v3 EasyTracker (libGoogleAnalyticsServices.jar, an SDK download
// and not on Maven Central), under the obfuscated name p that Analytics calls: the app's tracker,
// which counts the started activities and sends a screen view named after each activity it is told
// has started.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class p extends bi {
    private static p instance;

    /** Activities started and not yet stopped. */
    public int activitiesActive;

    private p(Context context) {
        super(context);
    }

    /** EasyTracker.getInstance(context). */
    public static p a(Context context) {
        if (instance == null) {
            instance = new p(context.getApplicationContext());
        }
        return instance;
    }

    /** EasyTracker.activityStart(activity). */
    public void a(Activity activity) {
        activitiesActive++;
        a("&cd", activity.getClass().getCanonicalName());
        a(av.b().a());
    }

    /** EasyTracker.activityStop (its activity argument unused and stripped). */
    public void a() {
        activitiesActive--;
    }
}
