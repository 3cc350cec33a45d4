/*
 * Starts SetRingtoneService the way a list screen does, then checks the broadcast it answers with
 * and what it writes to MediaStore and the default sounds. setUp listens for the service's two
 * result actions and routes binds to AudioCacheService to one created instance, so a test can mark
 * an episode as downloaded before starting the service. set builds, starts and records each
 * instance, then idles the main looper until an answer arrives. lastEntry reads the newest
 * content-resolver insert, and tearDown destroys the started instances and the cache service.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Sets episodes as the device's sounds, started as the list screens start SetRingtoneService. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The first test registers this URL with the cache. The second test passes it without
     * registering it.
     */
    private static final String EPISODE = "http://127.0.0.1:8573/audio/episode1.mp3";

    private Application app;
    /**
     * Its binder is what SetRingtoneService gets when it binds to AudioCacheService, so
     * setFilePath and setCached on this instance are what the service sees.
     */
    private ServiceController<AudioCacheService> cacheController;
    /**
     * Every instance started by set, kept so tearDown can destroy it after the test.
     */
    private final List<ServiceController<SetRingtoneService>> started = new ArrayList<>();
    /**
     * Last segment of each result action, in arrival order. Each set call consumes one entry.
     */
    private final List<String> received = new ArrayList<>();
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the text after the last dot, so an action ending in .ERROR is stored
                // as ERROR.
                received.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        // Robolectric hands this binder to bindService calls for AudioCacheService, so the service
        // under test connects to cacheController's instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cacheController.get().onBind(new Intent(AudioCacheService.action.START, null, app, AudioCacheService.class)));
    }

    @After
    public void tearDown() {
        for (ServiceController<SetRingtoneService> c : started)
            c.destroy();
        cacheController.destroy();
    }

    private static AudioItem item(String uri, AudioEntry type) {
        return new AudioItem(uri, "Podcast 13513 episode 1", "", "", "", "", 2, type);
    }

    /** Starts the service as a list screen does and waits for its answer. */
    private String set(AudioItem item, int type) throws InterruptedException {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
        ServiceController<SetRingtoneService> c = Robolectric.buildService(SetRingtoneService.class, intent).create();
        started.add(c);
        // Pre-incrementing gives each startCommand in a test a distinct id.
        c.startCommand(0, ++startId);
        // Polls at most 1000 rounds of 10 ms, about 10 s, and idles the main looper each round so
        // the broadcast is delivered to the receiver.
        for (int i = 0; i < 1000 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing arrived in time, the list is empty and remove(0) throws, which fails the
        // test.
        return received.remove(0);
    }

    private ContentValues lastEntry() {
        // The last insert recorded by the shadow resolver comes from the latest set call. With no
        // inserts the index is -1 and get throws.
        List<?> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        return shadowOf(app.getContentResolver()).getInsertStatements().get(inserts.size() - 1).getContentValues();
    }

    @Test
    public void aDownloadedEpisodeBecomesTheDefaultRingtoneOrNotificationSound() throws Exception {
        // The copy is named 0001-episode1.mp3 on disk, yet the assertion below expects the
        // inserted entry to be named episode1.mp3.
        File downloaded = new File(app.getCacheDir(), "0001-episode1.mp3");
        Files.copy(new File("stubs/podcasthost/files/audio/episode1.mp3").toPath(), downloaded.toPath());
        // Registers the local copy for EPISODE and marks it cached, so the service finds the
        // episode downloaded.
        cacheController.get().setFilePath(EPISODE, downloaded.getPath());
        cacheController.get().setCached(EPISODE, true);

        assertEquals("RINGTONE_SET", set(item(EPISODE, AudioEntry.AUDIO_FILE), RingtoneManager.TYPE_RINGTONE));
        ContentValues entry = lastEntry();
        assertEquals(Environment.DIRECTORY_RINGTONES, entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("episode1.mp3", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(entry.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The new default points into the external audio collection. Reading it back must give
        // exactly the downloaded copy's bytes.
        assertTrue(ringtone.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        try (InputStream in = app.getContentResolver().openInputStream(ringtone)) {
            assertArrayEquals(Files.readAllBytes(downloaded.toPath()), in.readAllBytes());
        }

        assertEquals("RINGTONE_SET", set(item(EPISODE, AudioEntry.AUDIO_FILE), RingtoneManager.TYPE_NOTIFICATION));
        entry = lastEntry();
        assertEquals(Environment.DIRECTORY_NOTIFICATIONS, entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(entry.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // The notification default is a separate entry, and the ringtone default from the first
        // call stays unchanged.
        assertNotEquals(ringtone, notification);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aLiveStreamOrAnEpisodeNotDownloadedIsRefused() throws Exception {
        assertEquals("ERROR", set(item("http://127.0.0.1:8573/live.mp3", AudioEntry.LIVE_STREAM), RingtoneManager.TYPE_RINGTONE));
        // In this test EPISODE was never registered with the cache. Both refusals answer ERROR.
        assertEquals("ERROR", set(item(EPISODE, AudioEntry.AUDIO_FILE), RingtoneManager.TYPE_ALARM));
        // Neither refusal sets a default or inserts anything into MediaStore.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(0, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }
}
