package com.mivorio.dev520144.app490533;

import android.app.Activity;

/**
 * The start-up call at the end of each list screen's onCreate.
 */
final class ActivityHelper {

    /**
     * Applies the stored analytics opt-out (PodcastPreferences) to the tracker, as every start of
     * the app must before the screen reports to it.
     */
    static void init(Activity activity) {
        // Runs on every list screen's onCreate, not only at the first start.
        Analytics.syncOptOut(activity);
    }
}
