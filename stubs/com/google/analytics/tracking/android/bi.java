// Stand-in for the Google Analytics v3 Tracker (libGoogleAnalyticsServices.jar, an SDK download and
// not on Maven Central), under the obfuscated name bi that Analytics calls. It keeps the fields set
// on it and hands every hit, with those fields, to the local hit store (w) unless the app has opted
// out (ap).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class bi {
    private final Context context;
    private final Map<String, String> fields = new HashMap<String, String>();

    bi(Context context) {
        this.context = context;
    }

    /** Tracker.set(key, value), e.g. "&cd" for the screen name. */
    public void a(String key, String value) {
        fields.put(key, value);
    }

    /** Tracker.send(hit). */
    public void a(Map<String, String> hit) {
        if (ap.a(context).optOut) {
            return;
        }
        Map<String, String> fullHit = new HashMap<String, String>(fields);
        fullHit.putAll(hit);
        w.a().store(fullHit);
    }
}
