/*
 * Shows one episode of a podcast's playlist and lets the user play, pause, seek, download, cancel
 * or delete it. onStart binds to the audio player service and the audio cache service and
 * registers three broadcast receivers, and onStop saves the cache and undoes all of this. The
 * connection callbacks and broadcasts call showTrack and updateControls, which read the player,
 * the cache and currentTrack to set the buttons, status line, seek bar and menu. User actions go
 * to the player as intents or to the cache as direct calls. The cache keeps a status and a
 * position per episode file, which this screen writes as playback moves.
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
import android.os.Handler;
import android.os.IBinder;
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
 * One episode of podcast 13519, opened from its list: the list hands over its playlist through
 * Podcast13519_PlaylistManager and the episode's index as the TRACK_INDEX extra. The episode is
 * played, paused and sought here, and downloaded to the cache or deleted from it.
 */
public class Podcast13519_Episode extends SherlockActivity {
    /**
     * Static, so one instance serves every instance of this screen; onCreate uses it only to
     * resolve the action bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Null until PlaybackConnection connects, and again after onStop or a disconnect; most uses
     * check for null directly or through isCurrentTrackPlaying.
     */
    private AudioService audioService;
    /**
     * Null until CacheConnection connects; while null, statuses read as NONE, positions as 0 and
     * isDownloadable as false.
     */
    private AudioCacheService audioCache;
    /**
     * Taken from Podcast13519_PlaylistManager, but PlaybackConnection may swap in the player's own
     * instance when both are the same playlist.
     */
    private Playlist playlist;
    /** The episode shown, which need not be the player's current track. */
    private int currentTrack = -1;
    /**
     * Index from ActionBarHelper.getActivityIndex, used to look up the action bar title and the
     * analytics category.
     */
    private int themeStyle = -1;
    /**
     * The binding flag is set when bindService is called and the bound flag when the connection
     * arrives, so a second bind is never started while one is pending.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Same pair of flags as for the player, but for the cache service.
     */
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Reread from the preferences on every onStart, so STREAM holds only before the first start.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Created with the activity on the main thread, so the delayed status reset runs on the UI
     * thread; onStop drops whatever is still queued.
     */
    private final Handler handler = new Handler();
    private final ServiceConnection audioConnection = new PlaybackConnection();
    private final ServiceConnection cacheConnection = new CacheConnection();
    /**
     * One listener instance, set again by every updateSeekBar call.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekListener();
    private final Runnable statusReset = new StatusResetRunnable();
    /**
     * Each receiver is null while not registered, which lets onStart register it only once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private ImageView backgroundImage;
    /**
     * Filled lazily by getSeekBar; code that has already called getSeekBar may read this field
     * directly.
     */
    private SeekBar seekBar;

    /**
     * Shows the episode at index with its state in the cache and the player; an index the playlist
     * has no item for leaves the screen as it is.
     */
    private void showTrack(int index) {
        // With no playlist there is no item, so the screen stays on whatever it showed before.
        AudioItem item = this.playlist != null ? this.playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        // currentTrack changes only once an item exists, so every later lookup by currentTrack
        // finds this episode.
        this.currentTrack = index;
        ((TextView) findViewById(R.id.title_text)).setText(item.getTitle());
        ((TextView) findViewById(R.id.track_text)).setText(getString(R.string.x_of_y, index + 1, this.playlist.size()));
        // A feed date is shown relative to now, e.g. "3 days ago"; one the parser can't read as it is
        Date date = DateParser.parse(item.getDate());
        // The relative text is worked out against the clock once, when the episode is shown, and
        // is not refreshed while the screen stays open.
        String dateText = date != null ? DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString()
                : item.getDate();
        TextView dateView = (TextView) findViewById(R.id.date_text);
        dateView.setText(dateText);
        // A null or empty date hides the date row instead of leaving a blank gap.
        dateView.setVisibility(dateText != null && dateText.length() > 0 ? View.VISIBLE : View.GONE);
        // A missing or empty description is replaced by the no_description text.
        String description = item.getDescription();
        ((TextView) findViewById(R.id.description_text)).setText(description != null && description.length() > 0
                ? description : getString(R.string.no_description));
        // Durations are in seconds, the seek bar in milliseconds
        if (item.getDuration() > 0) {
            // For example, a duration of 1800 seconds shows as the total time and sets the bar's
            // maximum to 1,800,000. A duration of zero or less leaves the total and maximum from
            // before untouched.
            setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            getSeekBar().setMax(item.getDuration() * 1000);
        }
        // The progress bar may belong to the episode shown before; FileDownloaderReceiver shows it
        // again on the next PROGRESS broadcast for this file.
        hideDownloadProgress();
        // This runs after currentTrack is set, so the status, seek bar and menu read the new
        // episode.
        updateControls();
        // The analytics category is built from the screen's title, so it matches the action bar.
        Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, this.themeStyle) + ")", "Show Track",
                item.getTitle());
    }

    /** Brings the buttons, status, seek bar and menu in line with the player and the cache. */
    private void updateControls() {
        // When the player is on this episode, its state decides the controls. Otherwise the play
        // button shows and the cache's status for the file is displayed.
        if (isCurrentTrackActive()) {
            updatePlaybackState(this.audioService.getState());
        } else {
            setPlayPauseVisible(false);
            // With no cache bound yet, NONE's label is shown until CacheConnection calls
            // updateControls again.
            showState(this.audioCache != null ? this.audioCache.getStatus(getCurrentFile()) : CacheStatus.NONE);
        }
        // The seek bar is set after the state, and the menu is rebuilt through
        // onPrepareOptionsMenu so its items match.
        updateSeekBar();
        invalidateOptionsMenu();
    }

    /**
     * Returns an empty string when there is no item. isCurrentFile rejects that string, so
     * broadcasts never match an unset episode.
     */
    private String getCurrentFile() {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * For example, a broadcast carrying the shown episode's URI matches, but a null, empty or
     * other URI does not.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /** The player holds this podcast's playlist. */
    private boolean isCurrentTrackPlaying() {
        // Only playlist identity is compared here, not the player's state, so this is also true
        // while the player is paused or stopped.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /** The player holds this podcast's playlist and is on the episode shown. */
    private boolean isCurrentTrackActive() {
        return isCurrentTrackPlaying() && this.audioService.getTrackIndex() == this.currentTrack;
    }

    /**
     * Plays the episode shown: a downloaded one from the cache, another remote one streamed or, when
     * the settings say so, downloaded first and played once it is in; anything else directly.
     */
    private void startPlayback(PlayMode mode) {
        // With no episode there is nothing to play, and neither the player nor the cache is
        // touched.
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        if (item == null) {
            return;
        }
        // The player gets this playlist first, so the TRACK_INDEX below refers to it
        if (this.audioService != null) {
            // When the player isn't bound yet, this step is skipped. PlaybackConnection then hands
            // over this playlist only if the player's playlist is empty or stopped.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setActive(true);
        }
        String file = item.getUri();
        // Items that are not downloadable skip the cache entirely and are played directly in the
        // else branch.
        if (item.isDownloadable()) {
            // Without a cache there is no way to tell a cached file from a remote one, so nothing
            // is played.
            if (this.audioCache == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            } else if (this.audioCache.isCached(file) || mode == PlayMode.STREAM) {
                showState(this.audioCache.isCached(file) ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                startAndBindService(buildPlayIntent());
            } else if (isDownloadable(file)) {
                if (!StorageUtils.isExternalStorageAvailable()) {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                } else {
                    // The seek position is stored with the file before the download starts.
                    this.audioCache.setProgress(file, getSeekBar().getProgress());
                    // A false result from download means it did not start, and the user is told
                    // so.
                    if (!this.audioCache.download(file, false, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // Reached for items that are not downloadable: the status goes straight to PLAYING and
            // the player is started.
            showState(CacheStatus.PLAYING);
            startAndBindService(buildPlayIntent());
        }
    }

    /** PLAY for the episode shown, from where its seek bar stands. */
    private Intent buildPlayIntent() {
        // An explicit intent to AudioService built on the application context, so it does not hold
        // on to this activity.
        Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(),
                AudioService.class);
        // The index refers to the playlist that startPlayback handed the player just before.
        intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.currentTrack);
        // This is the same player type value that AudioServiceReceiver checks before it follows
        // STATE_CHANGED.
        intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
        // The seek bar counts milliseconds, so a progress of 90000 starts the episode at 1:30.
        int seekTo = getSeekBar().getProgress();
        intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
        if (this.audioCache != null) {
            // The start position is also kept as the episode's position in the cache.
            this.audioCache.setProgress(getCurrentFile(), seekTo);
        }
        return intent;
    }

    /**
     * startService runs on every call so each PLAY intent reaches the player. The bind happens
     * only once, and a started service keeps running after this screen unbinds.
     */
    private void startAndBindService(Intent intent) {
        startService(intent);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void pausePlayback() {
        // Only the episode shown is paused, never another one the player is on
        if (isCurrentTrackActive()) {
            startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(),
                    AudioService.class));
        }
    }

    /** Not yet queued, downloading, downloaded or playing. */
    private boolean isDownloadable(String file) {
        // Without a cache the result is false, whatever the status.
        CacheStatus status = this.audioCache != null ? this.audioCache.getStatus(file) : CacheStatus.NONE;
        return this.audioCache != null && status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }

    /**
     * Shows the player's state for the episode shown and keeps it in the cache, so the list's row
     * tells the same.
     */
    private void updatePlaybackState(PlaybackState state) {
        // Callers reach this only while isCurrentTrackActive holds, so audioService and playlist
        // are non-null below. Pause shows only in the Playing state.
        setPlayPauseVisible(state == PlaybackState.Playing);
        // Preparing returns early and writes no status to the cache. Buffering is shown only for a
        // downloadable item that is not cached; a cached one keeps its earlier text.
        if (state == PlaybackState.Preparing) {
            AudioItem item = this.playlist.getItem(this.currentTrack);
            if (item != null && item.isDownloadable() && (this.audioCache == null || !this.audioCache.isCached(item.getUri()))) {
                setStatusText(getString(R.string.buffering));
            }
            return;
        }
        CacheStatus status;
        if (state == PlaybackState.Playing) {
            // The player decides whether this counts as streaming or as playing a local file.
            status = this.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING;
            // Pulls the player's duration and position, since it is prepared while playing.
            updateSeekBar();
        } else if (state == PlaybackState.Paused) {
            status = CacheStatus.PAUSED;
        } else {
            // A stopped episode keeps its cache state, e.g. downloaded, but is no longer playing
            status = this.audioCache != null ? this.audioCache.getStatus(getCurrentFile()) : CacheStatus.STOPPED;
            if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED) {
                status = CacheStatus.STOPPED;
            }
            // Only the bar and the time text are reset here; the position kept in the cache is not
            // changed.
            getSeekBar().setProgress(0);
            setCurrentTime("0:00");
        }
        if (this.audioCache != null) {
            // Writing the status back lets other readers of the cache, such as the list's rows,
            // show the same state.
            this.audioCache.setStatus(getCurrentFile(), status);
        }
        showState(status);
    }

    /** STOPPED and READY leave the status line empty. */
    private void showState(CacheStatus status) {
        // For example, DOWNLOADED shows its label, while STOPPED clears the line.
        setStatusText(status == CacheStatus.STOPPED || status == CacheStatus.READY ? "" : status.getLabel(this));
    }

    private void setStatusText(String text) {
        ((TextView) findViewById(R.id.status_text)).setText(text);
    }

    private void setCurrentTime(String time) {
        ((TextView) findViewById(R.id.time_current)).setText(time);
    }

    private void setTotalTime(String time) {
        ((TextView) findViewById(R.id.time_total)).setText(time);
    }

    /** Pause shows while playing, play otherwise. */
    private void setPlayPauseVisible(boolean playing) {
        // The two buttons swap places, so exactly one of them is visible.
        findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * For example, 40 of 100 shows the bar; 100 of 100 hides it because the download is done.
     */
    private void setDownloadProgress(int progress, int max) {
        ProgressBar downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        downloadProgress.setMax(max);
        downloadProgress.setProgress(progress);
        downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
    }

    private void hideDownloadProgress() {
        findViewById(R.id.download_progress).setVisibility(View.GONE);
    }

    /**
     * The lookup happens once, and the view is kept for the activity's life.
     */
    private SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * The player's position while it is on the episode shown, otherwise the position the cache kept
     * for the episode.
     */
    private void updateSeekBar() {
        // Setting the same listener again has no further effect, but it makes sure the bar has it
        // before any drag.
        getSeekBar().setOnSeekBarChangeListener(this.seekListener);
        // Duration and position are read only from a prepared player on this episode; any other
        // case falls back to the position the cache kept.
        if (isCurrentTrackActive() && this.audioService.isPrepared()) {
            // In milliseconds: a 30-minute episode gives 1,800,000.
            this.seekBar.setMax(this.audioService.getDuration());
            this.seekBar.setProgress(this.audioService.getPosition());
            setCurrentTime(TimeFormatter.formatMillis(this.audioService.getPosition()));
            setTotalTime(TimeFormatter.formatMillis(this.audioService.getDuration()));
        } else {
            // A missing cache or a position of zero or less shows 0:00. The bar's maximum is left
            // as showTrack set it.
            int progress = this.audioCache != null ? this.audioCache.getProgress(getCurrentFile()) : 0;
            this.seekBar.setProgress(progress > 0 ? progress : 0);
            setCurrentTime(TimeFormatter.formatMillis(progress > 0 ? progress : 0));
        }
    }

    /** The play and pause buttons. */
    public void onClick(View view) {
        // Play uses the mode read from the preferences at the last onStart.
        if (view.getId() == R.id.play) {
            startPlayback(this.playMode);
            Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13519");
        } else if (view.getId() == R.id.pause) {
            pausePlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13519);
        Analytics.init(this);
        // Looks up this podcast's screen index by its name, for titles and analytics.
        this.themeStyle = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13519");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.themeStyle));
        }
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        // The background image is loaded into the view here and released again in onDestroy.
        ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.podcast13519_background_image);
        if (savedInstanceState != null) {
            // A restored index wins in onStart over the one in the intent.
            this.currentTrack = savedInstanceState.getInt("Track", -1);
        }
        LifecycleTracker.onCreate(this);
        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets a later onStart read its TRACK_INDEX instead of the old one.
        setIntent(intent);
        // When the manager has no playlist, the one already held is kept.
        if (Podcast13519_PlaylistManager.getCurrentPlaylist() != null) {
            this.playlist = Podcast13519_PlaylistManager.getCurrentPlaylist();
        }
        // This extra uses the plain key, not the prefixed key the player uses. A missing index
        // keeps the current episode.
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        if (track != -1) {
            showTrack(track);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        // Rereading here applies changes made on the preferences screen, which the menu opens,
        // once the user comes back.
        this.playMode = PodcastPreferences.getPlayMode(this);
        // An existing playlist, possibly the player's instance, is kept across stop and start.
        if (this.playlist == null) {
            this.playlist = Podcast13519_PlaylistManager.getCurrentPlaylist();
        }
        // A restored episode wins over the one the list asked for
        showTrack(this.currentTrack != -1 ? this.currentTrack : getIntent().getIntExtra("TRACK_INDEX", -1));
        // The player is only bound here, not started, so the START action merely creates it for
        // the binding; a PLAY goes through startAndBindService.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(),
                    AudioService.class);
            intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Binding triggers CacheConnection, which loads this podcast's cache file.
        if (!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // All three receivers are registered here and unregistered in onStop, which keeps them
        // live only while the screen is visible.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            registerReceiver(this.audioServiceReceiver, filter);
        }
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            registerReceiver(this.cacheReceiver, filter);
        }
        if (this.fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new FileDownloaderReceiver();
            registerReceiver(this.fileDownloaderReceiver, filter);
        }
        // Reported on each start, so returning to the screen counts again.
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
        // The cache, with the positions kept here, is saved on every stop
        if (this.audioCache != null) {
            this.audioCache.saveCache("Podcast13519_cache.dat");
        }
        // A pending bind is also undone, since bindService was already called. Clearing both flags
        // lets the next onStart bind again.
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
            // Cleared so the code that runs before the next connect treats the player as absent.
            this.audioService = null;
        }
        if (this.cacheBound || this.cacheBinding) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            // Cleared so cache reads fall back to their defaults until the next connect.
            this.audioCache = null;
        }
        // onStart registers all three receivers, so each one is registered when it is removed
        // here.
        unregisterReceiver(this.audioServiceReceiver);
        this.audioServiceReceiver = null;
        unregisterReceiver(this.cacheReceiver);
        this.cacheReceiver = null;
        unregisterReceiver(this.fileDownloaderReceiver);
        this.fileDownloaderReceiver = null;
        // Drops a pending status reset so it does not run while the screen is stopped.
        this.handler.removeCallbacksAndMessages(null);
        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        // Drops the background drawable so the image isn't held by the view after the activity is
        // gone.
        this.backgroundImage.setImageDrawable(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen shows the same episode.
        outState.putInt("Track", this.currentTrack);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        // Finishes directly rather than going through the default back handling.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // Episodes are shared from the list
        menu.removeItem(R.id.share);
        // The shared action bar items are added after this screen's own menu.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to the player's current track when it is another episode of this podcast
        int playing = this.playlist != null ? this.playlist.getCurrentIndex() : -1;
        // For example, when the player is on episode 3 of this playlist and episode 1 is shown,
        // the item shows. When the episode shown is already playing, it hides.
        menu.findItem(R.id.goto_current_track).setVisible(isCurrentTrackPlaying() && playing != -1 && playing != this.currentTrack);
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
        String file = getCurrentFile();
        // True only with a cache, an item that is downloadable and a file not in the cache.
        boolean notCached = this.audioCache != null && item != null && item.isDownloadable() && !this.audioCache.isCached(file);
        CacheStatus status = this.audioCache != null ? this.audioCache.getStatus(file) : CacheStatus.NONE;
        // Download also needs a status that allows a new download, so it hides while the file is
        // queued or downloading.
        menu.findItem(R.id.download).setVisible(notCached && isDownloadable(file));
        // Cancel shows exactly while the download is queued or running.
        menu.findItem(R.id.cancel_download).setVisible(notCached
                && (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING));
        // Delete shows whenever the cache holds the file, whether the item is downloadable or not.
        menu.findItem(R.id.delete).setVisible(this.audioCache != null && this.audioCache.isCached(file));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stop:
                // Stop acts when the player is on any episode of this podcast, not just the one
                // shown.
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.download:
                if (this.audioCache != null) {
                    // Unlike startPlayback, the result of download is not checked here, and no
                    // toast follows.
                    this.audioCache.download(getCurrentFile(), false, false);
                }
                return true;
            case R.id.cancel_download:
                if (this.audioCache != null) {
                    this.audioCache.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                if (this.audioCache != null) {
                    this.audioCache.deleteItem(getCurrentFile());
                }
                return true;
            case R.id.rewind:
                // The player seeks only when it is on this episode. The cache position, the bar
                // and the time text are reset in every case.
                if (isCurrentTrackActive()) {
                    this.audioService.seekTo(0);
                }
                if (this.audioCache != null) {
                    this.audioCache.setProgress(getCurrentFile(), 0);
                }
                getSeekBar().setProgress(0);
                setCurrentTime("0:00");
                return true;
            case R.id.goto_current_track:
                // The playlist's current index leads the way; with none, a toast explains it.
                if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    showTrack(this.playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                // Items not handled here go to ActionBarHelper first, then to the default
                // handling.
                return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds the screen to the player. A player holding this podcast's playlist lends the screen its
     * instance; one that is idle is handed the screen's playlist; a screen without a playlist takes
     * the player's when it is this screen's podcast.
     */
    private class PlaybackConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder comes from the same process, which lets the service object be used
            // directly.
            audioService = (AudioService) ((ServiceBinder) binder).getService();
            serviceBound = true;
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist != null) {
                // Adopting the player's instance makes getCurrentIndex in the menu follow the
                // player.
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                } else if (servicePlaylist == null || servicePlaylist.size() == 0
                        || servicePlaylist.getState() == PlaybackState.Stopped) {
                    // Playback of another podcast is never replaced here
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                }
            } else if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getMode() == 2) {
                String className = Podcast13519_Episode.this.getClass().getName();
                // The playlist counts as this podcast's when its owner class name matches exactly,
                // or when this class's name contains the owner's name.
                if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                    playlist = servicePlaylist;
                    showTrack(servicePlaylist.getCurrentIndex());
                }
            }
            // The controls are refreshed in every case, now that the player's state can be read.
            updateControls();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; onStop still sees the binding flag and unbinds.
            serviceBound = false;
            audioService = null;
        }
    }

    /** Binds the screen to the download cache and loads the podcast's cache file, which the list shares. */
    private class CacheConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
            cacheBound = true;
            // Loads the cache file that onStop saves. Its statuses and positions then feed the
            // controls.
            audioCache.requestCache("Podcast13519_cache.dat");
            // Refreshes the status, seek bar and menu now that the cache can be read.
            updateControls();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until a new connection arrives, cache reads fall back to their defaults.
            cacheBound = false;
            audioCache = null;
        }
    }

    /**
     * A drag of the seek bar moves the player when it is on the episode shown, and is kept in the
     * cache as the episode's position either way.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The player's own updates come back with fromUser false
            if (fromUser) {
                // The player seeks only when it is on this episode; otherwise the drag just sets
                // the start position for the next PLAY.
                if (isCurrentTrackActive()) {
                    audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormatter.formatMillis(progress));
                if (audioCache != null) {
                    // The dragged position is kept per file, so it survives leaving the screen.
                    audioCache.setProgress(getCurrentFile(), progress);
                }
            }
        }

        /**
         * Drags are fully handled in onProgressChanged, so the start and end of a touch need
         * nothing.
         */
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        /**
         * Nothing to finish when the touch ends; the last onProgressChanged already applied the
         * position.
         */
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }

    /** Replaces the "deleted" text with the episode's state again. */
    private class StatusResetRunnable implements Runnable {
        @Override
        public void run() {
            // Posted 4500 ms after a deletion, this brings back the real status and menu.
            updateControls();
        }
    }

    /**
     * Follows the player: its state and position for the episode shown, and the track it moves to
     * within this podcast.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                // A missing player type reads as 0, so another player's state change only brings
                // back the play button.
                int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                if (playerType == 2 && isCurrentTrackActive()) {
                    // Enum.valueOf throws for a null or unknown state name.
                    updatePlaybackState(PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE")));
                } else {
                    // For another player or another episode, the play button shows.
                    setPlayPauseVisible(false);
                }
                // The menu is rebuilt for every state change, since stop and go-to-current depend
                // on the player.
                invalidateOptionsMenu();
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
                // Positions for other files are ignored, so another episode's playback doesn't
                // move this bar.
                if (isCurrentFile(file)) {
                    int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    getSeekBar().setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                    // Kept, so the episode goes on from here when played again
                    if (audioCache != null) {
                        audioCache.setProgress(file, position);
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                int track = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
                // The screen follows the player to a new track only within this podcast's
                // playlist.
                if (isCurrentTrackPlaying() && track != currentTrack) {
                    showTrack(track);
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                if (isCurrentTrackActive()) {
                    // An error is shown only while the player is on this episode.
                    setStatusText(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE"));
                }
            }
        }
    }

    /**
     * Follows the download cache for the episode shown: its state, a download that has come in (and
     * is played when asked for) and a download deleted.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries the file in FILE, while the other cache broadcasts carry
                // it in FROM_URI.
                if (isCurrentFile(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE"))) {
                    // Enum.valueOf throws for a null or unknown status name.
                    showState(CacheStatus.valueOf(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS")));
                    invalidateOptionsMenu();
                }
                return;
            }
            // The download, already-in-cache and delete broadcasts for other files stop here.
            if (!isCurrentFile(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI"))) {
                return;
            }
            if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                hideDownloadProgress();
                // Plays only when the broadcast asks for it, starting from the bar's position
                // through buildPlayIntent.
                if (intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
                    showState(CacheStatus.PLAYING);
                    startAndBindService(buildPlayIntent());
                }
                invalidateOptionsMenu();
            } else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
                setStatusText(context.getString(R.string.status_deleted));
                // The deleted text stays for 4.5 seconds, then StatusResetRunnable shows the
                // current state.
                handler.postDelayed(statusReset, 4500);
                Toast.makeText(Podcast13519_Episode.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                invalidateOptionsMenu();
            }
        }
    }

    /** Shows the progress of the episode's download, and hides it when the download is cancelled or fails. */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Downloads of other files leave this screen alone.
            if (!isCurrentFile(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI"))) {
                return;
            }
            if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(intent.getAction())) {
                long progress = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0);
                // With no total known only the bytes so far are told
                if (total > 0) {
                    // For example, with 1 MB of 4 MB received, the text shows both sizes and the
                    // bar shows a quarter of its length.
                    setStatusText(TimeFormatter.formatByteProgress(context, progress, total,
                            context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both byte counts pass through the same conversion before reaching the
                    // int-based bar.
                    setDownloadProgress(TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(total));
                } else {
                    setStatusText(TimeFormatter.formatByteCount(context, progress,
                            context.getString(R.string.downloading_x_bytesize)));
                }
            } else {
                // A cancelled or failed download hides the bar.
                hideDownloadProgress();
            }
            // The menu is rebuilt so download and cancel match the new state.
            invalidateOptionsMenu();
        }
    }
}
