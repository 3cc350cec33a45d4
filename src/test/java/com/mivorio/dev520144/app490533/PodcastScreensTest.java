/*
 * Drives each listed podcast's list and episode screens through one ScreenHarness per test, with
 * the runner building one test instance per id that podcasts() supplies. setUp opens the podcast's
 * list and keeps the AudioService and AudioCacheService instances the harness holds, so assertions
 * read the same services the screens start and bind. The helpers item, title and string all read
 * from the list field, so a test that moves to another screen must take the list back from back()
 * before using them again.
 */
package com.mivorio.dev520144.app490533;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each podcast's list and episode screens, run from the launcher through the real activities,
 * services and receivers (ScreenHarness) against the stand-in podcast host. A podcast joins these
 * scenarios by its id in podcasts(); its screens are found by name (Podcast135NN, Podcast135NN_Episode).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastScreensTest {
    /**
     * The "#" pattern formats the id without digit grouping, so a run is named Podcast13513 rather
     * than Podcast13,513.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0,number,#}")
    public static Collection<Object[]> podcasts() {
        // Each inner array is the single constructor argument for one run of every test.
        return Arrays.asList(new Object[][] { { 13513 }, { 13514 }, { 13515 }, { 13516 }, { 13517 }, { 13518 }, { 13519 }, { 13520 },
                { 13521 }, { 13522 }, { 13523 }, { 13524 }, { 13525 }, { 13526 }, { 13527 }, { 13528 }, { 13529 }, { 13530 }, { 13531 }, { 13532 },
                { 13533 }, { 13535 }, { 13536 }, { 13537 }, { 13538 }, { 13539 }, { 13540 }, { 13541 } });
    }

    /** Where the lists keep the chosen repeat mode. */
    private static final String REPEAT_PREFS = "com.mivorio.dev520144.app490533.SoundBoardActivity";

    /**
     * The podcast this run covers; screen classes, the saved playlist file and menu ids are all
     * built from it, e.g. 13520 gives Podcast13520, Podcast13520_Episode and
     * Podcast13520_playlist.json.
     */
    private final int id;
    private ScreenHarness harness;
    private Activity list;
    private AudioService player;
    private AudioCacheService cache;

    public PodcastScreensTest(int id) {
        this.id = id;
    }

    @Before
    public void setUp() throws Exception {
        // A fresh harness per test mounts external storage, sets every media source to 60 seconds
        // and starts the host, so no test sees another's services or screens.
        harness = new ScreenHarness();
        // openList launches the launcher screen and, when that is not this podcast's list, picks
        // the podcast's menu entry, then waits until the list has rows.
        list = harness.openList(id);
        player = harness.service(AudioService.class);
        cache = harness.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        harness.close();
    }

    /**
     * Only valid while list is the screen showing the episode rows; the row index is the adapter
     * position.
     */
    private AudioItem item(int row) {
        return ScreenHarness.item(list, row);
    }

    private String title(int row) {
        return item(row).getTitle();
    }

    private String string(int resId, Object... args) {
        return list.getString(resId, args);
    }

    /**
     * follow waits until the tap has queued an activity start and opens it over the list, so a
     * later back() returns to the list.
     */
    private Activity openEpisode(int row) {
        harness.tap(row);
        return harness.follow();
    }

    @Test
    public void theListIsExpandedFromTheFeedSavedAndLoadedFromTheSavedFileOnTheNextStart() throws Exception {
        List<String> rows = ScreenHarness.rows(list);
        assertEquals("Podcast " + id, ScreenHarness.title(list));
        assertTrue(rows.get(0), rows.get(0).startsWith("Podcast " + id + " episode 1 | "));
        assertTrue(list.getFileStreamPath("Podcast" + id + "_playlist.json").exists());

        // The next start reads the saved list; the host, holding every answer, is not asked.
        harness.back();
        // With the host stalled, any feed request would get only half a file and hang, so equal
        // rows show the list came from the saved file; closing the stall restarts the host.
        try (AutoCloseable stalled = harness.stallHost()) {
            assertEquals(rows, ScreenHarness.rows(harness.openList(id)));
        }
    }

    @Test
    public void anEpisodePlaysFromTheContextMenuAndThePlayerControlsWithItsTitleAndTime() {
        harness.chooseFromContextMenu(0, R.string.audio_context_menu_stream);
        assertTrue(player.isPlaying() && player.isStreaming());
        assertEquals(title(0), player.getNowPlayingText());
        // currentRow finds the row whose title is drawn bold.
        assertEquals(0, harness.currentRow());

        // "Go to current track" shows the episode playing, with its time.
        harness.advance(Duration.ofSeconds(3));
        // The three seconds passed on the main looper's clock are what the episode screen shows as
        // "0:03".
        harness.choose(R.id.goto_current_track);
        Activity episode = harness.follow();
        assertEquals(title(0), ScreenHarness.text(episode, R.id.title_text));
        assertEquals("0:03", ScreenHarness.text(episode, R.id.time_current));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        // back() restarts and resumes the same list activity, which title() and string() need
        // again below.
        list = harness.back();

        harness.click(R.id.pause);
        assertTrue(player.isPaused());
        harness.click(R.id.play);
        assertTrue(player.isPlaying());
        harness.click(R.id.next);
        assertEquals(title(1), player.getNowPlayingText());
        assertEquals(1, harness.currentRow());
        harness.click(R.id.prev);
        // From track 1, prev returns to track 0.
        assertEquals(0, player.getTrackIndex());
        harness.click(R.id.stop);
        assertTrue(player.isStopped());
        assertEquals(string(R.string.no_track), player.getNowPlayingText());
    }

    @Test
    public void repeatFromTheMenuGoesRoundTheListAndShuffleKeepsItsOrder() {
        // Index of the last row, so that next from it must wrap when repeating all.
        int last = ScreenHarness.rows(list).size() - 1;
        harness.choose(R.id.repeat_mode_all);
        // A remote track is streamed; a list offers "Play" for the others.
        boolean stream = harness.contextMenu(last).contains(string(R.string.audio_context_menu_stream));
        harness.chooseFromContextMenu(last, stream ? R.string.audio_context_menu_stream : R.string.audio_context_menu_play);
        assertEquals(RepeatMode.ALL_TRACKS, player.getRepeatMode());
        harness.click(R.id.next);
        // With ALL_TRACKS, next from the last track wraps to index 0.
        assertEquals(0, player.getTrackIndex());
        // The mode is stored under REPEAT_MODE as the enum's name.
        assertEquals("ALL_TRACKS", list.getSharedPreferences(REPEAT_PREFS, 0).getString("REPEAT_MODE", ""));

        harness.choose(R.id.repeat_mode_off);
        // With repeat off, prev at index 0 stays at 0 instead of wrapping to the last row.
        harness.click(R.id.prev);
        assertEquals(0, player.getTrackIndex());

        // The repeat indicator steps on from the mode set last (13515, 13525, 13526 and 13533 have none).
        if (!Arrays.asList(13515, 13525, 13526, 13533).contains(id)) {
            // Starting from OFF, each click on the indicator moves one step: ONE_TRACK, then
            // ALL_TRACKS, then back to OFF.
            for (RepeatMode next : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
                harness.click(R.id.indicator_repeat_box);
                assertEquals(next, player.getRepeatMode());
            }
        }

        // The lists play in order: their shuffle items leave it so.
        harness.choose(R.id.shuffle_mode_on);
        harness.click(R.id.next);
        // Track 0 is followed by 1, the list order, even after choosing shuffle on.
        assertEquals(1, player.getTrackIndex());
        assertEquals(ShuffleMode.SEQUENTIAL, player.getShuffleMode());
    }

    @Test
    public void anEpisodeIsDownloadedFromTheContextMenuPlayedFromTheCacheAndDeleted() throws Exception {
        // Read before the download so the cache checks below use the row's own address.
        String uri = item(1).getUri();
        harness.chooseFromContextMenu(1, R.string.audio_context_menu_download);
        // until pumps and polls up to 1000 times, sleeping 10 ms between rounds, before failing
        // with the given description.
        harness.until("the download", () -> cache.isCached(uri));
        // Lets the list redraw the row, whose third field is its cache status.
        harness.settle();
        File file = new File(cache.getFilePath(uri));
        // The cached file's size equals the host's file at the URI's path, so the whole episode
        // was written.
        assertEquals(new File("stubs/podcasthost/files" + URI.create(uri).getPath()).length(), file.length());
        assertTrue(ScreenHarness.rows(list).get(1).endsWith(" | " + string(R.string.cache_status_downloaded)));

        harness.chooseFromContextMenu(1, R.string.audio_context_menu_play);
        // isPlayingLocalFile tells playback from the cache apart from streaming.
        assertTrue(player.isPlaying() && player.isPlayingLocalFile());
        assertEquals(1, player.getTrackIndex());
        harness.click(R.id.stop);

        harness.chooseFromContextMenu(1, R.string.audio_context_menu_delete);
        harness.until("the delete", () -> !cache.isCached(uri));
        assertFalse(file.exists());
        assertEquals(string(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(harness.contextMenu(1).contains(string(R.string.audio_context_menu_download)));
    }

    @Test
    public void theEpisodeScreenOpensByATapPlaysSeeksShowsItsDownloadUntilCancelledAndDeletesADownload() throws Exception {
        // A partly heard episode opens at its saved position.
        cache.setProgress(item(1).getUri(), 2000);
        // The 2000 ms saved for the episode before opening is where its seek bar starts.
        Activity episode = openEpisode(1);
        assertEquals(ScreenHarness.screen(id, "_Episode"), episode.getClass());
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        assertEquals(2000, seekBar.getProgress());
        assertEquals(title(1), ScreenHarness.text(episode, R.id.title_text));
        // Row 1 is shown as "2 of N", where N is the list's row count.
        assertEquals(string(R.string.x_of_y, 2, ScreenHarness.rows(list).size()), ScreenHarness.text(episode, R.id.track_text));

        harness.click(R.id.play);
        assertTrue(player.isPlaying());
        assertEquals(title(1), player.getNowPlayingText());
        // While it plays, the time label stays (it blinks only while paused).
        View timeLabel = episode.findViewById(R.id.time_current);
        // Four half-second ticks span two seconds, long enough for a blink to show up as a hidden
        // label.
        for (int tick = 0; tick < 4; tick++) {
            harness.advance(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, timeLabel.getVisibility());
        }
        // Acts as a user drag to 30000 ms; one second of play later the player reports 31000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // the player reports its position each second
        harness.advance(Duration.ofSeconds(1));
        assertEquals(31000, player.getPosition());
        // The label follows the player's last report, which may be the tick just before the second.
        String time = ScreenHarness.text(episode, R.id.time_current);
        assertTrue(time, time.equals("0:30") || time.equals("0:31"));

        String uri = item(1).getUri();
        // The stalled host sends half the file and holds the socket, so the download stays in
        // progress long enough to show a progress above 0 and to be cancelled.
        try (AutoCloseable stalled = harness.stallHost()) {
            harness.choose(R.id.download);
            View progress = episode.findViewById(R.id.download_progress);
            harness.until("the download's progress", () -> progress.getVisibility() == View.VISIBLE);
            assertTrue(((ProgressBar) progress).getProgress() > 0);
            assertTrue(ScreenHarness.text(episode, R.id.status_text).startsWith(string(R.string.cache_status_downloading)));
            harness.choose(R.id.cancel_download);
            assertEquals(CacheStatus.CANCELLED.getLabel(episode), ScreenHarness.text(episode, R.id.status_text));
            assertEquals(View.GONE, progress.getVisibility());
        }
        // After the stall closes and the host restarts, settle lets the cancelled work end; the
        // episode is still not cached and playback carries on.
        harness.settle();
        assertFalse(cache.isCached(uri));
        assertTrue(player.isPlaying());

        // Once downloaded, the episode is deleted from the screen's own menu.
        harness.choose(R.id.download);
        harness.until("the download", () -> cache.isCached(uri));
        harness.settle();
        File file = new File(cache.getFilePath(uri));
        assertTrue(file.exists());
        harness.choose(R.id.delete);
        harness.until("the delete", () -> !cache.isCached(uri));
        assertEquals(string(R.string.status_deleted), ScreenHarness.text(episode, R.id.status_text));
        assertFalse(file.exists());
    }

    @Test
    public void theTrackInfoDialogShowsTheEpisode() {
        // No menu offers track info (nor sets a sound); the screen is handed the item as a menu would.
        harness.chooseContextGroup(6, 0);
        // The dialog is built by background work, so the test waits for it rather than reading it
        // at once.
        harness.until("the track info", () -> ScreenHarness.dialog() instanceof AlertDialog && ScreenHarness.dialog().isShowing());
        View info = ScreenHarness.dialog().findViewById(R.id.scrollview);
        assertEquals(title(0), ScreenHarness.text(info, R.id.title_text));
        assertEquals(item(0).getDescription(), ScreenHarness.text(info, R.id.description_text));
    }

    @Test
    public void theTrackInfoDialogShowsTheLiveStreamsStatusPage() {
        int live = ScreenHarness.rows(list).size() - 1;
        // Only the podcasts whose list ends in a live stream have a status page to show.
        if (!item(live).isLiveStream())
            return;
        // The host's status page: 12 listeners, 9 of them unique.
        String listeners = string(R.string.metadata_current_listeners, 12, 9);
        harness.chooseContextGroup(6, live);
        // The dialog can be showing before its content is in place, so the wait also requires the
        // scroll view.
        harness.until("the stream's info", () -> ScreenHarness.dialog() instanceof AlertDialog && ScreenHarness.dialog().isShowing()
                && ScreenHarness.dialog().findViewById(R.id.scrollview) != null);
        String status = ScreenHarness.text(ScreenHarness.dialog().findViewById(R.id.scrollview), R.id.shoutcast_text);
        assertTrue(status, status.contains(listeners));
    }

    @Test
    public void anEpisodeIsSharedFromTheListWhileItsScreenOffersNoShareAndNoSoundIsSet() {
        harness.chooseFromContextMenu(0, R.string.audio_context_menu_share);
        // The share arrives as a started activity intent, which nextStarted takes after pumping.
        Intent share = harness.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(string(R.string.listening_to, title(0))));
        assertTrue(text, text.endsWith(" " + item(0).getUri()));

        // Setting an episode as the ringtone is switched off in every podcast.
        harness.chooseContextGroup(1, 0);
        // running() is true once a start or bind created the service, so false means no intent
        // reached it.
        assertFalse(harness.running(SetRingtoneService.class));

        // The episode screen's options menu is built fresh, and it has no share item.
        assertNull(ScreenHarness.optionsMenu(openEpisode(0)).findItem(R.id.share));
    }

    @Test
    public void thePreferencesOpenFromTheMenuAndPlayingByDownloadNeedsExternalStorage() {
        harness.choose(R.id.preferences);
        assertEquals(PodcastPreferences.class, harness.follow().getClass());
        harness.back();

        // commit writes synchronously, so the episode screen reads DOWNLOAD when play is clicked.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("play_mode", PlayMode.DOWNLOAD.name()).commit();
        Activity episode = openEpisode(0);
        // With storage removed, play shows the storage error toast and does not start the player.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        harness.click(R.id.play);
        assertEquals(string(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());

        // with storage, the episode is downloaded first and then played from the cache
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        harness.click(R.id.play);
        // Playing now downloads first and plays only once the file is cached, so the test waits
        // for it.
        harness.until("playing the download", () -> player.isPlaying());
        assertTrue(player.isPlayingLocalFile());
        // The status line shows the PLAYING label from the cache status.
        assertEquals(CacheStatus.PLAYING.getLabel(episode), ScreenHarness.text(episode, R.id.status_text));
    }
}
