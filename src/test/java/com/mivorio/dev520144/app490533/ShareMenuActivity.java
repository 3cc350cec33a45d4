/*
 * Inflates the podcast list's options menu and passes the share item's ShareActionProvider the
 * HISTORY name and a plain-text ACTION_SEND intent carrying Episode 1. It keeps the menu so
 * ShareTest can reach the share item.
 */
package com.mivorio.dev520144.app490533;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

/** A bare ActionBarSherlock activity sharing from the podcast list's options menu, as the lists do. */
public class ShareMenuActivity extends SherlockActivity {
    /**
     * ShareTest seeds a file of this name in the app's files directory and reads it back.
     */
    static final String HISTORY = "share_test_history.xml";
    Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.podcast_list_options_menu, menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        provider.a(HISTORY);
        provider.a(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Episode 1"));
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }
}
