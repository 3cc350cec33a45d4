// Stand-in for the Google Analytics v3 GoogleAnalytics singleton (libGoogleAnalyticsServices.jar,
// an SDK download and not on Maven Central), under the obfuscated name ap that Analytics calls: it
// holds the app-wide opt-out, which stops the trackers (bi) from sending hits.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class ap {
    private static ap instance;

    boolean optOut;

    private ap() {
    }

    /** GoogleAnalytics.getInstance(context). */
    public static ap a(Context context) {
        // The context is ignored here; the real GoogleAnalytics keeps it.
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    /** GoogleAnalytics.setAppOptOut(optOut). */
    public void b(boolean optOut) {
        this.optOut = optOut;
    }
}
