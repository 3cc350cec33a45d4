// Stand-in for the Google Analytics v3 GAServiceManager (libGoogleAnalyticsServices.jar, an SDK
// download and not on Maven Central), under the obfuscated name w that the analytics preference
// listeners call: the hit store on the device and its dispatch. There is no Analytics server to
// send to, so a dispatch counts the stored hits as sent and empties the store.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class w {
    private static w instance;

    /** Hits stored and not yet dispatched, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** Hits dispatched so far. */
    public int sent;

    private w() {
    }

    /** GAServiceManager.getInstance(). */
    public static w a() {
        if (instance == null) {
            instance = new w();
        }
        return instance;
    }

    void store(Map<String, String> hit) {
        hits.add(hit);
    }

    /** GAServiceManager.dispatchLocalHits(). */
    public void c() {
        sent += hits.size();
        hits.clear();
    }
}
