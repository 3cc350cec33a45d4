package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen of every list and episode screen: the play mode, and the analytics opt-out
 * that Analytics adds.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    private static final String PLAY_MODE = "play_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);
        // Runs after the XML preferences are loaded, so Analytics adds its opt-out to a screen
        // that already holds them.
        Analytics.setupPreferences(this);
    }

    /**
     * Whether episodes are streamed or downloaded first; the screens read it on every start.
     */
    static PlayMode getPlayMode(Context context) {
        // An unset value falls back to STREAM. A stored value that is not a PlayMode constant name
        // makes valueOf throw IllegalArgumentException.
        return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE, PlayMode.STREAM.name()));
    }
}
