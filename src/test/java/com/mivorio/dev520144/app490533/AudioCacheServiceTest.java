/*
 * Runs AudioCacheService, and the services it starts, on Robolectric's main looper. Episodes are
 * fetched from a local HTTP host serving the files in stubs/podcasthost/files, and each test
 * checks the broadcasts, statuses and files a request leaves behind. setUp registers one receiver
 * for every cache and downloader broadcast, starts the host on a free port, sends START and binds
 * to the cache. Robolectric only records service starts, so run and await pump the looper and hand
 * each started intent to its service. A small raw-socket server covers slow responses and
 * responses of the wrong type.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import podcasthost.PodcastHost;

/** Drives the download cache by the intents and calls of its screens, against the stand-in podcast host. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * This is the prefix of every extra key the broadcasts carry, as in EXTRA + "TO_PATH".
     */
    private static final String EXTRA = "com.mivorio.dev520144.app490533.extra.";
    private String base;
    private String episode;

    private Application app;
    private PodcastHost host;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;
    /**
     * There is one controller per started service type. Reusing it sends later intents to the same
     * instance, and tearDown destroys each one.
     */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> started = new HashMap<>();
    /**
     * Holds every matching broadcast in arrival order; tests clear it when they only want later
     * ones.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * A single increasing counter gives each startCommand, to the cache or to a relayed service,
     * its own id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // External storage is marked writable here; one test switches it to read-only to check
        // that downloads are refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] { "DOWNLOADING", "DOWNLOADED", "DELETED", "SAVED", "LOADED", "ERROR", "ALREADY_IN_CACHE", "STATUS_CHANGE" })
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast." + a);
        filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
        // Adding the default category lets the filter match broadcasts that carry it, since an
        // intent with a category the filter lacks does not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // the stand-in host on a free loopback port, so that test runs beside this one don't collide
        int port;
        // The try closes the probe socket, so the host can bind the same port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        host = PodcastHost.start(new File("stubs/podcasthost/files"), port);
        base = "http://127.0.0.1:" + port + "/";
        episode = base + "audio/episode1.mp3";
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // The cache gets a START command first; its binder then yields the service object that the
        // direct-call asserts use.
        Intent start = intent(AudioCacheService.action.START, null);
        send(start);
        cache = (AudioCacheService) ((ServiceBinder) controller.get().onBind(start)).getService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        for (ServiceController<? extends Service> c : started.values())
            c.destroy();
        // Every service is destroyed before the host is stopped.
        host.stop();
    }

    private Intent intent(String action, String uri) {
        // Builds an explicit intent to the cache with the uri under FROM_URI; a null uri is put as
        // a null extra.
        Intent intent = new Intent(action, null, app, AudioCacheService.class);
        intent.putExtra(EXTRA + "FROM_URI", uri);
        return intent;
    }

    private void send(Intent intent) {
        // Delivers the intent to onStartCommand with flags 0 and a fresh start id.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private Intent download(String uri, boolean overwrite) {
        Intent download = intent(AudioCacheService.action.DOWNLOAD, uri);
        // AUTOPLAY is returned on the ALREADY_IN_CACHE reply, and OVERWRITE true forces a new
        // download with a new target path; the first test checks both.
        download.putExtra(AudioCacheService.extra.AUTOPLAY, true);
        download.putExtra(AudioCacheService.extra.OVERWRITE, overwrite);
        return download;
    }

    /** Delivers the broadcasts, then hands each intent the services started to its service, as the system does. */
    private void run() throws Exception {
        // Idling first lets broadcasts, and any service starts the cache posted, happen before the
        // queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop runs until the queue is empty, so a service started during another service's
        // command is relayed in the same pass.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
            // The class is loaded from the intent's component, so only explicit intents can be
            // relayed here.
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            if (!started.containsKey(type))
                started.put(type, Robolectric.buildService(type).create());
            started.get(type).withIntent(next).startCommand(0, ++startId);
        }
    }

    private Intent await(String action) throws Exception {
        // Polls up to 1000 times at 10 ms, since the downloader works away from this thread.
        for (int i = 0; i < 1000; i++) {
            run();
            // This returns the first matching broadcast ever received, not only new ones, which is
            // why tests clear received before awaiting a later one.
            for (Intent r : received)
                if (r.getAction().endsWith("broadcast." + action))
                    return r;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action + " broadcast; got " + received);
    }

    private List<String> statuses(String uri) {
        List<String> statuses = new ArrayList<>();
        // Only STATUS_CHANGE broadcasts whose FILE extra is this uri count, in arrival order, so
        // other downloads' statuses don't mix in.
        for (Intent r : received)
            if (r.getAction().endsWith("STATUS_CHANGE") && uri.equals(r.getStringExtra(EXTRA + "FILE")))
                statuses.add(r.getStringExtra(EXTRA + "STATUS"));
        return statuses;
    }

    private String downloaded(String uri) throws Exception {
        send(download(uri, false));
        return await("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
    }

    /** A test-local server answering one request with the given type and body; it holds back all after the first `early` bytes until hold is counted down. */
    private static int serve(String type, byte[] body, int early, CountDownLatch hold) throws Exception {
        // Port 0 gets a free port from the system, and a backlog of 1 is enough for the single
        // request.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both the server and the accepted socket, which ends the
            // response.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                InputStream in = socket.getInputStream();
                // Reads until four CR or LF characters in a row, the blank line that ends the
                // request headers; any other byte resets the count. For "\r\n\r\n" the count runs
                // 1, 2, 3, 4 and stops.
                for (int c, n = 0; n < 4 && (c = in.read()) != -1;)
                    n = c == '\r' || c == '\n' ? n + 1 : 0;
                OutputStream out = socket.getOutputStream();
                // Content-Length gives the full body, so the client keeps waiting for the held
                // bytes.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
                out.write(body, 0, early);
                out.flush();
                // With a latch of count 0 this returns at once, and the whole body goes out
                // together.
                hold.await();
                out.write(body, early, body.length - early);
            } catch (Exception e) {
            }
        }).start();
        // The socket is already bound before the thread starts, so a request sent as soon as this
        // returns waits in the backlog until accept.
        return server.getLocalPort();
    }

    @Test
    public void anEpisodeIsDownloadedToExternalStorageAndThenAnsweredFromTheCache() throws Exception {
        String path = downloaded(episode);
        // The host serves this file, so the cached copy must match it byte for byte.
        byte[] served = Files.readAllBytes(new File("stubs/podcasthost/files/audio/episode1.mp3").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getPath()));
        // await also returns earlier broadcasts, so DOWNLOADING and PROGRESS are still found after
        // DOWNLOADED.
        assertEquals(path, await("DOWNLOADING").getStringExtra(EXTRA + "TO_PATH"));
        Intent progress = await("PROGRESS");
        assertEquals(served.length, progress.getLongExtra(EXTRA + "TOTAL_BYTES", 0));
        // This is the full status sequence for one fresh download.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(episode));
        assertTrue(cache.isCached(episode));

        // A second plain download is answered from the cache: it returns true, starts no service,
        // and sends ALREADY_IN_CACHE with the same path and the autoplay flag.
        assertTrue(cache.download(episode, false, true));
        assertNull(shadowOf(app).peekNextStartedService());
        Intent again = await("ALREADY_IN_CACHE");
        assertEquals(path, again.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(again.getBooleanExtra(AudioCacheService.extra.AUTOPLAY, false));

        send(download(episode, true));
        // With overwrite, a downloader intent is queued with a different target path; peek leaves
        // that intent in the queue.
        assertNotEquals(path, shadowOf(app).peekNextStartedService().getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void aDownloadCancelledMidwayEndsCancelledAndLeavesNoFile() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The body is 40000 bytes: the first 10000 go out at once and the rest wait for the latch,
        // so the download is still in progress when it is cancelled.
        String uri = "http://127.0.0.1:" + serve("audio/mpeg", new byte[40000], 10000, hold) + "/slow.mp3";
        send(download(uri, false));
        // Waiting for PROGRESS shows the first bytes arrived before the cancel.
        await("PROGRESS");
        String path = await("DOWNLOADING").getStringExtra(EXTRA + "TO_PATH");
        // The cancel is a direct call; run relays whatever it starts before the held bytes are
        // released.
        cache.cancelDownload(uri);
        run();
        // Releasing the held bytes lets the response finish, so the downloader's handling can end.
        hold.countDown();
        // waits until the downloader has handled every intent it was given
        shadowOf((Looper) ReflectionHelpers.getField(started.get(FileDownloader.class).get(), "mServiceLooper")).idle();
        run();
        assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "CANCELLED"), statuses(uri));
        // The partly written file must be gone.
        assertFalse(new File(path).exists());
        // No broadcast may report success or failure for the cancelled download.
        for (Intent r : received)
            assertFalse(r.getAction(), r.getAction().endsWith("DOWNLOADED") || r.getAction().endsWith("ERROR"));
    }

    @Test
    public void aFailingDownloadEndsInErrorWithItsMessage() throws Exception {
        // The host has no file at this path, and the error message must name it.
        String missing = base + "audio/missing.mp3";
        send(download(missing, false));
        Intent error = await("ERROR");
        assertEquals(missing, error.getStringExtra(EXTRA + "FROM_URI"));
        assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("missing.mp3"));
        assertEquals(CacheStatus.ERROR, cache.getStatus(missing));
        assertFalse(cache.isCached(missing));

        // Cleared so that the second await finds the new ERROR, not the first one.
        received.clear();
        // This is a complete 100-byte response (early equals the length and the latch is at zero)
        // typed text/html, which the cache refuses with this message and without leaving a file.
        String page = "http://127.0.0.1:" + serve("text/html; charset=utf-8", new byte[100], 100, new CountDownLatch(0)) + "/page";
        send(download(page, false));
        assertEquals("Unacceptable content-type.", await("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertFalse(new File(cache.getFilePath(page)).exists());
        assertEquals(CacheStatus.ERROR, cache.getStatus(page));
    }

    @Test
    public void deleteRemovesTheDownloadedFile() throws Exception {
        String path = downloaded(episode);
        received.clear();
        send(intent(AudioCacheService.action.DELETE, episode));
        assertEquals(path, await("DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(episode));
        // After a delete the status goes back to READY.
        assertEquals(CacheStatus.READY, cache.getStatus(episode));
    }

    @Test
    public void withoutWritableStorageNothingIsDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // With read-only storage, download returns false, starts nothing and does not record the
        // uri.
        assertFalse(cache.download(episode, false, false));
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(cache.contains(episode));
    }

    @Test
    public void theCacheMapIsSavedAndLoadedBack() throws Exception {
        // requestCache loads the named map, which LOADED announces.
        cache.requestCache("Podcast13513_cache.dat");
        await("LOADED");
        String path = downloaded(episode);
        Intent save = intent(AudioCacheService.action.SAVE_CACHE, null);
        save.putExtra(AudioCacheService.extra.FILENAME, "Podcast13513_cache.dat");
        send(save);
        assertEquals("Podcast13513_cache.dat", await("SAVED").getStringExtra(AudioCacheService.extra.FILENAME));
        received.clear();
        // switching to another podcast's cache saves this one first
        cache.requestCache("Podcast13514_cache.dat");
        await("SAVED");
        assertEquals("Podcast13514_cache.dat", await("LOADED").getStringExtra(AudioCacheService.extra.FILENAME));
        // The other podcast's map does not hold the episode.
        assertFalse(cache.contains(episode));

        received.clear();
        Intent load = intent(AudioCacheService.action.LOAD_CACHE, null);
        load.putExtra(AudioCacheService.extra.FILENAME, "Podcast13513_cache.dat");
        send(load);
        await("LOADED");
        // Loading the first file back restores the status, the cached flag and the path.
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(episode));
        assertTrue(cache.isCached(episode));
        assertEquals(path, cache.getFilePath(episode));
        // 42000 is the progress value, read back by getProgress after the parcel round trip.
        cache.setStatusAt(episode, 42000, CacheStatus.PAUSED);
        run();
        // setStatusAt sends exactly one STATUS_CHANGE carrying the new status.
        assertEquals(List.of("PAUSED"), statuses(episode));

        // the map crosses to the saver and loader as a Parcelable
        Parcel parcel = Parcel.obtain();
        ((AudioCacheMap) cache.cache).writeToParcel(parcel, 0);
        // Rewinding lets createFromParcel read from the start.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(CacheStatus.PAUSED, copy.getStatus(episode));
        assertEquals(42000, copy.getProgress(episode));
    }
}
