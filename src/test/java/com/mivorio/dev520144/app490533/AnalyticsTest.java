/*
 * Calls the app's Analytics facade the way screens do and reads the resulting hits back as
 * parameter maps. The tests check the screen view and the start/stop count, which events are sent,
 * and the opt-out, whether it is set from the preference checkbox or from the stored setting. Each
 * test starts from an emptied hit list.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.p;
import com.google.analytics.tracking.android.w;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Analytics as the screens call it, read back from the Google Analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** A preference screen to add the analytics preference to (SherlockPreferenceActivity is abstract). */
    public static class Prefs extends SherlockPreferenceActivity {
    }

    private Activity activity;
    /**
     * Each hit is a map keyed by parameter names such as &t.
     */
    private List<Map<String, String>> hits;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        hits = w.a().hits;
        // Clearing the list first makes the size asserts count only this test's hits.
        hits.clear();
    }

    @After
    public void tearDown() {
        ap.a(activity).b(false);
    }

    @Test
    public void screenCreateStartStopGiveAScreenViewAndActivityStartStop() {
        // The count is read before init, so the asserts below hold whatever earlier tests left.
        int active = p.a((Context) activity).activitiesActive;
        Analytics.init(activity);
        Analytics.onScreenView(activity, "Podcast");
        // onScreenView raises the count by one and sends exactly one hit; onStop brings the count
        // back.
        assertEquals(active + 1, p.a((Context) activity).activitiesActive);
        assertEquals(1, hits.size());
        assertEquals("appview", hits.get(0).get("&t"));
        // The screen hit carries the activity's class name, not the "Podcast" string passed in.
        assertEquals("android.app.Activity", hits.get(0).get("&cd"));
        Analytics.onStop(activity);
        assertEquals(active, p.a((Context) activity).activitiesActive);
    }

    @Test
    public void labelledEventsReachTheTrackerAndSecondaryOnesAreDropped() {
        Analytics.init(activity);
        Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");
        Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
        Analytics.trackEvent("Analytics", "Enabled in Prefs");
        // There are two hits, not three, because the secondary event is dropped; index 0 is the
        // labelled event and index 1 the unlabelled one.
        assertEquals(2, hits.size());
        assertEquals("event", hits.get(0).get("&t"));
        assertEquals("Podcast", hits.get(0).get("&ec"));
        assertEquals("Play", hits.get(0).get("&ea"));
        assertEquals("Podcast13513", hits.get(0).get("&el"));
        assertEquals("Enabled in Prefs", hits.get(1).get("&ea"));
        // trackEvent sends no label key at all, not an empty one.
        assertTrue(!hits.get(1).containsKey("&el"));
    }

    @Test
    public void optingOutInThePreferenceStopsHitsUntilOptedBackIn() {
        SherlockPreferenceActivity prefs = Robolectric.buildActivity(Prefs.class).create().get();
        Analytics.init(prefs);
        Analytics.setupPreferences(prefs);
        // setupPreferences must run first, since it adds the enable_analytics checkbox and its
        // listener read here.
        CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference("enable_analytics");
        Preference.OnPreferenceChangeListener listener = box.getOnPreferenceChangeListener();

        // Calling the listener directly stands for the user unticking the box; returning true
        // means the change is kept.
        assertTrue(listener.onPreferenceChange(box, Boolean.FALSE));
        Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");
        // While opted out, both events and screen views send nothing.
        Analytics.onScreenView(prefs, "Podcast");
        assertEquals(0, hits.size());

        // Its result is not checked; only the hit count after opting back in is.
        listener.onPreferenceChange(box, Boolean.TRUE);
        Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");
        assertEquals(1, hits.size());
    }

    @Test
    public void theStoredPreferenceSetsTheOptOutOnSync() {
        Analytics.init(activity);
        Analytics.savePreference(activity, false);
        // Each stored value is applied through syncOptOut before the next event is tracked.
        Analytics.syncOptOut(activity);
        Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13513");
        assertEquals(0, hits.size());

        Analytics.savePreference(activity, true);
        Analytics.syncOptOut(activity);
        Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13513");
        assertEquals(1, hits.size());
    }
}
