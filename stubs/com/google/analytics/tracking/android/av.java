// Stand-in for the Google Analytics v3 MapBuilder (libGoogleAnalyticsServices.jar, an SDK download
// and not on Maven Central), under the obfuscated name av that Analytics calls: builds the field
// map of an event or screen-view hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class av {
    private final Map<String, String> map = new HashMap<String, String>();

    private av set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    /** MapBuilder.createEvent(category, action, label, value). */
    public static av a(String category, String action, String label, Long value) {
        return new av().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    /** MapBuilder.createAppView(). */
    public static av b() {
        return new av().set("&t", "appview");
    }

    /** MapBuilder.build(). */
    public Map<String, String> a() {
        return new HashMap<String, String>(map);
    }
}
