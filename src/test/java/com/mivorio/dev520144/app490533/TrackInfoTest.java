/*
 * Runs AssetInfoTask, FileInfoTask and MetadataTask, and collects their reports through two
 * listeners into results and errors. result() drains results one entry at a time after idling the
 * main looper. The tag tests register values per source with the shadow retriever before starting
 * a task, and the task reports those values. The status tests run PodcastHost, either on its own
 * files or on an empty temporary directory at a port picked here. They check the parsed fields, or
 * the order of error codes and the shared empty instances.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import podcasthost.PodcastHost;

/**
 * The tasks that fill the track-info dialog, run as the list screens run them: an asset's and a
 * file's tags (read by Robolectric's MediaMetadataRetriever, which is told the tags here), and a
 * live stream's status page from the stand-in host.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Only its bytes and length are used here. The tags the tasks report come from tag.
     */
    private static final File EPISODE = new File("stubs/podcasthost/files/audio/episode1.mp3");

    /**
     * Each tag result or onAdReady result, in arrival order.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Each onStatusChange, stored as the status, a space and the URL, e.g. -2 followed by the live
     * URL.
     */
    private final List<String> errors = new ArrayList<>();

    private final MetadataCallback tagsCallback = new MetadataCallback() {
        @Override
        public void onMetadata(TrackMetadata2 metadata) {
            results.add(metadata);
        }
    };

    private final AdEventListener statusListener = new AdEventListener() {
        @Override
        public void onStatusChange(String url, int status) {
            errors.add(status + " " + url);
        }

        @Override
        public void onAdReady(TrackMetadata metadata) {
            results.add(metadata);
        }
    };

    /** Waits for the task's result on the main thread. */
    private Object result() throws InterruptedException {
        // Polls at most 1000 rounds of 10 ms, about 10 s. If nothing was delivered, remove(0)
        // throws and fails the test.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    /**
     * The shadow looks values up by data source, so the source given here must match what the task
     * hands the retriever.
     */
    private static void tag(DataSource source, String title, String artist, String albumArtist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, 7, title);
        // With a null artist, nothing is stored under the artist key, which is how the first test
        // leaves the artist missing.
        if (artist != null)
            ShadowMediaMetadataRetriever.addMetadata(source, 2, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, 13, albumArtist);
        ShadowMediaMetadataRetriever.addMetadata(source, 1, album);
        ShadowMediaMetadataRetriever.addMetadata(source, 8, year);
    }

    @Test
    public void anAssetsTagsAreReadWithTheAlbumArtistStandingInForAMissingArtist() throws Exception {
        // The same descriptor, offset 0 and full length build the data source below, so the
        // registered tags are found for this asset.
        AssetFileDescriptor asset = new AssetFileDescriptor(ParcelFileDescriptor.open(EPISODE, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                EPISODE.length());
        tag(DataSource.toDataSource(asset.getFileDescriptor(), 0, EPISODE.length()), "Bell", null, "The Band", "Sounds", "2011");
        new AssetInfoTask(tagsCallback).execute(asset);
        TrackMetadata2 tags = (TrackMetadata2) result();
        // The missing artist is filled from the album artist, The Band.
        assertEquals("The Band", tags.getArtist());
        assertEquals("Sounds", tags.getAlbum());
        assertEquals("2011", tags.getYear());
    }

    @Test
    public void aFilesTagsAreReadFromItsPathOrItsUriAndAnUnreadableFileGivesNone() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "episode1.mp3");
        Files.copy(EPISODE.toPath(), file.toPath());
        tag(DataSource.toDataSource(file.getPath()), "Episode 1", "Host", "Band", "Podcast 13513", "2026");
        new FileInfoTask(tagsCallback).execute(file.getPath());
        TrackMetadata2 tags = (TrackMetadata2) result();
        assertEquals("Host", tags.getArtist());
        assertEquals("Podcast 13513", tags.getAlbum());
        assertEquals("2026", tags.getYear());

        String uri = "http://127.0.0.1:8573/audio/episode2.mp3";
        // A URL is keyed as a data source just as a path is.
        tag(DataSource.toDataSource(uri), "Episode 2", "Guest", "Band", "Podcast 13514", "2025");
        new FileInfoTask(tagsCallback).execute(uri);
        assertEquals("Guest", ((TrackMetadata2) result()).getArtist());

        String broken = "http://127.0.0.1:8573/audio/broken.mp3";
        // When the retriever throws for this URL, the task gives the shared TrackMetadata2.empty()
        // instance, checked by identity.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException("not audio"));
        new FileInfoTask(tagsCallback).execute(broken);
        assertSame(TrackMetadata2.empty(), result());
    }

    @Test
    public void aLiveStreamsStatusPageIsReadIntoTheDialogsFields() throws Exception {
        PodcastHost host = PodcastHost.start();
        try {
            // Second entry of the podcast's track list, read from the running host.
            String live = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Podcast13513_track_files)[1];
            new MetadataTask(statusListener).execute(live);
            TrackMetadata status = (TrackMetadata) result();
            // A good page reports no status error before the parsed fields.
            assertEquals(List.of(), errors);
            assertEquals(12, status.getCurrentListeners());
            assertEquals(1, status.getStatus());
            assertEquals(40, status.getPeakListeners());
            assertEquals(100, status.getMaxListeners());
            assertEquals(9, status.getUniqueListeners());
            assertEquals(128, status.getBitrate());
            assertEquals("The morning show", status.getSongTitle());
        } finally {
            host.stop();
        }
    }

    @Test
    public void aBadStatusPageIsReportedWithItsErrorCodeBeforeTheEmptyStatus() throws Exception {
        File root = Files.createTempDirectory("stream").toFile();
        int port;
        // Binding to port 0 lets the system pick a free port. The socket is closed again so the
        // host can use that port later.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        String live = "http://127.0.0.1:" + port + "/live.mp3";
        // no server
        new MetadataTask(statusListener).execute(live);
        // With nothing listening, the task gives TrackMetadata.empty().
        assertSame(TrackMetadata.empty(), result());
        // Started on the empty directory, so at first no status page exists.
        PodcastHost host = PodcastHost.start(root, port);
        try {
            // no status page
            new MetadataTask(statusListener).execute(live);
            assertSame(TrackMetadata.empty(), result());
            // a page that is not a status page
            Files.write(new File(root, "7.html").toPath(), "<html><body>It works!</body></html>".getBytes("UTF-8"));
            // Root now holds 7.html, whose content is not a status page.
            new MetadataTask(statusListener).execute(live);
            assertSame(TrackMetadata.empty(), result());
        } finally {
            host.stop();
        }
        // One code per failed run, in the order no server, no page, wrong page.
        assertEquals(List.of("-2 " + live, "-1 " + live, "-3 " + live), errors);

        MetadataTask cancelled = new MetadataTask(statusListener);
        cancelled.execute(live);
        // Cancelled right after starting. After a pause and a looper idle, neither listener has
        // been called again.
        cancelled.cancel(true);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), results);
        assertEquals(3, errors.size());
    }
}
