/*
 * Tests AudioService in Robolectric. setUp creates the cache service and makes it answer the
 * player's bind. It binds the player with a START intent and records every player broadcast in
 * received. Each test calls episodes, which builds a playlist and gives the shadow MediaPlayer a
 * duration for every track, then calls play to hand the playlist over and start it. Later commands
 * go through send, which delivers the intent by onStartCommand and runs the main looper, so the
 * broadcasts it causes are in received before any assertion reads them. Playback time passes only
 * through idle, which moves the main looper's clock and so drives position updates and track ends.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import podcasthost.PodcastHost;

/**
 * Drives the player by the binder and intents of the screens, over a podcast's episodes from the
 * stand-in host. The platform's MediaPlayer is Robolectric's: it is told here how long each source
 * plays, or how it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of every extra key the player reads and writes; the helpers append the key name, as
     * in EXTRA + "STATE".
     */
    private static final String EXTRA = "com.mivorio.dev520144.app490533.extra.";
    /**
     * Sole PODCAST track handed to PlaylistBuilder in episodes; the tests then see three episode
     * tracks with their own titles and audio URIs, so it is expanded from the host started in
     * setUp.
     */
    private static final String FEED = "http://127.0.0.1:8573/feeds/podcast13513.xml";

    private Application app;
    private PodcastHost host;
    private ServiceController<AudioCacheService> cacheController;
    private ServiceController<AudioService> controller;
    private AudioCacheService cache;
    private AudioService player;
    /**
     * Every broadcast the receiver has seen, in arrival order; last, states and trackChanges scan
     * it, and it only grows during a test, so their counts are cumulative.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Start id for startCommand; send pre-increments it, so the first command gets 1 and each
     * later one a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR" })
            filter.addAction("com.mivorio.dev520144.app490533.broadcast." + a);
        // With CATEGORY_DEFAULT in the filter, broadcasts that carry that category match too;
        // those with no category match either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The host must be up before any test builds a playlist from FEED.
        host = PodcastHost.start();
        // the download cache, which the player binds with the cache's START action
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        // Makes every bindService to AudioCacheService return this controller's binder, so the
        // player binds to the same instance kept in cache, the one the download test fills in.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cacheController.get().onBind(new Intent(AudioCacheService.action.START, null, app, AudioCacheService.class)));
        cache = cacheController.get();
        // The player is bound directly through onBind and the binder's getService gives the
        // instance the tests call; PLAYER_TYPE 2 matches what play sends and what the broadcasts
        // echo back.
        controller = Robolectric.buildService(AudioService.class).create();
        Intent start = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, app, AudioService.class);
        start.putExtra(EXTRA + "PLAYER_TYPE", 2);
        player = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
        // Runs whatever creation and binding posted to the main looper before any test begins.
        idle(Duration.ZERO);
    }

    @After
    public void tearDown() {
        // Destroys the player before the cache it is bound to, then stops the host.
        controller.destroy();
        cacheController.destroy();
        host.stop();
    }

    /** The episodes of the feed, as the playlist manager's EXPAND builds them; each plays as long as the feed says. */
    private Playlist episodes(ShuffleMode shuffle, RepeatMode repeat) {
        // The duration loop runs after build, so it covers the tracks the built playlist holds;
        // getDuration is multiplied by 1000, so a 3-second track gets MediaInfo(3000, 0), whose
        // second argument is a preparation delay of zero.
        Playlist playlist = new PlaylistBuilder("Podcast13513/podcast_playlist_490533_520144_13513", "Podcast 13513")
                .addTracks(new String[] { FEED }, new String[] { "Podcast 13513" }, new String[] { "" }, new String[] { "PODCAST" })
                .setShuffleMode(shuffle).setRepeatMode(repeat).build();
        for (AudioItem item : playlist.getTracks())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUri()), new MediaInfo(item.getDuration() * 1000, 0));
        return playlist;
    }

    /** What a screen does on Play: hands over its playlist, then PLAY with the track and player type. */
    private void play(Playlist playlist, int index) {
        // Same order a screen uses: setPlaylist, refresh, setActive(true), and only then the PLAY
        // intent.
        player.setPlaylist(playlist);
        player.refresh();
        player.setActive(true);
        // The play action string comes from the player itself, so the test follows whatever name
        // it defines.
        Intent intent = new Intent(player.getPlayAction(), null, app, player.getClass());
        intent.putExtra(EXTRA + "TRACK_INDEX", index);
        intent.putExtra(EXTRA + "PLAYER_TYPE", 2);
        send(intent);
    }

    private void send(String action) {
        send(new Intent(action, null, app, AudioService.class));
    }

    private void send(Intent intent) {
        // withIntent sets the intent that onStartCommand receives; flags are 0.
        controller.withIntent(intent).startCommand(0, ++startId);
        // A zero-length idle runs only tasks already due, so broadcasts posted for now are
        // delivered, while timed work such as position updates waits for a later idle.
        idle(Duration.ZERO);
    }

    private void idle(Duration duration) {
        // Advances the main looper's clock by duration and runs each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Scans from the end, so the most recent broadcast of that kind wins; actions are matched by
     * suffix.
     */
    private Intent last(String broadcast) {
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i).getAction().endsWith("broadcast." + broadcast))
                return received.get(i);
        throw new AssertionError("no " + broadcast + " broadcast");
    }

    /**
     * The STATE extra of each STATE_CHANGED broadcast in arrival order; a first play yields
     * Preparing, then Playing.
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent r : received)
            if (r.getAction().endsWith("STATE_CHANGED"))
                states.add(r.getStringExtra(EXTRA + "STATE"));
        return states;
    }

    private int trackChanges() {
        int n = 0;
        for (Intent r : received)
            n += r.getAction().endsWith("TRACK_CHANGED") ? 1 : 0;
        return n;
    }

    @Test
    public void anEpisodeStreamsFromTheHostPausesResumesAndStops() {
        Playlist playlist = episodes(ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        // Index 1 is the second track, hence the title ending in episode 2.
        play(playlist, 1);
        assertEquals(List.of("Preparing", "Playing"), states());
        Intent state = last("STATE_CHANGED");
        assertEquals(2, state.getIntExtra(EXTRA + "PLAYER_TYPE", 0));
        assertTrue(playlist.getItem(1).isSameAs((AudioItem) state.getParcelableExtra(EXTRA + "CURRENT_ITEM")));
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(EXTRA + "TRACK_INDEX", -1));
        assertEquals(PlaybackState.Playing, playlist.getState());
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(player.isStreaming());
        assertEquals("Podcast 13513 episode 2", player.getNowPlayingText());

        // 1.5 seconds of playback must have produced a position broadcast at 1000 ms or later.
        idle(Duration.ofMillis(1500));
        Intent position = last("POSITION_CHANGED");
        assertEquals("http://127.0.0.1:8573/audio/episode2.mp3", position.getStringExtra(EXTRA + "FILE"));
        assertTrue(position.getIntExtra(EXTRA + "SEEK_POSITION", 0) >= 1000);

        send(player.getPauseAction());
        assertEquals(PlaybackState.Paused, playlist.getState());
        // at is read while paused; a further second of looper time must leave it unchanged.
        int at = player.getPosition();
        idle(Duration.ofMillis(1000));
        assertEquals(at, player.getPosition());

        // after an ad, only the item paused for it plays on
        Intent afterAd = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
        afterAd.putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(0));
        send(afterAd);
        assertTrue(player.isPaused());
        // putExtra replaces AUDIO_ITEM on the same intent, so the second send differs from the
        // first only in the item.
        afterAd.putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(1));
        send(afterAd);
        assertTrue(player.isPlaying());
        send(player.getPauseAction());

        // PLAY of the paused track resumes it where it is, without preparing it again
        play(playlist, 1);
        // Pairs in order: Preparing and Playing from the first play, Paused and Playing from the
        // pause and the ad resume, then Paused and Playing from the last pause and this PLAY.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Paused", "Playing"), states());
        idle(Duration.ofMillis(500));
        // There was no idle between the second pause and this PLAY, so the position stands near
        // at; it passes at only if playback resumed from there and the clock ran for 500 ms.
        assertTrue(player.getPosition() > at);

        send(player.getStopAction());
        assertEquals(PlaybackState.Stopped, playlist.getState());
        assertFalse(player.isPrepared());
        assertEquals("No track", player.getNowPlayingText());
    }

    @Test
    public void previousNextAndTheEndOfATrackFollowRepeatAndShuffle() {
        Playlist playlist = episodes(ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        play(playlist, 1);
        // From index 1, next reaches 2, the last of the three tracks; a second next there with
        // repeat OFF must not add a TRACK_CHANGED.
        send(player.getNextAction());
        assertEquals(2, player.getTrackIndex());
        int changes = trackChanges();
        send(player.getNextAction());
        assertEquals(changes, trackChanges());
        send(player.getPreviousAction());
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(EXTRA + "TRACK_INDEX", -1));

        // ONE_TRACK plays the ended track again, but the user may still skip it
        player.setRepeatMode(RepeatMode.ONE_TRACK);
        changes = trackChanges();
        // 3100 ms lets the current track run out; its replay counts as exactly one more
        // TRACK_CHANGED and keeps index 1.
        idle(Duration.ofMillis(3100));
        assertEquals(changes + 1, trackChanges());
        assertEquals(1, player.getTrackIndex());
        assertTrue(player.isPlaying());
        send(player.getNextAction());
        assertEquals(2, player.getTrackIndex());

        // ALL_TRACKS goes round at both ends
        player.setRepeatMode(RepeatMode.ALL_TRACKS);
        // 1100 ms lets track 2 end, and the next index after the last is 0; previous from 0 then
        // goes to 2.
        idle(Duration.ofMillis(1100));
        assertEquals(0, player.getTrackIndex());
        assertTrue(player.isPlaying());
        send(player.getPreviousAction());
        assertEquals(2, player.getTrackIndex());

        // OFF stops at the end of the last track
        player.setRepeatMode(RepeatMode.OFF);
        // Track 2 runs out again; playback stops and the current index stays on the last track.
        idle(Duration.ofMillis(1100));
        assertEquals(PlaybackState.Stopped, playlist.getState());
        assertEquals(2, playlist.getCurrentIndex());

        // Registers durations again for the shuffled playlist, which play then puts in place of
        // the first; each next must land on an index other than the one before and keep playing.
        Playlist shuffled = episodes(ShuffleMode.SHUFFLE, RepeatMode.OFF);
        play(shuffled, 0);
        for (int i = 0; i < 5; i++) {
            int before = player.getTrackIndex();
            send(player.getNextAction());
            assertNotEquals(before, player.getTrackIndex());
            assertTrue(player.isPlaying());
        }
    }

    @Test
    public void aDownloadedEpisodePlaysItsCachedFile() throws IOException {
        Playlist playlist = episodes(ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
        String uri = playlist.getItem(0).getUri();
        // Copies an episode file into the app cache dir so a real local path exists.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloaded-episode1.mp3");
        Files.copy(new File("stubs/podcasthost/files/audio/episode1.mp3").toPath(), file.toPath());
        // Marks the episode's URI as cached and points it at the copy, in the cache instance the
        // player is bound to.
        cache.setFilePath(uri, file.getPath());
        cache.setCached(uri, true);
        // The local path gets a 2-second MediaInfo, while the remote URI throws on setDataSource,
        // so playback can only succeed from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(2000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("not to be streamed"));

        play(playlist, 0);
        assertTrue(player.isPlaying());
        assertTrue(player.isPlayingLocalFile());
        assertFalse(player.isStreaming());
        // player.player is the service's MediaPlayer; its shadow reports which data source was
        // set.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player.player).getDataSource());
        idle(Duration.ofMillis(1000));
        // Position broadcasts still name the episode's URI, not the local path.
        assertEquals(uri, last("POSITION_CHANGED").getStringExtra(EXTRA + "FILE"));
    }

    @Test
    public void aBadUriOrAFailureWhilePlayingEndsInError() {
        Playlist playlist = new PlaylistBuilder("Podcast13513/bad", "bad")
                .addTracks(new String[] { "http://127.0.0.1:8573/audio/missing.mp3", "http://127.0.0.1:8573/audio/episode2.mp3" },
                        new String[] { "Missing", "Breaks" }, new String[] { "", "" }, new String[] { "AUDIO_FILE", "AUDIO_FILE" })
                .build();
        // setDataSource of track 0 throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getItem(0).getUri()), new IOException("404"));
        MediaInfo breaks = new MediaInfo(3000, 0);
        // 500 ms into its 3000 ms, the second track reports MEDIA_ERROR_UNKNOWN with extra
        // MEDIA_ERROR_IO.
        breaks.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getItem(1).getUri()), breaks);

        play(playlist, 0);
        // The message is "Error: " followed by the failing track's title.
        assertEquals("Error: Missing", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertTrue(player.isStopped());

        play(playlist, 1);
        assertTrue(player.isPlaying());
        // 1000 ms is past the 500 ms error offset.
        idle(Duration.ofMillis(1000));
        assertEquals("Error: Breaks", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, playlist.getState());
        assertFalse(player.isPrepared());
    }
}
