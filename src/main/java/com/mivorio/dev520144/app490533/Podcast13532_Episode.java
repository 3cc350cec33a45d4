/*
 * Displays one playlist episode and drives the shared audio and cache services for it. onStart
 * takes the playlist from the playlist manager, shows the saved or intent-given track, binds both
 * services and registers three receivers; onStop writes the cache file and undoes all of that.
 * Controls go out as PLAY, PAUSE and STOP intents to the audio service. The receivers feed state,
 * position, download and cache broadcasts back into the seek bar, time text, status line and menu,
 * acting only when the broadcast's URI matches the shown episode.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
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
 * Shows one episode of podcast 13532 with its playback, seek and download controls. It is opened
 * from the list with the episode's index in the playlist the list left in the playlist manager.
 */
public class Podcast13532_Episode extends SherlockActivity {
    private static ThemeHelper themeResolver = new ThemeHelper();
    AudioService audioService;
    AudioCacheService cacheService;
    Playlist playlist;
    /** The episode shown, which may differ from the player's current track. */
    int currentTrack = -1;
    /**
     * playerBinding marks a bind request already sent, so onStart and startPlayer skip bindService
     * while it or playerBound is set; onStop clears both together.
     */
    boolean playerBound;
    private boolean playerBinding;
    /**
     * cacheBoundFlag and cacheBinding play the same pair of roles for the cache service.
     */
    boolean cacheBoundFlag;
    private boolean cacheBinding;
    /** Blink phase of the time text while paused; EpisodeIndicatorBlinkTask flips it. */
    boolean cacheBound;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView statusText;
    private ProgressBar downloadProgress;
    private View playButton;
    private View pauseButton;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Set only while onCreateOptionsMenu runs updateMenuItems, so that call doesn't invalidate the
     * menu it is building.
     */
    private boolean creatingMenu;
    private int themeIndex = -1;
    /** Replaced in onStart by the stored preference. */
    PlayMode playMode = PlayMode.STREAM;
    final Handler handler = new Handler();
    private final View.OnClickListener playListener = new EpisodePlayClickListener4(this, (byte) 0);
    private final View.OnClickListener pauseListener = new EpisodeActionClickListener(this, (byte) 0);
    private final ServiceConnection playerConnection = new EpisodeServiceConnection3(this);
    private final ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);
    /** Blinks the time while this episode is paused. */
    private final ProgressTicker pauseBlinker = new ProgressTicker(new EpisodeIndicatorBlinkTask(this));
    /** Posted on the seek bar a second ahead, only while the player plays. */
    Runnable progressUpdater = new EpisodeProgressTicker(this);
    /**
     * Receivers exist only between onStart and onStop; a null field means not registered, which
     * keeps onStart from registering the same receiver twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13532);
        Analytics.init(this);
        playButton = findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(playListener);
        pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(pauseListener);
        // -1 when no index is found, in which case the action bar title falls back to app_name.
        themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13532");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeResolver.resolve(this, "classic"));
            ActionBarHelper.setTitle(actionBar, themeIndex >= 0 ? ActionBarHelper.getTitle(this, themeIndex) : getString(R.string.app_name));
        }
        ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13532_background_image);
        // The shown episode survives a restart; onStart shows it once the playlist is read.
        if (savedInstanceState != null)
            currentTrack = savedInstanceState.getInt("Track", -1);
        LifecycleTracker.onCreate(this);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        // The playlist is read from the manager only when none is held; after that the same object
        // is kept until onNewIntent replaces it.
        if (playlist == null)
            playlist = Podcast13532_PlaylistManager.getCurrentPlaylist();
        // A saved currentTrack wins over the intent's TRACK_INDEX.
        if (playlist != null)
            showTrack(currentTrack != -1 ? currentTrack : getIntent().getIntExtra("TRACK_INDEX", -1));
        // Read on every start, so a mode changed in the preferences screen applies on return.
        playMode = PodcastPreferences.getPlayMode(this);
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The same PLAYER_TYPE 2 that AudioServiceReceiver compares against, so state
            // broadcasts for other player types are ignored here.
            i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBoundFlag && !cacheBinding) {
            cacheBinding = true;
            Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only once per start/stop cycle, guarded by its null field.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, filter);
        }
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            registerReceiver(downloaderReceiver, filter);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, filter);
        }
        // Also runs before the player is bound; with no audioService the play button simply shows.
        updateSeekBar();
        Analytics.onScreenView(this, "Podcast Episode");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as onStart's TRACK_INDEX lookup, see the new
        // intent.
        setIntent(intent);
        Playlist managerPlaylist = Podcast13532_PlaylistManager.getCurrentPlaylist();
        // Unlike onStart, the manager's playlist replaces the held one whenever the manager has
        // one.
        if (managerPlaylist != null)
            playlist = managerPlaylist;
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        // -1 means no index was sent, so the episode already shown stays.
        if (track != -1)
            showTrack(track);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache (statuses and saved positions) is written on every stop.
        if (cacheService != null)
            cacheService.saveCache("Podcast13532_cache.dat");
        // The flags are reset along with the service field, so the next onStart binds afresh.
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
            audioService = null;
        }
        if (cacheBoundFlag) {
            unbindService(cacheConnection);
            cacheBoundFlag = false;
            cacheBinding = false;
            cacheService = null;
        }
        // Each receiver is unregistered and nulled so onStart registers a new one.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The blink and the pending progress update stop, so neither touches views while the
        // screen is hidden.
        pauseBlinker.stop();
        if (seekBar != null)
            seekBar.removeCallbacks(progressUpdater);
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
        finish();
    }

    /**
     * Fills the screen with the playlist's item at index; an index the playlist has no item for
     * leaves the screen as it is.
     */
    void showTrack(int index) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null)
            return;
        // currentTrack changes only once a real item is found.
        currentTrack = index;
        setText(R.id.title_text, item.getTitle());
        // The label is 1-based: index 0 of a 12-item playlist reads 1 of 12.
        setText(R.id.track_text, getString(R.string.x_of_y, index + 1, playlist.size()));
        // A missing or empty date skips parsing; when no Date comes back, the raw string is shown
        // instead, and setText hides it if empty.
        Date date = item.getDate() != null && item.getDate().length() > 0 ? DateParser.parse(item.getDate()) : null;
        // A relative, abbreviated span with minute resolution, measured from now.
        setText(R.id.date_text, date != null
                ? DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString()
                : item.getDate());
        String description = item.getDescription();
        setText(R.id.description_text, description != null ? description : getString(R.string.no_description));
        // The bar restarts at 0; a 1800-second item sets max to 1,800,000, and with no known
        // duration the old max stays.
        if (getSeekBar() != null) {
            seekBar.setProgress(0);
            // Item durations are in seconds, the seek bar counts milliseconds.
            if (item.getDuration() > 0)
                seekBar.setMax(item.getDuration() * 1000);
        }
        setCurrentTime("0:00");
        setText(R.id.time_total, item.getDuration() > 0 ? TimeFormatter.formatSeconds(item.getDuration()) : "");
        hideDownloadProgress();
        // Both the status and the saved position need the bound cache service; before that,
        // showTrack leaves them as they were.
        refreshStatus(item.getUri());
        restoreProgress(item.getUri());
        updateMenuItems();
        // updateSeekBar runs last, so a player already on this episode overrides the saved
        // position just restored.
        updateSeekBar();
        Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeIndex) + ")", "Show Track", item.getTitle());
    }

    /**
     * Null or empty text hides the view with GONE, so its space collapses; any other text makes it
     * visible.
     */
    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looked up on first use and cached in the field, which other methods read directly after
     * calling this.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * An empty string when no item is shown, which isCurrentUrl never matches because it rejects
     * empty URIs.
     */
    String getCurrentUrl() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * The filter every receiver uses to act only on the shown episode.
     */
    boolean isCurrentUrl(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }

    /** True when the player is on this playlist's shown episode. */
    private boolean isCurrentTrackActive() {
        // Both the playlist, per isSamePlaylist, and the index must match; index 3 of another
        // playlist is a different episode.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == currentTrack;
    }

    void refreshStatus(String uri) {
        // Without the cache service the status line keeps its current text.
        if (cacheService != null)
            showStatusOf(this, cacheService.getStatus(uri));
    }

    void restoreProgress(String uri) {
        if (cacheService != null) {
            // Only a positive saved position moves the bar and time, so 0 leaves showTrack's reset
            // in place.
            int pos = cacheService.getProgress(uri);
            if (pos > 0 && getSeekBar() != null) {
                seekBar.setProgress(pos);
                setCurrentTime(TimeFormatter.formatMillis(pos));
            }
        }
    }

    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    void setStatusText(String text) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(text);
    }

    /** STOPPED and READY clear the status line; every other status shows its label. */
    static void showStatusOf(Podcast13532_Episode episode, CacheStatus status) {
        episode.setStatusText(status == CacheStatus.STOPPED || status == CacheStatus.READY ? "" : status.getLabel(episode));
    }

    /**
     * Brings the seek bar, times and buttons in line with the player when it is on this episode;
     * otherwise the episode's saved position stays shown.
     */
    void updateSeekBar() {
        if (getSeekBar() == null)
            return;
        // A new listener is set on every call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener3(this));
        boolean active = isCurrentTrackActive();
        // Only a prepared player has a real duration and position; both are milliseconds, like the
        // bar.
        if (active && audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            seekBar.setProgress(audioService.getPosition());
            setCurrentTime(TimeFormatter.formatMillis(audioService.getPosition()));
            setText(R.id.time_total, TimeFormatter.formatMillis(audioService.getDuration()));
            // Removing before posting keeps at most one pending updater however often this runs.
            seekBar.removeCallbacks(progressUpdater);
            // The next update is scheduled only while playing, so a paused or stopped player
            // leaves the bar still.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);
        }
        // Pause shows only when the player plays this episode; otherwise play shows.
        setPlayPauseVisible(active && audioService.isPlaying());
    }

    /** Paused on this episode: the bar keeps its place and the time blinks. */
    void pauseProgressTimer() {
        // Unlike updateSeekBar, nothing reposts the updater here, so the bar stays where it
        // stopped.
        if (seekBar != null)
            seekBar.removeCallbacks(progressUpdater);
        pauseBlinker.start();
    }

    private void stopBlinking() {
        pauseBlinker.stop();
        // The time is made visible again, since the blink may have stopped while it was hidden.
        if (currentTimeView != null)
            currentTimeView.setVisibility(View.VISIBLE);
    }

    private void setPlayPauseVisible(boolean playing) {
        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /** Reflects a player state broadcast for this episode in the buttons, bar, blink and status. */
    void updatePlaybackState(PlaybackState state) {
        // Only Playing shows the pause button; every other state shows play.
        setPlayPauseVisible(state == PlaybackState.Playing);
        // Paused returns early so the blink started in pauseProgressTimer keeps running.
        if (state == PlaybackState.Paused) {
            pauseProgressTimer();
            showStatusOf(this, CacheStatus.PAUSED);
            return;
        }
        stopBlinking();
        if (state == PlaybackState.Playing) {
            updateSeekBar();
            // The status says whether the player streams or plays a local file.
            showStatusOf(this, audioService != null && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
        } else if (state == PlaybackState.Preparing) {
            AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
            // Buffering shows only for a remote item not in the cache; a cached file plays without
            // the note.
            if (item != null && item.isRemote() && (cacheService == null || !cacheService.isCached(item.getUri())))
                setStatusText(getString(R.string.buffering));
        } else {
            // Any other state falls back to the cache's stored status for the episode.
            refreshStatus(getCurrentUrl());
        }
    }

    /**
     * Plays the shown episode: a downloaded one from the cache, a remote one streamed or, in
     * download mode, downloaded first and played when done; any other item straight away.
     */
    void play(PlayMode mode) {
        // An invalid currentTrack, such as -1 before any episode is shown, does nothing.
        if (playlist == null || !playlist.isValidIndex(currentTrack))
            return;
        // The player is given this playlist before the PLAY intent, so TRACK_INDEX refers to it.
        if (audioService != null) {
            // Only when already bound; otherwise the PLAY intent alone reaches the service.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
        }
        AudioItem item = playlist.getItem(currentTrack);
        // Playback starts from wherever the bar is, whether restored from the cache, dragged or 0.
        int seekTo = getSeekBar() != null ? seekBar.getProgress() : 0;
        if (item.isDownloadable()) {
            // Downloadable items need the cache service to choose their path, so without it
            // nothing plays.
            if (cacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                return;
            }
            // The position is saved before a path is chosen, so a later download-then-play resumes
            // from it through getProgress in AudioCacheServiceReceiver.
            cacheService.setProgress(item.getUri(), seekTo);
            if (cacheService.isCached(item.getUri())) {
                showStatusOf(this, CacheStatus.PLAYING);
            } else if (mode == PlayMode.STREAM) {
                showStatusOf(this, CacheStatus.STREAMING);
            } else {
                // Download mode returns without playing; playback, if any, comes later from
                // AudioCacheServiceReceiver when a DOWNLOADED or ALREADY_IN_CACHE broadcast
                // carries AUTOPLAY.
                if (!StorageUtils.isExternalStorageAvailable())
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                else if (!cacheService.download(item.getUri(), false, true))
                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Items that are not downloadable, already cached or streamed all reach here.
        startPlayer(seekTo);
    }

    void startPlayer(int seekTo) {
        Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
        i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
        i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
        // startService keeps the player running beyond this screen's binding.
        startService(i);
        // The PLAY intent doubles as the bind intent when no binding exists or is pending.
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Pauses only when the player is on this episode, so another episode never stops here. */
    void pausePlayback() {
        if (isCurrentTrackActive()) {
            // PAUSED is stored in the cache before the PAUSE intent goes out.
            if (cacheService != null)
                cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    void setDownloadProgress(int progress, int max) {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            // The bar hides once progress reaches max, for example 100 of 100, and shows while
            // below it.
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /** Download for a remote episode not yet cached, cancel while it downloads, delete once cached. */
    void updateMenuItems() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        // Without the cache service or a downloadable item, all three items hide, since cached is
        // then false too.
        boolean downloadable = cacheService != null && item != null && item.isDownloadable();
        String uri = getCurrentUrl();
        boolean cached = downloadable && cacheService.isCached(uri);
        CacheStatus status = downloadable ? cacheService.getStatus(uri) : CacheStatus.NONE;
        // A queued or downloading episode offers cancel in place of download.
        boolean busy = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        // At most one of the three is visible: download when neither cached nor busy, cancel when
        // busy, delete when cached.
        boolean changed = setVisible(downloadItem, downloadable && !cached && !busy);
        changed |= setVisible(cancelDownloadItem, downloadable && !cached && busy);
        changed |= setVisible(deleteItem, cached);
        // The menu is invalidated only when a visibility actually changed, and never while it is
        // being created.
        if (changed && !creatingMenu)
            invalidateOptionsMenu();
    }

    private static boolean setVisible(MenuItem item, boolean visible) {
        // A null item, before the menu exists, or one already in the wanted state counts as no
        // change.
        if (item == null || item.isVisible() == visible)
            return false;
        item.setVisible(visible);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // Sharing is offered on the list.
        menu.removeItem(R.id.share);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // The flag brackets updateMenuItems so it sets visibilities without invalidating.
        creatingMenu = true;
        updateMenuItems();
        creatingMenu = false;
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.download:
            if (cacheService != null)
                cacheService.download(getCurrentUrl(), false, false);
            return true;
        case R.id.cancel_download:
            if (cacheService != null)
                cacheService.cancelDownload(getCurrentUrl());
            return true;
        case R.id.delete:
            if (cacheService != null)
                cacheService.deleteItem(getCurrentUrl());
            return true;
        case R.id.rewind:
            // The live player is sought only when it is on this episode; the saved position and
            // the bar reset regardless, so the next play starts at 0.
            if (isCurrentTrackActive())
                audioService.seekTo(0);
            if (cacheService != null)
                cacheService.setProgress(getCurrentUrl(), 0);
            if (getSeekBar() != null)
                seekBar.setProgress(0);
            setCurrentTime("0:00");
            return true;
        case R.id.stop:
            // STOP is sent only when the player is on this episode, so another episode keeps
            // playing.
            if (isCurrentTrackActive())
                startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
            return true;
        case R.id.goto_current_track:
            // -1 from the playlist means no current track, which shows a toast instead.
            if (playlist != null && playlist.getCurrentIndex() != -1)
                showTrack(playlist.getCurrentIndex());
            else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        default:
            // Other items go to ActionBarHelper first, then to the default handling.
            return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    /** Player broadcasts about this episode: state, position, the next track and errors. */
    static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast13532_Episode episode;

        AudioServiceReceiver(Podcast13532_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
                // Only a type-2 broadcast whose current item is the shown episode updates state;
                // any other means the player is elsewhere, so play shows and blinking stops.
                if (intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0) == 2 && item != null
                        && episode.isCurrentUrl(item.getUri())) {
                    episode.updatePlaybackState(PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE")));
                } else {
                    episode.setPlayPauseVisible(false);
                    episode.stopBlinking();
                }
                // The menu is refreshed on every state broadcast, matched or not.
                episode.updateMenuItems();
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
                // Positions for other files are ignored.
                if (episode.isCurrentUrl(file)) {
                    int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    if (episode.getSeekBar() != null)
                        episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                    // Every position is also saved, so the episode resumes there.
                    if (episode.cacheService != null)
                        episode.cacheService.setProgress(file, position);
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the player to another episode of this playlist.
                int index = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
                // Ignores the index already shown, and follows only when the player holds this
                // screen's playlist, so another playlist's index isn't applied here.
                if (index != episode.currentTrack && episode.audioService != null && episode.playlist != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
                    episode.showTrack(index);
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // Player errors show without a URI check; a missing message falls back to the
                // ERROR label.
                episode.setStatusText(message != null ? message : CacheStatus.ERROR.getLabel(context));
            }
        }
    }

    /** Download progress of this episode. */
    static class FileDownloaderReceiver extends BroadcastReceiver {
        final Podcast13532_Episode episode;

        FileDownloaderReceiver(Podcast13532_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other URIs are dropped before any action check, so they don't even
            // update the menu.
            if (!episode.isCurrentUrl(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI")))
                return;
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
                long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
                // Without a known size only the bytes so far are shown.
                if (total > 0) {
                    episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, total,
                            context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Progress and total pass through the same conversion, so the bar's value and
                    // max stay on one scale.
                    episode.setDownloadProgress(TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(total));
                } else {
                    episode.setStatusText(TimeFormatter.formatByteCount(context, progress,
                            context.getString(R.string.downloading_x_bytesize)));
                }
            } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
                showStatusOf(episode, CacheStatus.CANCELLED);
                episode.hideDownloadProgress();
            } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // A non-empty message is shown in the error format; otherwise the generic ERROR
                // status.
                if (message != null && message.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, message));
                else
                    showStatusOf(episode, CacheStatus.ERROR);
                episode.hideDownloadProgress();
            }
            // The menu is refreshed after every matching broadcast, for example to swap cancel for
            // download.
            episode.updateMenuItems();
        }
    }

    /** Cache broadcasts about this episode: downloaded (and played when asked), deleted, status. */
    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast13532_Episode episode;

        AudioCacheServiceReceiver(Podcast13532_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
                // LOADED concerns the whole cache file, so it is matched by file name rather than
                // URI, and another podcast's cache file is ignored.
                if ("Podcast13532_cache.dat".equals(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME"))) {
                    episode.refreshStatus(episode.getCurrentUrl());
                    episode.updateMenuItems();
                }
                return;
            }
            // STATUS_CHANGE and ERROR carry the URI in FILE, the other actions in FROM_URI.
            String file = intent.getStringExtra("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)
                    ? "com.mivorio.dev520144.app490533.extra.FILE" : "com.mivorio.dev520144.app490533.extra.FROM_URI");
            if (!episode.isCurrentUrl(file))
                return;
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                episode.hideDownloadProgress();
                // AUTOPLAY decides whether the finished download starts playback or only reports
                // DOWNLOADED.
                if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                    showStatusOf(episode, CacheStatus.PLAYING);
                    // Resumes from the position play saved before starting the download, or 0
                    // without the cache service.
                    episode.startPlayer(episode.cacheService != null ? episode.cacheService.getProgress(file) : 0);
                } else {
                    showStatusOf(episode, CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                episode.setStatusText(context.getString(R.string.status_deleted));
                // "Deleted" stays 4.5 seconds before the episode's status is shown again.
                episode.handler.postDelayed(new PlaybackStateUpdater(this), 4500);
                Toast.makeText(episode, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // The status name from the broadcast is shown through showStatusOf, so STOPPED and
                // READY clear the line.
                showStatusOf(episode, CacheStatus.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS")));
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                episode.setStatusText(message != null && message.length() > 0
                        ? context.getString(R.string.error_message, message) : CacheStatus.ERROR.getLabel(context));
            }
            // Runs after every matching cache broadcast except LOADED, which updates the menu
            // itself.
            episode.updateMenuItems();
        }
    }
}
