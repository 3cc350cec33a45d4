package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar every screen shares. The app's activity table (res/values/activities.xml: class
 * names relative to the app package, and their titles) tells a screen which entry it is and its
 * title; the shared menu items list the table and start the chosen entry.
 */
final class ActionBarHelper {

    /**
     * Index of the calling screen in the activity table, or -1 when it has no entry.
     */
    static int getThemeId(Context context) {
        // Uses the runtime class, so a subclass of a listed screen gets -1 unless it has its own
        // entry.
        return getActivityIndex(context, context.getClass().getName());
    }

    /**
     * Index of the table entry for the fully qualified class name, e.g.
     * "com.mivorio.dev520144.app490533.Podcast13513", or -1 when it has none.
     */
    static int getActivityIndex(Context context, String className) {
        String[] names = context.getResources().getStringArray(R.array.activity_names);
        for (int i = 0; i < names.length; i++) {
            // Entries are matched as package + "." + entry, e.g. "Podcast13513" becomes
            // "com.mivorio.dev520144.app490533.Podcast13513". The first match wins, so a duplicate
            // later entry is never returned.
            if (className.equals(context.getPackageName() + "." + names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Title of the table entry; the app name for an index with no entry.
     */
    static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        // Covers -1 from getActivityIndex and a titles array shorter than the names array.
        if (index < 0 || index >= titles.length) {
            return context.getString(R.string.app_name);
        }
        return titles[index];
    }

    /**
     * homeAsUp shows the bar's up affordance (episode screens); classic shows the app icon.
     */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean classic) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayShowHomeEnabled(classic);
    }

    /**
     * Gives the list screen the title of its table entry.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int index) {
        actionBar.setTitle(getTitle(activity, index));
    }

    /**
     * Shows the title of the table entry again when the screen comes back.
     */
    static void updateActionBar(ActionBar actionBar, int index) {
        // No activity is passed here, so the themed context supplies the resources.
        actionBar.setTitle(getTitle(actionBar.getThemedContext(), index));
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Adds the shared items: one per table entry, under "More".
     */
    static void addMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * Handles the shared items: up goes back to the screen below, a table entry is started with
     * ActivityLauncher. Returns false for any other item.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Checked before the group test because the up item is not in the table group.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        if (item.getGroupId() != R.id.activity_table) {
            return false;
        }
        // Each table item is named after its entry.
        String name = activity.getResources().getResourceEntryName(item.getItemId());
        // An item with no table entry is still launched, titled with the app name since its index
        // is -1.
        int index = getActivityIndex(activity, activity.getPackageName() + "." + name);
        ActivityLauncher.launchByName(activity, name, getTitle(activity, index));
        return true;
    }
}
