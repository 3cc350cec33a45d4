/*
 * Tests two entry points of LifecycleTracker on bare activities where no ad loads. launch must
 * hold back the given screen start until the interstitial fails. onCreate must put a banner into
 * the content slot and record an AdMob failure hit. Both outcomes appear only after the main
 * looper is idled.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.w;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The lifecycle tracker joined to the ad chain, with the Play-services ads stand-in where no ad loads. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTrackerTest {
    @Test
    public void launchRunsTheScreenStartAfterTheInterstitialFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // An array, so the anonymous Runnable can set the flag.
        final boolean[] started = { false };
        LifecycleTracker.launch(activity, new Runnable() {
            @Override
            public void run() {
                started[0] = true;
            }
        });
        // Nothing runs at once; only idling the main looper lets the failure through and the start
        // run.
        assertFalse(started[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);
    }

    @Test
    public void eachListCreatePutsAnEmptyBannerInItsContentSlot() {
        // Two fresh activities in turn, so the second onCreate must produce its own banner too.
        for (int screen = 0; screen < 2; screen++) {
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            LinearLayout root = new LinearLayout(activity);
            root.addView(new View(activity));
            LinearLayout content = new LinearLayout(activity);
            root.addView(content);
            activity.setContentView(root);
            Analytics.init(activity);
            // Empties the hits list, so hits.get(0) below belongs to this pass.
            w.a().hits.clear();

            LifecycleTracker.onCreate(activity, content);
            // The banner takes index 1 of root, the slot content held.
            View banner = root.getChildAt(1);
            assertNotSame(content, banner);
            assertEquals(R.id.ad_banner, banner.getId());
            assertTrue(((ViewGroup) banner).getChildAt(0) instanceof AdView);

            shadowOf(Looper.getMainLooper()).idle();
            // After the failed load the banner is still in place.
            assertEquals(banner, root.getChildAt(1));
            Map<String, String> hit = w.a().hits.get(0);
            assertEquals("AdMob", hit.get("&ec"));
            assertEquals("Failed (Nothing Received)", hit.get("&ea"));
            // Every onCreate is paired with onDestroy before the next activity is built.
            LifecycleTracker.onDestroy(activity);
        }
    }
}
