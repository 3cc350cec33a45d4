/*
 * Tests how PlaylistAdapter renders its rows. A three-track playlist with the middle track current
 * and a cache reporting one track downloaded and one downloading must give titles, status texts
 * and a bold title that follow those inputs. It then sets a null cache and a one-track playlist
 * carrying a feed date, to check that statuses blank and the date is formatted.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {
    private static final String HOST = "http://127.0.0.1:8573/audio/";

    /**
     * Text of the TextView with the given id in a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean bold(View row) {
        // Bold means exactly Typeface.DEFAULT_BOLD, compared by identity.
        return ((TextView) row.findViewById(R.id.title_text)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    @Test
    public void rowsShowTitleDateAndCacheStatusAndMarkTheCurrentItem() {
        Application app = RuntimeEnvironment.getApplication();
        Playlist playlist = new PlaylistBuilder(app).setName("Podcast13513/podcast_playlist_490533_520144_13513")
                .addTracks(new String[] { HOST + "episode1.mp3", HOST + "episode2.mp3", HOST + "episode3.mp3" },
                        new String[] { "Downloaded", "Downloading", "Plain" }, new String[] { "", "", "" },
                        new String[] { "AUDIO_FILE", "AUDIO_FILE", "AUDIO_FILE" })
                .setExpandMode(ExpandMode.MANUAL).build();
        // Index 1 is current, so only the Downloading row should be bold.
        playlist.setCurrentIndex(1);
        // Statuses are set per URI; episode3 gets none.
        AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
        cache.setStatus(HOST + "episode1.mp3", CacheStatus.DOWNLOADED);
        cache.setStatus(HOST + "episode2.mp3", CacheStatus.DOWNLOADING);

        PlaylistAdapter adapter = new PlaylistAdapter(app, playlist, cache, R.layout.podcast_list_row_podcast13513);
        FrameLayout parent = new FrameLayout(app);
        assertEquals(3, adapter.getCount());
        View downloaded = adapter.getView(0, null, parent);
        View downloading = adapter.getView(1, null, parent);
        View plain = adapter.getView(2, null, parent);
        assertEquals("Downloaded", text(downloaded, R.id.title_text));
        assertEquals(app.getString(R.string.cache_status_downloaded), text(downloaded, R.id.status_text));
        assertEquals(app.getString(R.string.cache_status_downloading), text(downloading, R.id.status_text));
        // No status for episode3, so its status text is empty.
        assertEquals("", text(plain, R.id.status_text));
        assertEquals(true, bold(downloading));
        assertEquals(false, bold(plain));

        // Unbinding the cache blanks the statuses; an item with a feed date shows it formatted.
        adapter.setCacheService(null);
        // Reuses the downloaded row as convertView; with no cache the status must still come out
        // blank.
        assertEquals("", text(adapter.getView(0, downloaded, parent), R.id.status_text));
        adapter.setPlaylist(new PlaylistBuilder("id", "name").setTracks(java.util.Collections.singletonList(new AudioItem(HOST
                + "episode1.mp3", "Dated", "", "", "", "Mon, 07 Dec 2026 08:00:00 +0000", 2, AudioEntry.AUDIO_FILE))).build());
        // setPlaylist replaces the rows, so the count drops from 3 to 1.
        assertEquals(1, adapter.getCount());
        assertEquals("Dec 7, 2026", text(adapter.getView(0, null, parent), R.id.date_text));
    }
}
