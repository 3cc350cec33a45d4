/*
 * Shows one episode of a podcast playlist and plays, pauses, seeks, downloads and deletes it
 * through two bound services. onStart takes the playlist from the playlist manager, fills the
 * screen with showTrack, binds AudioService and AudioCacheService and registers three broadcast
 * receivers; onStop saves the cache file, unbinds and unregisters, in that order. The connection
 * callbacks and the receivers all feed updatePlayerState, showPosition, setStatus and
 * invalidateOptionsMenu, so the screen follows either the player, when it is on this episode, or
 * the cache's stored position and status. The shared fields trackIndex, playlist, audioService and
 * audioCache may each be unset at any time, so every method checks them before use.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * Screen for one episode of podcast 13516, opened from the list with the episode's index in
 * TRACK_INDEX; the playlist comes from the playlist manager. It plays, pauses and seeks the episode
 * through AudioService and downloads and deletes it through AudioCacheService, whose broadcasts it
 * follows while started.
 */
public class Podcast13516_Episode extends SherlockActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Prepended to every extra key sent to AudioService and read from the service broadcasts; the
     * TRACK_INDEX extra read from this activity's own intent in onNewIntent and onStart carries no
     * prefix.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev520144.app490533.extra.";

    /** -1 while no episode is shown. */
    int trackIndex = -1;

    /**
     * Null until onStart or onNewIntent gets one from the playlist manager; it may later be
     * replaced by the player's object in onServiceConnected.
     */
    Playlist playlist;

    /**
     * Replaced by the stored preference on every onStart; any mode other than STREAM makes play()
     * download a remote episode that is not cached before playing it.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or onStop, so each
     * use is guarded by a null check or by isCurrentTrackActive.
     */
    AudioService audioService;
    /** Set from bindService to unbindService. */
    private boolean audioBound;

    /**
     * Non-null only while the cache connection is up; download, delete, status and saved positions
     * are all skipped without it.
     */
    AudioCacheService audioCache;
    /**
     * Plays the same role for the cache connection as audioBound does for the player's.
     */
    private boolean cacheBound;

    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    /**
     * Visible only while FileDownloader reports bytes below a known total; completion, cancel and
     * error hide it.
     */
    private ProgressBar downloadProgress;

    private final AudioServiceReceiver audioServiceReceiver = new AudioServiceReceiver();
    private final AudioCacheServiceReceiver audioCacheReceiver = new AudioCacheServiceReceiver();
    private final FileDownloaderReceiver fileDownloaderReceiver = new FileDownloaderReceiver();
    /**
     * Guards both directions: onStart does not register the receivers twice, and onStop does not
     * unregister receivers that are not registered, which unregisterReceiver would reject with an
     * exception.
     */
    private boolean receiversRegistered;

    /** Shows the player's position every second while it plays this episode. */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Once the player leaves this episode or stops playing, the runnable does not post
            // itself again; updatePlayerState posts it anew when playback is seen.
            if (isCurrentTrackActive()) {
                showPosition(audioService.getPosition());
                if (audioService.isPlaying()) {
                    // Posting through the seek bar's handler lets onStop and updatePlayerState
                    // cancel it with removeCallbacks on the same view.
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the service returns a ServiceBinder; both connections depend on
            // that.
            audioService = (AudioService) ((ServiceBinder) binder).getService();
            // The screen shares the player's object when both hold this podcast's playlist.
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                playlist = audioService.getPlaylist();
            }
            // Called again here because before the connection the buttons and status could only
            // reflect the cache.
            updatePlayerState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioBound stays true, so onStart does not bind again until onStop has unbound.
            audioService = null;
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
            // LOADED broadcasts that name this same file make AudioCacheServiceReceiver refresh
            // the state and menu.
            audioCache.requestCache("Podcast13516_cache.dat");
            // The saved position is shown while the player is not on this episode.
            if (!isCurrentTrackActive() && getCurrentFile().length() > 0) {
                // A negative stored progress is shown as 0.
                showPosition(Math.max(audioCache.getProgress(getCurrentFile()), 0));
            }
            updatePlayerState();
            // The download, cancel and delete items depend on audioCache, which has just become
            // available.
            invalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    /** The URI of the episode shown, or "" when none is. */
    final String getCurrentFile() {
        // With trackIndex at -1, or an index with no item, the result is "" and callers treat that
        // as no episode.
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    /** The player holds this playlist and is on the episode shown. */
    final boolean isCurrentTrackActive() {
        // Comparing playlist ids, not objects, lets this match even when the player holds a
        // different Playlist object with the same id.
        return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId())
                && audioService.getTrackIndex() == trackIndex;
    }

    /** Fills the screen from the playlist's item at index; an index with no item changes nothing. */
    final void showTrack(int index) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        // trackIndex changes only after an item is found, so a stray -1 from an intent or
        // broadcast keeps the episode already shown.
        trackIndex = index;
        ((TextView) findViewById(R.id.title_text)).setText(item.getTitle());
        ((TextView) findViewById(R.id.track_text)).setText(getString(R.string.x_of_y, index + 1, playlist.size()));
        Date date = DateParser.parse(item.getDate());
        TextView dateText = (TextView) findViewById(R.id.date_text);
        // When the date string cannot be parsed the raw string is shown instead of a relative
        // time.
        dateText.setText(date != null ? DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE) : item.getDate());
        // An unparsable empty date leaves the text empty, which hides the view.
        dateText.setVisibility(dateText.length() > 0 ? View.VISIBLE : View.GONE);
        String artist = item.getArtist();
        // The same visibility is applied to the artist text, its heading and its divider line, so
        // they show and hide together.
        int artistVisibility = artist != null && artist.length() > 0 ? View.VISIBLE : View.GONE;
        ((TextView) findViewById(R.id.artist_text)).setText(artist);
        findViewById(R.id.artist_text).setVisibility(artistVisibility);
        findViewById(R.id.artist_heading).setVisibility(artistVisibility);
        findViewById(R.id.artist_line).setVisibility(artistVisibility);
        String description = item.getDescription();
        ((TextView) findViewById(R.id.description_text)).setText(
                description != null && description.length() > 0 ? description : getString(R.string.no_description));
        // The item's duration is in seconds; the seek bar counts milliseconds.
        seekBar.setMax(item.getDuration() * 1000);
        ((TextView) findViewById(R.id.time_total)).setText(TimeFormatter.formatSeconds(item.getDuration()));
        // Without the cache the position starts at 0.
        showPosition(audioCache != null ? Math.max(audioCache.getProgress(item.getUri()), 0) : 0);
        updatePlayerState();
        invalidateOptionsMenu();
        Analytics.trackEventWithLabel("Podcast Episode", "Show Track", item.getTitle());
    }

    final void showPosition(int position) {
        seekBar.setProgress(position);
        ((TextView) findViewById(R.id.time_current)).setText(TimeFormatter.formatMillis(position));
    }

    /**
     * Shows the buttons, status and position for the player's state when it is on this episode,
     * otherwise the episode's status in the cache.
     */
    final void updatePlayerState() {
        boolean active = isCurrentTrackActive();
        // Playing requires active, so another episode playing leaves the play button visible here.
        boolean playing = active && audioService.isPlaying();
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        // Without the cache the fallback status is NONE, which setStatus shows as an empty label.
        CacheStatus cacheStatus = audioCache != null ? audioCache.getStatus(getCurrentFile()) : CacheStatus.NONE;
        // A prepared player reports its own duration in milliseconds, which replaces the item's
        // seconds times 1000: an item of 90 s gives 90000 until then.
        if (active && audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            ((TextView) findViewById(R.id.time_total)).setText(TimeFormatter.formatMillis(audioService.getDuration()));
            showPosition(audioService.getPosition());
        }
        if (playing) {
            setStatus(audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
            // Removing before posting keeps at most one pending updater, however often broadcasts
            // call this method.
            seekBar.removeCallbacks(positionUpdater);
            seekBar.postDelayed(positionUpdater, 1000);
        } else if (active && audioService.isPaused()) {
            setStatus(CacheStatus.PAUSED);
        } else if (active && audioService.getState() == PlaybackState.Preparing) {
            // Preparing has no CacheStatus, so the buffering text is set directly.
            statusText.setText(R.string.buffering);
        } else {
            // When the player is elsewhere, stopped or unbound, the cache's status for this
            // episode is shown.
            setStatus(cacheStatus);
        }
    }

    /** STOPPED, READY and NONE show no label. */
    final void setStatus(CacheStatus status) {
        boolean blank = status == CacheStatus.STOPPED || status == CacheStatus.READY || status == CacheStatus.NONE;
        statusText.setText(blank ? "" : status.getLabel(this));
    }

    /**
     * Plays the episode shown: from its download or its own file at once, and a remote one either
     * streamed or, outside STREAM mode, downloaded first and played when the download is done.
     */
    final void play() {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        // With no episode shown, neither the player nor the cache is touched.
        if (item == null) {
            return;
        }
        if (audioService != null) {
            // The player gets this playlist first, so TRACK_INDEX refers to it.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
        }
        // All four conditions must hold to download first; in particular, while the cache is not
        // yet bound play() streams even outside STREAM mode.
        if (item.isDownloadable() && playMode != PlayMode.STREAM && audioCache != null
                && !audioCache.isCached(item.getUri())) {
            if (!StorageUtils.isExternalStorageAvailable()) {
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                return;
            }
            // The current seek position is stored for this URI before the download starts.
            audioCache.setProgress(item.getUri(), seekBar.getProgress());
            if (!audioCache.download(item.getUri(), false, true)) {
                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
            }
            // Playback is not started here; it begins when the cache reports DOWNLOADED or
            // ALREADY_IN_CACHE with AUTOPLAY set for this episode.
            return;
        }
        Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this, AudioService.class);
        intent.putExtra(EXTRA_PREFIX + "TRACK_INDEX", trackIndex);
        intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", 2);
        // The seek bar's progress is in milliseconds, so the player starts where the bar shows.
        intent.putExtra(EXTRA_PREFIX + "SEEK_TO", seekBar.getProgress());
        if (audioCache != null) {
            // Storing the position as well means the screen can show it again when the player
            // later moves to another episode.
            audioCache.setProgress(item.getUri(), seekBar.getProgress());
        }
        startService(intent);
        Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13516");
    }

    private void sendToPlayer(String action) {
        // Player commands go through startService with an action, including the pause and stop
        // actions, whose names the service itself supplies.
        startService(new Intent(action, null, this, AudioService.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            play();
        } else if (v.getId() == R.id.pause && isCurrentTrackActive()) {
            sendToPlayer(audioService.getPauseAction());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes from showPosition's setProgress arrive with fromUser false, so they are not sent
        // back to the player or the cache.
        if (fromUser) {
            // The player moves when it is on this episode; the saved position always moves, so
            // the next play starts there.
            if (isCurrentTrackActive()) {
                audioService.seekTo(progress);
            }
            ((TextView) findViewById(R.id.time_current)).setText(TimeFormatter.formatMillis(progress));
            if (audioCache != null) {
                audioCache.setProgress(getCurrentFile(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13516);
        Analytics.init(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.status_text);
        // Only views and listeners are set up here; the playlist and episode are chosen in
        // onStart.
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, new ThemeHelper().resolve(this, "classic"));
            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this,
                    ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13516")));
        }
        ImageLoader.loadImage((ImageView) findViewById(R.id.background_image), getResources(),
                R.drawable.podcast13516_background_image);
        if (savedInstanceState != null) {
            // The episode shown before the activity was recreated is restored; onStart prefers it
            // over the intent's index.
            trackIndex = savedInstanceState.getInt("Track", -1);
        }
        LifecycleTracker.onCreate(this);
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps the new intent for later onStart calls, though those use trackIndex once
        // showTrack has set it.
        setIntent(intent);
        Playlist managerPlaylist = Podcast13516_PlaylistManager.getCurrentPlaylist();
        // A null from the manager keeps the playlist already held.
        if (managerPlaylist != null) {
            playlist = managerPlaylist;
        }
        // An intent without TRACK_INDEX gives -1, which showTrack ignores.
        showTrack(intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        // Only the first start takes the manager's playlist; later starts keep the one held, which
        // may be the player's object.
        if (playlist == null) {
            playlist = Podcast13516_PlaylistManager.getCurrentPlaylist();
        }
        // The episode already shown wins over the intent: after a rotation trackIndex is 3 from
        // the saved state, so the intent's index is not read.
        showTrack(trackIndex != -1 ? trackIndex : getIntent().getIntExtra("TRACK_INDEX", -1));
        // Read on each start, so a change made in PodcastPreferences applies on return.
        playMode = PodcastPreferences.getPlayMode(this);
        if (!audioBound) {
            // The flag is set before binding, so a second onStart before the connection arrives
            // does not bind again.
            audioBound = true;
            Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", 2);
            // BIND_AUTO_CREATE creates the service if it is not running, so the connection arrives
            // even before anything has played.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (!receiversRegistered) {
            receiversRegistered = true;
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            // Each filter also requires the default category, which the broadcasts must carry to
            // be delivered.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(audioServiceReceiver, audioFilter);
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(audioCacheReceiver, cacheFilter);
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(fileDownloaderReceiver, downloaderFilter);
        }
        Analytics.onScreenView(this, "Podcast Episode");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The positions and statuses of this podcast's episodes are kept in its cache file.
        if (audioCache != null) {
            // Saved before the cache is unbound below, because audioCache is nulled there.
            audioCache.saveCache("Podcast13516_cache.dat");
        }
        // Stops the updater while the screen is not visible; updatePlayerState restarts it after
        // the next start.
        seekBar.removeCallbacks(positionUpdater);
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            // Nulled here because unbinding does not call onServiceDisconnected, which only runs
            // when the service is lost.
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            audioCache = null;
        }
        if (receiversRegistered) {
            receiversRegistered = false;
            unregisterReceiver(audioServiceReceiver);
            unregisterReceiver(audioCacheReceiver);
            unregisterReceiver(fileDownloaderReceiver);
        }
        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        // The back key finishes this screen directly after the tracker is told.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key, with -1 when it is missing.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The inflated menu contains a share item that this screen does not offer.
        menu.removeItem(R.id.share);
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Download while a remote episode is neither downloaded nor on its way, cancel while it
     * downloads, delete once downloaded; go to the player's track when it is another of this
     * playlist's.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        boolean downloadable = item != null && item.isDownloadable() && audioCache != null;
        CacheStatus status = downloadable ? audioCache.getStatus(item.getUri()) : CacheStatus.NONE;
        boolean cached = downloadable && audioCache.isCached(item.getUri());
        // Download shows only for a remote, uncached episode that is neither QUEUED nor
        // DOWNLOADING; while DOWNLOADING, cancel takes its place.
        menu.findItem(R.id.download).setVisible(downloadable && !cached && status != CacheStatus.QUEUED
                && status != CacheStatus.DOWNLOADING);
        menu.findItem(R.id.cancel_download).setVisible(status == CacheStatus.DOWNLOADING);
        menu.findItem(R.id.delete).setVisible(cached);
        // For example, with the player on index 4 of this playlist and the screen on index 2, the
        // item shows; on index 4, or with no current index, it hides.
        menu.findItem(R.id.goto_current_track).setVisible(audioService != null && playlist != null
                && playlist.hasId(audioService.getPlaylistId()) && playlist.getCurrentIndex() != -1
                && playlist.getCurrentIndex() != trackIndex);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each cache action applies to the URI of the episode shown; without the cache, these
        // items fall through to the final branch.
        if (id == R.id.download && audioCache != null) {
            audioCache.download(getCurrentFile(), false, false);
        } else if (id == R.id.cancel_download && audioCache != null) {
            audioCache.cancelDownload(getCurrentFile());
        } else if (id == R.id.delete && audioCache != null) {
            audioCache.deleteItem(getCurrentFile());
        } else if (id == R.id.stop && audioService != null && playlist != null
                && playlist.hasId(audioService.getPlaylistId())) {
            sendToPlayer(audioService.getStopAction());
        } else if (id == R.id.rewind) {
            // Rewind resets the player only when it is on this episode, but always resets the
            // stored and shown positions.
            if (isCurrentTrackActive()) {
                audioService.seekTo(0);
            }
            if (audioCache != null) {
                audioCache.setProgress(getCurrentFile(), 0);
            }
            showPosition(0);
        } else if (id == R.id.goto_current_track && playlist != null) {
            // A current index of -1 is ignored by showTrack.
            showTrack(playlist.getCurrentIndex());
        } else if (id == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
        } else {
            // Items not handled here go to the shared action bar helper and then to the
            // superclass.
            return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Follows the player while it is on this episode. */
    final class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                updatePlayerState();
                // The state change can alter whether goto_current_track applies.
                invalidateOptionsMenu();
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts for other files are ignored.
                if (getCurrentFile().equals(intent.getStringExtra(EXTRA_PREFIX + "FILE"))) {
                    showPosition(intent.getIntExtra(EXTRA_PREFIX + "SEEK_POSITION", 0));
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the player to the next or previous episode of this playlist.
                if (playlist != null && audioService != null && playlist.hasId(audioService.getPlaylistId())) {
                    showTrack(intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1));
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                // Player errors show only when the player is on this episode.
                if (isCurrentTrackActive()) {
                    statusText.setText(getString(R.string.error_message,
                            intent.getStringExtra(EXTRA_PREFIX + "ERROR_MESSAGE")));
                }
            }
        }
    }

    /** Follows the cache's news about this episode. */
    final class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file = getCurrentFile();
            // LOADED names a cache file rather than an episode, so it is handled before the URI
            // match.
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
                if ("Podcast13516_cache.dat".equals(intent.getStringExtra(EXTRA_PREFIX + "FILENAME"))) {
                    updatePlayerState();
                    invalidateOptionsMenu();
                }
                return;
            }
            // Either extra may name the episode; with no episode shown the empty string matches
            // nothing.
            boolean thisFile = file.length() > 0 && (file.equals(intent.getStringExtra(EXTRA_PREFIX + "FROM_URI"))
                    || file.equals(intent.getStringExtra(EXTRA_PREFIX + "FILE")));
            if (!thisFile) {
                return;
            }
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                downloadProgress.setVisibility(View.GONE);
                // A download asked for by play() plays as soon as it is complete.
                if (intent.getBooleanExtra(EXTRA_PREFIX + "AUTOPLAY", false)) {
                    play();
                } else {
                    setStatus(CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // While the player is on this episode and not stopped, its state owns the status
                // text, so cache status changes are shown only otherwise.
                if (!isCurrentTrackActive() || audioService.isStopped()) {
                    // STATUS must name a CacheStatus constant; Enum.valueOf throws on any other
                    // string.
                    setStatus(CacheStatus.valueOf(intent.getStringExtra(EXTRA_PREFIX + "STATUS")));
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                statusText.setText(R.string.status_deleted);
                Toast.makeText(Podcast13516_Episode.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(EXTRA_PREFIX + "ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    statusText.setText(getString(R.string.error_message, error));
                } else {
                    setStatus(CacheStatus.ERROR);
                }
            }
            // Every broadcast about this episode can change which of download, cancel and delete
            // apply.
            invalidateOptionsMenu();
        }
    }

    /** Shows the download of this episode in progress. */
    final class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Downloads of other URIs are ignored, as are broadcasts without FROM_URI.
            if (!getCurrentFile().equals(intent.getStringExtra(EXTRA_PREFIX + "FROM_URI"))) {
                return;
            }
            if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(intent.getAction())) {
                long progress = intent.getLongExtra(EXTRA_PREFIX + "PROGRESS_BYTES", 0);
                long total = intent.getLongExtra(EXTRA_PREFIX + "TOTAL_BYTES", 0);
                // With no known total, only the bytes so far are shown.
                if (total > 0) {
                    statusText.setText(TimeFormatter.formatByteProgress(context, progress, total,
                            getString(R.string.downloading_x_of_y_bytesize)));
                    downloadProgress.setMax(TimeFormatter.toProgressUnits(total));
                    downloadProgress.setProgress(TimeFormatter.toProgressUnits(progress));
                    downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                } else {
                    statusText.setText(TimeFormatter.formatByteCount(context, progress,
                            getString(R.string.downloading_x_bytesize)));
                }
            } else {
                // DOWNLOADED and ERROR only hide the bar here; their status text comes from the
                // cache receiver.
                downloadProgress.setVisibility(View.GONE);
                if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(intent.getAction()))
                    setStatus(CacheStatus.CANCELLED);
            }
            invalidateOptionsMenu();
        }
    }
}
