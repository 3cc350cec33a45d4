/*
 * Runs the same scenarios against each PlaylistManager service class, one per podcast id, found by
 * name through reflection. A test seeds the class's static current playlist and starts the service
 * with an EXPAND, LOAD or CANCEL intent. It then polls the main looper until the expected
 * broadcast arrives and reads its STATUS extra. EXPAND fetches the feed over HTTP, so tests
 * expecting success start the host first and the failure test leaves it down. The cancel test
 * binds the host's port itself to hold the feed request open.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import podcasthost.PodcastHost;

/** Drives each podcast's PlaylistManager by the intents its list sends, against the stand-in podcast host. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String EXTRA = "com.mivorio.dev520144.app490533.PlaylistManager.extra.";

    /**
     * Ids 13513 to 13541 without 13534, which makes 28 parameter sets; every test runs once for
     * each.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0}")
    public static Collection<Object[]> podcasts() {
        List<Object[]> ids = new ArrayList<>();
        for (int id = 13513; id <= 13541; id++)
            if (id != 13534)
                ids.add(new Object[] { id });
        return ids;
    }

    private final int id;
    private final String prefix;
    private Application app;
    private PodcastHost host;
    private final List<Intent> received = new ArrayList<>();
    /**
     * Every controller built, destroyed in tearDown; its size also gives the next start id.
     */
    private final List<ServiceController<? extends Service>> started = new ArrayList<>();

    public PlaylistManagerTest(int id) {
        this.id = id;
        // Actions and broadcasts carry a per-podcast prefix, so each class's traffic is told
        // apart.
        this.prefix = "com.mivorio.dev520144.app490533.Podcast" + id + ".PlaylistManager.";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR" })
            filter.addAction(prefix + "broadcast." + a);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> c : started)
            c.destroy();
        // host is null in tests that never start it.
        if (host != null)
            host.stop();
    }

    private Class<? extends Service> managerClass() throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not a Service.
        return Class.forName("com.mivorio.dev520144.app490533.Podcast" + id + "_PlaylistManager").asSubclass(Service.class);
    }

    private int array(String kind) {
        // getIdentifier returns 0 when no array of that name exists.
        return app.getResources().getIdentifier("Podcast" + id + "_track_" + kind, "array", app.getPackageName());
    }

    private Intent intent(String action) throws ClassNotFoundException {
        return new Intent(prefix + "action." + action, null, app, managerClass());
    }

    /** Starts the manager with the intent and waits for its broadcast with the given action. */
    private Intent send(Intent intent, String awaited) throws Exception {
        // A new controller for each intent, so each command runs on a newly created service; the
        // start id equals the number of controllers, 1 for the first.
        ServiceController<? extends Service> c = Robolectric.buildService(managerClass(), intent).create();
        started.add(c);
        c.startCommand(0, started.size());
        return await(awaited);
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds; each idle delivers posted
     * broadcasts, and received is scanned from the start, so the first match is returned.
     */
    private Intent await(String awaited) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent r : received)
                if (r.getAction().equals(prefix + "broadcast." + awaited))
                    return r;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + awaited + " broadcast; got " + received);
    }

    private static String status(Intent broadcast) {
        return broadcast.getStringExtra(EXTRA + "STATUS");
    }

    /** What the list does before EXPAND: a seed playlist with its path and episode screen, stored in the manager. */
    private void seed() throws Exception {
        // The seed's path-style id is what the loaded playlist's id must equal later.
        Playlist seed = new PlaylistBuilder(app).setName("Podcast" + id + "/podcast_playlist_490533_520144_" + id)
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev520144.app490533.Podcast" + id + "_Episode").build();
        // invoke with a null target works only because setCurrentPlaylist is static; setAccessible
        // lets the call through even if it is not public.
        Method set = managerClass().getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        set.setAccessible(true);
        set.invoke(null, seed);
    }

    private Intent expandIntent() throws Exception {
        seed();
        Intent expand = intent("EXPAND");
        // Resource ids of this podcast's track arrays, 0 for any that is absent.
        expand.putExtra(EXTRA + "FILES_RES_ID", array("files"));
        expand.putExtra(EXTRA + "TITLES_RES_ID", array("titles"));
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions"));
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types"));
        expand.putExtra(EXTRA + "FILENAME", "Podcast" + id + "_playlist.json");
        // Saving after expanding writes FILENAME, which yields PLAYLIST_SAVED and is what LOAD
        // later reads.
        expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return expand;
    }

    private Intent load(long maxAge) throws ClassNotFoundException {
        Intent load = intent("LOAD");
        load.putExtra(EXTRA + "FILENAME", "Podcast" + id + "_playlist.json");
        // Largest age the saved file may have: one day in the success case, 5 ms in the stale
        // case.
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return load;
    }

    private Playlist current() throws Exception {
        Method get = managerClass().getDeclaredMethod("getCurrentPlaylist");
        get.setAccessible(true);
        return (Playlist) get.invoke(null);
    }

    @Test
    public void expandSavesTheFeedsEpisodesAndLoadReadsThemBack() throws Exception {
        host = PodcastHost.start();
        send(expandIntent(), "PLAYLIST_SAVED");
        // Clears the static current playlist, so the one checked after LOAD must come from the
        // file.
        Method set = managerClass().getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        set.setAccessible(true);
        set.invoke(null, (Playlist) null);

        Intent loaded = send(load(86400000L), "PLAYLIST_LOADED");
        assertEquals("Podcast" + id + "_playlist.json", loaded.getStringExtra(EXTRA + "FILENAME"));
        Playlist p = current();
        assertNotNull(p);
        assertEquals("Podcast" + id + "/podcast_playlist_490533_520144_" + id, p.getId());
        // Odd ids have three feed episodes and even ids two; 13513 gives 3.
        int episodes = id % 2 == 1 ? 3 : 2;
        String[] types = app.getResources().getStringArray(array("types"));
        // Types entry 0 is replaced by the episodes and entries 1 onward follow them, so 3
        // episodes and 4 types give 3 + 4 - 1 = 6 tracks.
        assertEquals(episodes + types.length - 1, p.size());
        for (int i = 0; i < episodes; i++) {
            AudioItem item = p.getItem(i);
            assertEquals("Podcast " + id + " episode " + (i + 1), item.getTitle());
            assertEquals("http://127.0.0.1:8573/audio/episode" + (i + 1) + ".mp3", item.getUri());
            assertNotNull(DateParser.parse(item.getDate()));
            assertEquals("Podcast " + id, item.getAlbum());
            assertEquals("Podcast " + id + " host", item.getArtist());
            assertTrue(item.isDownloadable());
        }
        // Type i sits at episodes + i - 1; with 3 episodes, type 1 is item 3.
        for (int i = 1; i < types.length; i++)
            assertEquals(AudioEntry.valueOf(types[i]), p.getItem(episodes + i - 1).getTrackType());
    }

    @Test
    public void loadReportsAMissingFileAsNotFound() throws Exception {
        // A fresh app has no saved file, so LOAD reports NOT_FOUND.
        assertEquals("NOT_FOUND", status(send(load(86400000L), "PLAYLIST_NOT_LOADED")));
    }

    @Test
    public void loadReportsACopyOlderThanTheMaxAgeAsStale() throws Exception {
        host = PodcastHost.start();
        send(expandIntent(), "PLAYLIST_SAVED");
        // 20 ms of sleep makes the saved copy older than the 5 ms max age.
        Thread.sleep(20);
        assertEquals("STALE", status(send(load(5L), "PLAYLIST_NOT_LOADED")));
    }

    @Test
    public void loadWithAnEmptyFileNameIsAnError() throws Exception {
        Intent load = load(86400000L);
        load.putExtra(EXTRA + "FILENAME", "");
        assertEquals("ERROR_LOADING", status(send(load, "ERROR")));
    }

    @Test
    public void expandFailsWhenTheFeedCannotBeFetched() throws Exception {
        // The host never starts, so fetching the feed fails.
        assertEquals("ERROR_EXPANDING", status(send(expandIntent(), "ERROR")));
    }

    @Test
    public void cancelStopsAnExpansionWaitingForTheFeed() throws Exception {
        // Binds the host's port on loopback with a backlog of 1, so the manager's request connects
        // but gets no answer until the test writes one.
        try (ServerSocket silent = new ServerSocket(PodcastHost.PORT, 1, java.net.InetAddress.getLoopbackAddress())) {
            CountDownLatch asked = new CountDownLatch(1);
            List<Socket> held = new ArrayList<>();
            // Accepts the one connection on another thread and counts down once the manager has
            // connected.
            new Thread(() -> {
                try {
                    held.add(silent.accept());
                    asked.countDown();
                } catch (IOException e) {
                }
            }).start();
            // Start id 1 for EXPAND and 2 for CANCEL, both on the same service instance.
            ServiceController<? extends Service> c = Robolectric.buildService(managerClass(), expandIntent()).create();
            started.add(c);
            c.startCommand(0, 1);
            // Waits up to ten seconds for the fetch to begin, so CANCEL reaches an expansion in
            // progress.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            c.withIntent(intent("CANCEL")).startCommand(0, 2);
            // The feed is answered only now, so the expansion finishes its fetch after the CANCEL.
            try (Socket s = held.get(0)) {
                java.io.InputStream request = s.getInputStream();
                // Reads until four line-end bytes in a row, the CRLF CRLF that ends the request
                // headers; any other byte resets the count to 0.
                for (int n = 0, b; n < 4 && (b = request.read()) != -1;)
                    n = (b == '\r' || b == '\n') ? n + 1 : 0;
                // A minimal HTTP/1.0 reply with an RSS channel that has no items.
                s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<rss><channel><title>t</title></channel></rss>".getBytes("UTF-8"));
            }
            // The late reply must not complete the expansion; the ERROR broadcast carries
            // CANCELLED_EXPANDING.
            assertEquals("CANCELLED_EXPANDING", status(await("ERROR")));
        }
    }
}
