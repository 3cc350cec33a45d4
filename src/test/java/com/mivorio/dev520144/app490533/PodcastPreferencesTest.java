package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen every list and episode screen opens from its preferences item. */
@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void choosingDownloadInTheScreenMakesGetPlayModeReturnIt() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        // Until a mode is chosen, getPlayMode returns STREAM.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(screen));
        // Analytics adds its opt-out to the same screen.
        assertNotNull(screen.findPreference("enable_analytics"));

        ListPreference playMode = (ListPreference) screen.findPreference("play_mode");
        // The play_mode dialog is opened through the screen's own item click, at the list position
        // of the preference's order.
        screen.getPreferenceScreen().onItemClick(screen.getListView(), null, playMode.getOrder(), 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's window attaches before the user taps its second entry (the entry's dismiss
        // is posted to that window).
        shadowOf(Looper.getMainLooper()).idle();
        // The second entry, index 1, must be labelled "Download first" and map to
        // PlayMode.DOWNLOAD.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Download first", playMode.getEntry());
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(screen));
    }
}
