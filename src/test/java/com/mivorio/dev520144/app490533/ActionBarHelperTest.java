/*
 * Runs the shared action-bar helper inside a minimal Sherlock activity and checks four things: its
 * table lookups and titles, the "more" submenu it builds from the activity_names and
 * activity_titles arrays, which screen a selected item launches or whether Up finishes the screen,
 * and how the store entry chooses between the store link and the web link. Each test builds a
 * fresh Screen. The store test also registers view handlers with the package manager, so the links
 * that can open are controlled.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared action bar as a screen joins it: the activity table, the shared menu items, the store entry. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {
    /**
     * Joined with a simple class name, this gives the fully qualified name that getActivityIndex
     * looks up.
     */
    private static final String PACKAGE = "com.mivorio.dev520144.app490533.";

    /** A bare screen calling the helper as the list and episode screens do. */
    public static class Screen extends SherlockActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActionBar actionBar = getSupportActionBar();
            ActionBarHelper.setupActionBar(actionBar, true, new ThemeHelper().resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getThemeId(this));
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // When the helper does not claim an item, the superclass answers; for an unknown item
            // that is false, as the second test asserts.
            return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    @Test
    public void theTableGivesTheIndexAndTitleOfAListAndItsEpisodeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Podcast13537_Episode looks its list up by name; the list finds itself by its class.
        int index = ActionBarHelper.getActivityIndex(context, PACKAGE + "Podcast13537");
        // The expected indices depend on the table's current contents, so they must follow any
        // reordering of it.
        assertEquals(23, index);
        assertEquals("Podcast 13537", ActionBarHelper.getTitle(context, index));
        assertEquals(27, ActionBarHelper.getActivityIndex(context, PACKAGE + "Podcast13541"));
        // -1 is the not-found result, and getTitle maps it to the app name below.
        assertEquals(-1, ActionBarHelper.getActivityIndex(context, PACKAGE + "Podcast13537_Episode"));
        // A screen with no entry is titled with the app name.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals("Podcasts", screen.getSupportActionBar().getTitle());
        assertEquals("Podcasts", ActionBarHelper.getTitle(context, -1));
    }

    @Test
    public void theSharedMenuListsTheTableAndHandlesOnlyItsOwnItems() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A directly built MenuBuilder lets the test call onCreateOptionsMenu itself and read the
        // items back.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        SubMenu more = menu.findItem(R.id.more).getSubMenu();
        String[] names = screen.getResources().getStringArray(R.array.activity_names);
        String[] titles = screen.getResources().getStringArray(R.array.activity_titles);
        // There is one submenu item per title, in array order, so a missing or extra entry fails
        // here before the loop.
        assertEquals(titles.length, more.size());
        for (int i = 0; i < titles.length; i++) {
            // Each item is named after its entry, which is what handleMenuItem starts.
            assertEquals(names[i], screen.getResources().getResourceEntryName(more.getItem(i).getItemId()));
            assertEquals(titles[i], more.getItem(i).getTitle().toString());
        }
        // The store entry is found by its id, not by position.
        assertEquals("Rate this app", more.findItem(R.id.Market62521).getTitle().toString());

        // A podcast's item starts that podcast's list through ActivityLauncher.launchByName.
        assertTrue(screen.onOptionsItemSelected(more.findItem(R.id.Podcast13514)));
        // Idling the main looper runs any work posted to it before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Podcast13514.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Launching another podcast leaves this screen open; only Up finishes it.
        assertFalse(screen.isFinishing());
        // An item the helper does not know falls through to the superclass, which returns false.
        assertFalse(screen.onOptionsItemSelected(menu.add("other")));
        // Up leaves the screen.
        assertTrue(screen.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "up")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theStoreEntryOpensItsLinkOrTheBrowserWhenNoStoreAppTakesIt() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // With checkActivities on, startActivity throws when no activity resolves an intent, so
        // each launch below must find a registered viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String market = "market://details?id=" + screen.getPackageName();
        String browser = "http://play.google.com/store/apps/details?id=" + screen.getPackageName();
        // At first only the web link resolves, so the store entry must fall back to it.
        installViewer(screen, browser, "browser");
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem store = menu.findItem(R.id.more).getSubMenu().findItem(R.id.Market62521);

        // The table's store entry runs Market62521 through ActivityLauncher.launchByName.
        assertTrue(screen.onOptionsItemSelected(store));
        // getNextStartedActivity removes the intent it returns, so the next launch is read fresh.
        assertEquals(Uri.parse(browser), shadowOf(screen).getNextStartedActivity().getData());

        // Once a handler for the store link exists too, that link is used instead.
        installViewer(screen, market, "store");
        assertTrue(screen.onOptionsItemSelected(store));
        assertEquals(Uri.parse(market), shadowOf(screen).getNextStartedActivity().getData());
        // Both alternative-store checks are false in this run, so these are the default store's
        // links.
        assertFalse(StoreLauncher.isAmazon() || StoreLauncher.isSamsung());
    }

    private static void installViewer(Context context, String uri, String packageName) {
        // The ResolveInfo matches a VIEW intent on exactly this uri, so only that link resolves;
        // packageName also names the handler's activity.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = packageName;
        viewer.activityInfo.name = packageName + ".View";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), viewer);
    }
}
