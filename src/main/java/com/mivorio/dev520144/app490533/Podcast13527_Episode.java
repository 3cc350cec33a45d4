/*
 * Activity for one podcast episode: title, description, play/pause controls, seek bar, status line
 * and download menus. onStart gets the playlist from the playlist manager, loads a track into the
 * views, binds the audio and cache services and registers three broadcast receivers. onStop saves
 * the cache file, unbinds, unregisters and forgets the cached status-text and seek-bar views. In
 * between, loadTrack fills the views for a track index, and the receivers, click listeners and
 * menus call back into package-visible methods such as showStatus, updateMenuVisibility and
 * updateSeekBar. Playback goes through startPlayback; downloads go through the bound cache
 * service, or through a service intent while it is unbound.
 */
package com.mivorio.dev520144.app490533;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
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

public class Podcast13527_Episode extends SherlockActivity {
    /**
     * Gates the download entries in the context menu and all three download items in
     * onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;
    private static ThemeHelper themeProvider = new ThemeHelper();
    /**
     * Stays -1 until onCreate looks it up. It selects the action-bar title and the label used in
     * loadTrack's analytics event.
     */
    int appIndex = -1;
    boolean cacheFlag;
    /**
     * -1 means no track loaded. Only loadTrack sets it, and only when the playlist has an item at
     * the index. onSaveInstanceState saves it under "Track".
     */
    int currentTrack = -1;
    Playlist playlist = null;
    TextView currentTimeText = null;
    private TextView totalTimeText = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private View buttonsView = null;
    /**
     * Package-visible because the receivers write it. It is found lazily and cleared in onStop, so
     * use getSeekBar before reading it.
     */
    SeekBar seekBar = null;
    private ImageView backgroundImage = null;
    /**
     * Found lazily by the receivers the first time they need it.
     */
    ProgressBar downloadProgress = null;
    private MenuItem gotoTrackMenuItem = null;
    private TextView statusText = null;

    /**
     * Callers check this for null and then use the seekBar field directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * These three items and the goto item are assigned in onCreateOptionsMenu. They stay null
     * until the options menu exists, which is why every visibility update checks them.
     */
    private MenuItem downloadMenuItem = null;
    private MenuItem cancelDownloadMenuItem = null;
    private MenuItem deleteMenuItem = null;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of filling its share intent.
     */
    private boolean shareEnabled = false;
    private Podcast13527_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast13527_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast13527_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Skips ids already in the menu, so one id is never added twice when both branches of
     * onCreateContextMenu reach it.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    /**
     * Read from preferences on every onStart. Context item 15 plays with it, while item 14 always
     * streams.
     */
    PlayMode streamMode = PlayMode.STREAM;
    /**
     * Created during construction, so it posts to the thread that built the activity. The cache
     * receiver uses it to clear the deleted notice.
     */
    final Handler progressHandler = new Handler();

    /**
     * updateControls swaps these two onto the buttons area, so tapping it pauses while playing and
     * plays otherwise.
     */
    private PlayClickListener17 playClickListener = new PlayClickListener17(this,  (byte) 0);
    private PauseClickListener11 pauseClickListener = new PauseClickListener11(this,  (byte) 0);

    /**
     * Example: if the cache reports DOWNLOADED for the file, that label is returned. A NONE
     * status, or no bound cache, returns defaultStatus.
     */
    final CacheStatus resolveCacheStatus(String filename, CacheStatus defaultStatus) {
        // Cached takes precedent.
        final CacheStatus cached = audioCache != null ? audioCache.getStatus(filename) : CacheStatus.NONE;
        return cached == CacheStatus.NONE ? defaultStatus : cached;
    }

    /**
     * Does nothing when there is no playlist or no item at trackIndex. In that case currentTrack
     * and the views keep their previous values.
     */
    final void loadTrack(int trackIndex) {
        String filename = null;

        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // currentTrack is set before any view work because getCurrentUrl, the track
                // counter and the later status calls all read it.
                currentTrack = trackIndex;

                final String title = item.getTitle();
                final String description = item.getDescription();

                String date = "";
                if (item.getDate() != null && item.getDate().length() > 0) {
                    // A parsable date becomes a span relative to now, at minute resolution with
                    // abbreviated units. An unparsable date is shown as the raw string, and an
                    // empty one hides the date view.
                    Date d1 = DateParser.parse(item.getDate());
                    Date d2 = new Date();
                    if (d1 != null) {
                        date = DateUtils.getRelativeTimeSpanString(d1.getTime(), d2.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getDate();
                    }
                }

                TextView text = (TextView) findViewById(R.id.title_text);
                if (text != null) {
                    text.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (currentTrack == -1 || playlist == null) {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                } else {
                    // The counter is one-based: index 0 in a 12-item playlist reads as 1 of 12.
                    String text1 = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(text1);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                text = (TextView) findViewById(R.id.description_text);
                if (text != null) {
                    // A null description shows the no_description placeholder instead of leaving
                    // the old text in place.
                    if (description != null) {
                        text.setText(description);
                    } else {
                        text.setText(getString(R.string.no_description));
                    }
                }

                final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                final View artistLine = findViewById(R.id.artist_line);
                final TextView artistText = (TextView) findViewById(R.id.artist_text);
                if ("".length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                filename = item.getUri();
                // The status line is set from the cache first. The playback-state block below may
                // overwrite it when a service is bound.
                updateCacheStatus(filename);

                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        // Item durations are in seconds and the seek bar runs in milliseconds; a
                        // 90-second item gives a maximum of 90000.
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // Restores the saved position after the duration is applied, so the seek bar max
                // already holds this track's value when progress is set.
                restoreProgress(filename);

                updateGotoMenu();
                updateMenuVisibility();

                // With a bound service, the same state handling as the audio-service receiver is
                // applied right away, so a newly shown track reflects the player without waiting
                // for the next broadcast.
                if (audioService != null) {
                    updateControls(audioService.isPlaying());
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing) {
                        updateSeekBar();
                        stopPulse();
                        showStatus(resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        startPulse();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopPulse();
                        showStatus(resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopPulse();
                        if (playlist != null) {
                            item = playlist.getItem(currentTrack);
                            if (item != null && item.isRemote()) {
                                if (audioCache == null || !audioCache.isCached(item.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // Records the track view under the action-bar title for appIndex.
                Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, appIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * Null until a connection delivers the service; onStop sets it back to null on unbind. Most
     * methods check it first.
     */
    AudioService audioService;
    boolean audioBound = false;
    /**
     * Set when a bind is requested and cleared in onStop. Together with audioBound it keeps
     * onStart from binding twice.
     */
    private boolean audioBinding = false;
    private ServiceConnection audioConnection = new AudioServiceConnection22(this);

    /**
     * Bound cache service. When it is null, download, delete and save requests go out as service
     * intents instead.
     */
    AudioCacheService audioCache;
    boolean cacheBound = false;
    private boolean cacheBinding = false;
    private ServiceConnection cacheConnection = new CacheServiceConnection14(this);

    /**
     * The service is started as well as bound. If it is not bound yet, a bind is requested;
     * otherwise the seek bar is refreshed at once from the bound service.
     */
    void startPlayback(Intent serviceIntent) {
        startService(serviceIntent);
        if (!audioBound) {
            this.audioBinding = true;
            bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Invalid indexes, null items and live streams do nothing. Local files and assets play from
     * the seek-bar position. Remote items play when cached and stream in STREAM mode. In any other
     * mode they download through the cache when the status allows, storage is available and the
     * URI is non-empty.
     */
    void playTrack(PlayMode mode) {
        if (playlist != null) {
            if (!playlist.isValidIndex(currentTrack)) {
            } else {
                if (audioService != null) {
                    // The bound service receives this playlist, refreshed and active, before the
                    // play intent carries a track index into it.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    audioService.setActive(true);
                }

                Intent startServiceIntent;
                AudioItem item = playlist.getItem(currentTrack);
                if (item == null) {
                } else if (item.isLocalFile()) {
                    startServiceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                    startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    // The seek-bar position in milliseconds is both sent as SEEK_TO and stored in
                    // the cache, so restoreProgress finds it later.
                    int seekTo = getSeekPosition();
                    startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                    if (audioCache != null) {
                        audioCache.setProgress(item.getUri(), seekTo);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startPlayback(startServiceIntent);
                } else if (item.isAsset()) {
                    startServiceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                    startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    startServiceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                    if (audioCache != null) {
                        audioCache.setProgress(item.getUri(), seekTo);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startPlayback(startServiceIntent);
                } else if (item.isLiveStream()) {
                } else {
                    if (item.isRemote()) {
                        // Every remote path needs the bound cache for isCached and setProgress.
                        // Without it the user only sees the cache-access toast.
                        if (audioCache != null) {
                            String fromUri = item.getUri();
                            if (audioCache.isCached(fromUri)) {
                                Intent startServiceIntent2 = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                startServiceIntent2.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                                startServiceIntent2.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                startServiceIntent2.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                                audioCache.setProgress(item.getUri(), seekTo);

                                // If the service is already on this track, the label follows
                                // whether it is streaming; otherwise PLAYING is shown.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                    if (audioService.isStreaming()) {
                                        showStatus(CacheStatus.STREAMING);
                                    } else {
                                        showStatus(CacheStatus.PLAYING);
                                    }
                                } else {
                                    showStatus(CacheStatus.PLAYING);
                                }
                                startPlayback(startServiceIntent2);
                            } else {
                                if (mode == PlayMode.STREAM) {
                                    Intent startServiceIntent3 = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    startServiceIntent3.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                                    startServiceIntent3.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    startServiceIntent3.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                                    audioCache.setProgress(item.getUri(), seekTo);

                                    // Mirror of the cached case: the label is PLAYING only when
                                    // the service already plays this track from a local file, and
                                    // STREAMING otherwise.
                                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                        if (audioService.isPlayingLocalFile()) {
                                            showStatus(CacheStatus.PLAYING);
                                        } else {
                                            showStatus(CacheStatus.STREAMING);
                                        }
                                    } else {
                                        showStatus(CacheStatus.STREAMING);
                                    }
                                    startPlayback(startServiceIntent3);
                                } else {
                                    // canDownload refuses items that are queued, downloading,
                                    // downloaded or playing, so a second download is not started
                                    // for them.
                                    if (canDownload(fromUri)) {
                                        String filename = item.getUri();
                                        if (filename != null && filename.length() > 0) {
                                            if (StorageUtils.isExternalStorageAvailable()) {
                                                audioCache.setProgress(item.getUri(), getSeekPosition());

                                                // A false return from download is reported as a
                                                // toast; the cache broadcasts report any later
                                                // outcome.
                                                if (!audioCache.download(filename, false, true)) {
                                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The pulse is started while paused and stopped in every other handled state.
     */
    private ProgressTicker statusPulse = new ProgressTicker(new PulseCallback(this));

    /**
     * Views are found lazily. Play and pause buttons get opposite visibilities, so exactly one
     * shows when both exist.
     */
    void updateControls(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With no bound cache this returns false. Example: a PAUSED or NONE status returns true.
     */
    private boolean canDownload(String filename) {
        boolean canDownload = false;
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(filename);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING ||
                    status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
                canDownload = false;
            } else {
                canDownload = true;
            }
        }
        return canDownload;
    }

    /**
     * True whenever the service's playlist is this playlist, whatever track it is on.
     */
    private boolean isPlaylistPlaying() {
        final boolean isPlaying = audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
        return isPlaying;
    }

    private boolean isQueuedOrDownloading(String filename) {
        boolean queuedOrDownloading = false;

        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(filename);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                queuedOrDownloading = true;
            }
        }

        return queuedOrDownloading;
    }

    /**
     * Stricter than isPlaylistPlaying: the service's track index must also equal the track on
     * screen.
     */
    private boolean isCurrentTrackPlaying() {
        boolean currentTrackPlaying = audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
        return currentTrackPlaying;
    }

    final boolean isCurrentFile(String filename) {
        boolean isCurrentFile = filename != null && filename.length() > 0 && filename.equals(getCurrentUrl());
        return isCurrentFile;
    }

    /**
     * The PAUSED status is recorded in the cache before the PAUSE intent is sent, and only when
     * the service is on this track.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            final boolean isCurrentTrackPlaying = playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
            if (isCurrentTrackPlaying) {
                if (audioCache != null) {
                    audioCache.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
                }
                startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
            }
        }
    }

    void showStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY blank the status line; every other status shows its label.
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                statusText.setText(status.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns the seek-bar progress in milliseconds, or 0 when the seek bar is not in the layout.
     */
    private int getSeekPosition() {
        int seekTo = 0;
        if (getSeekBar() != null) {
            seekTo = seekBar.getProgress();
        }
        return seekTo;
    }

    final void updateCacheStatus(String filename) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(filename);
            showStatus(status);
        }
    }

    /**
     * Gives "" when there is no playlist or no item at currentTrack.
     */
    final String getCurrentUrl() {
        // currentTrack -1 also ends in an empty string, provided the playlist returns no item for
        // it.
        final AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        final String url = item != null ? item.getUri() : ""; //$NON-NLS-0$
        return url;
    }

    final void restoreProgress(String filename) {
        if (audioCache != null) {
            int position = audioCache.getProgress(filename);
            // Only positive stored positions move the bar, so a 0 or missing position leaves the
            // bar where it is.
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
            }
        }
    }

    /**
     * Visible when a service is bound, a track is shown, the playlist is playing and its current
     * index is not the shown track. Example: track 2 shown while track 4 plays makes it visible.
     * The menu is only invalidated on a change.
     */
    final void updateGotoMenu() {
        boolean visible = false;
        if (gotoTrackMenuItem != null) {
            visible = gotoTrackMenuItem.isVisible();
            boolean newVisible = audioService != null && currentTrack != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack) ? true : false;
            if (visible != newVisible) {
                visible = newVisible;
                gotoTrackMenuItem.setVisible(visible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }

    /**
     * updateSeekBar posts this 1000 ms ahead while the service is playing.
     */
    Runnable seekUpdater = new SeekUpdater2(this);

    /**
     * Download and cancel are offered only for remote items not yet cached, delete for cached ones; without cache
     * or playlist all three are hidden. The menu is redrawn only when something changes.
     */
    final void updateMenuVisibility() {
        // All changes are collected first so the options menu is invalidated once at most.
        boolean needInvalidate = false;
        if (audioCache != null && playlist != null) {
            String filename = getCurrentUrl();
            boolean showMenus = false;
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null && item.isRemote()) {
                // Only remote items that are not cached are offered download or cancel; local and
                // cached items never show them.
                showMenus = !audioCache.isCached(filename);
            }

            if (downloadMenuItem != null) {
                boolean visible = downloadMenuItem.isVisible();
                boolean shouldDisplay = showMenus && canDownload(filename);
                if (visible != shouldDisplay) {
                    downloadMenuItem.setVisible(shouldDisplay);
                    needInvalidate = true;
                }
            }

            if (cancelDownloadMenuItem != null) {
                boolean visible = cancelDownloadMenuItem.isVisible();
                // The cancel item is shown here only for DOWNLOADING; onPrepareOptionsMenu also
                // shows it for QUEUED.
                boolean shouldDisplay = showMenus && audioCache != null && audioCache.getStatus(filename) == CacheStatus.DOWNLOADING;
                if (visible != shouldDisplay) {
                    cancelDownloadMenuItem.setVisible(shouldDisplay);
                    needInvalidate = true;
                }
            }

            if (deleteMenuItem != null) {
                boolean visible = deleteMenuItem.isVisible();
                // Delete is offered only for remote items that are in the cache.
                boolean shouldDisplay = item != null && item.isRemote() && audioCache.isCached(getCurrentUrl());
                if (visible != shouldDisplay) {
                    deleteMenuItem.setVisible(shouldDisplay);
                    needInvalidate = true;
                }
            }
        } else {
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                needInvalidate = true;
            }

            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                needInvalidate = true;
            }

            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                needInvalidate = true;
            }
        }

        if (needInvalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * Resets only the view; the progress stored in the cache is left unchanged.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00"); //$NON-NLS-0$
    }

    final void updateSeekBar() {
        // The seek bar is looked up on every call, not reused from the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isCurrentTrackPlaying = (playlist != null && playlist.hasId(audioService.getPlaylistId())) && audioService.getTrackIndex() == currentTrack;
            // When the service is prepared and on this track, the bar follows the service and the
            // updater is rescheduled. Otherwise the bar shows the cached position for this track,
            // or 0.
            if (audioService.isPrepared() && isCurrentTrackPlaying) {
                // The service duration is in milliseconds, replacing the seconds-based maximum set
                // in loadTrack.
                seekBar.setMax(audioService.getDuration());

                int current = audioService.getPosition();
                if (current > 0) {
                    seekBar.setProgress(current);
                    setCurrentTime(TimeFormatter.formatMillis(current));

                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00"); //$NON-NLS-0$
                }

                int total = audioService.getDuration();
                if (total > 0) {
                    setTotalTime(TimeFormatter.formatMillis(total));
                } else {
                    setTotalTime("0:00"); //$NON-NLS-0$
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(currentTrack);
                }
                if (audioCache != null && item != null) {
                    String fromUri = item.getUri();
                    int progress = audioCache.getProgress(fromUri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00"); //$NON-NLS-0$
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new change listener is attached on every call.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));

            // The controls show pause only when the service is playing this track.
            boolean isPlaying = audioService.isPlaying() && isCurrentTrackPlaying;
            updateControls(isPlaying);
        }
    }

    final void startPulse() {
        if (statusPulse != null) {
            statusPulse.start();
        }
    }

    /**
     * Does nothing until the current-time view has been found. It then stops the ticker and makes
     * the time text visible again.
     */
    final void stopPulse() {
        if (statusPulse != null && currentTimeText != null) {
            statusPulse.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before finish.
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    /**
     * Ids 11 to 19 match the entries added in onCreateContextMenu. Ids 11 and 12 differ only in
     * the third download argument and in the AUTOPLAY extra of the fallback intent.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 11:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, true);
                } else {
                    Intent serviceIntent2 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent2.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
                    serviceIntent2.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                    startService(serviceIntent2);
                }

                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13527");
                handled = true;
                break;
            case 12:
                // Same request as item 11 but with autoplay off, so a finished download only
                // records DOWNLOADED.
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                } else {
                    Intent serviceIntent3 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent3.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
                    serviceIntent3.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    startService(serviceIntent3);
                }
                handled = true;
                break;
            case 13:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                handled = true;
                break;
            case 14:
                // Always streams; item 15 uses the mode from preferences instead.
                playTrack(PlayMode.STREAM);
                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13527");
                handled = true;
                break;
            case 15:
                playTrack(streamMode);
                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13527");
                handled = true;
                break;
            case 16:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                handled = true;
                break;
            case 17:
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                handled = true;
                break;
            case 18:
                // Rewind seeks the service to 0 and clears the stored progress of the playlist's
                // current item. The bar resets only when that item is the track on screen.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            audioCache.setProgress(firstItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00"); //$NON-NLS-0$
                    }
                }
                handled = true;
                break;
            case 19:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                } else {
                    Intent serviceIntent4 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent4.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
                    startService(serviceIntent4);
                }
                handled = true;
                break;
        }

        // Ids outside 11 to 19 go to the superclass.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13527);
        Analytics.init(this);

        // The status text colour is set once here. If parsing fails, the layout's colour stays.
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            try {
                int color = ColorParser.parseColor("#bebebe"); //$NON-NLS-0$
                status.setTextColor(color);
            } catch (IllegalArgumentException e) {
                // Keep the default text color.
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // The play button, pause button and buttons area all open the same context menu on
            // long press.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // The activity index is looked up only once and drives the action-bar title; a negative
        // result falls back to the app name.
        if (appIndex == -1) {
            appIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13527"); //$NON-NLS-0$
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeProvider.resolve(this, "classic")); //$NON-NLS-0$
            if (appIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, appIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13527_background_image);
        }

        // The saved index is restored, but the track is loaded here only if a playlist is already
        // present; onStart loads it otherwise.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track"); //$NON-NLS-0$
            if (playlist != null) {
                if (currentTrack != -1) {
                    loadTrack(currentTrack);
                }
            }
        }

        if (playlist != null) {
            if (currentTrack == -1) {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    // The playlist is fetched again before loading the index from the launching
                    // intent.
                    playlist = Podcast13527_PlaylistManager.getCurrentPlaylist();
                    loadTrack(trackIndex);
                }
            }
        }

        LifecycleTracker.onCreate(this);
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Without a bound cache and playlist, the menu gets only its header.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCache != null && playlist != null) {
                final AudioItem currentItem = playlist.getItem(currentTrack);
                // One branch handles items that can play right away (no item, not remote, or
                // cached) and offers play, pause and stop. The other handles remote items not yet
                // cached and offers download, cancel, stream, pause and stop.
                if (currentItem == null || !currentItem.isRemote() || audioCache.isCached(getCurrentUrl())) {
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                } else {
                    if (downloadEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String filename = getCurrentUrl();
                    boolean canShowStream = false;
                    if (audioCache != null) {
                        CacheStatus status = audioCache.getStatus(filename);
                        // Stream is hidden while the item is streaming, downloading, downloaded,
                        // playing or paused.
                        canShowStream = status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING &&
                                status != CacheStatus.PAUSED;
                    }

                    if (canShowStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }

                // Rewind needs a seek bar with progress above 0, and delete needs a cached URL;
                // both apply in either branch.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (audioCache.isCached(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // Dialog id 0 is built by DialogFactory and refreshed in onPrepareDialog; other
                // ids go to the superclass.
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These item references let updateMenuVisibility and updateGotoMenu change visibility
        // later without a menu argument.
        gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.a("share_history.xml"); //$NON-NLS-0$
                    // Share text is the item title, then an optional bracketed artist/album/date
                    // part, then the URI. Example: title "Ep 1", artist "A", no album or date
                    // gives "Ep 1 (A) " followed by the URI. Without a playlist, the activity
                    // title is used.
                    String filename = "";
                    String title = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null) {
                            filename = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getDate();

                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;

                            if (hasArtist || hasAlbum || hasDate) {
                                filename += " ("; //$NON-NLS-0$
                                if (hasArtist) {
                                    filename += artist;
                                    if (hasAlbum) {
                                        filename += ", " + album; //$NON-NLS-0$
                                    }
                                    if (hasDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) {
                                            filename += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); //$NON-NLS-0$
                                        }
                                    }
                                } else if (hasAlbum) {
                                    filename += album;
                                    if (hasDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) {
                                            filename += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); //$NON-NLS-0$
                                        }
                                    }
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        filename += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                filename += ")"; //$NON-NLS-0$
                            }
                            filename += " "; //$NON-NLS-0$
                            filename += item.getUri();
                        }
                    } else {
                        filename = title;
                    }

                    String shareText = getString(R.string.listening_to, filename);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain"); //$NON-NLS-0$
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    provider.a(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Shared action-bar items are added after this screen's own menu.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        // The background drawables are released so the image is not kept after the activity is
        // destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            // A new intent replaces the playlist only when the manager returns one. A missing
            // TRACK_INDEX leaves the shown track unchanged.
            final Playlist pl = Podcast13527_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }

            final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Everything except the default case counts as handled.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent startServiceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(startServiceIntent);
                }
                break;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                } else {
                    Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // Jumps to the playlist's current index, or shows a toast when the index is -1
                    // or there is no playlist.
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                // Same steps as context item 18.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            audioCache.setProgress(firstItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00"); //$NON-NLS-0$
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                } else {
                    Intent serviceIntent4 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent4.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
                    startService(serviceIntent4);
                }
                break;
            default:
                if (ActionBarHelper.handleMenuItem(this, item)) {
                    handled = true;
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Unlike the update methods, this recomputes every visibility on each menu preparation.
        // The goto item shows when the playlist is playing and its current index is neither -1 nor
        // the shown track.
        if (gotoTrackMenuItem != null) {
            if (playlist == null || audioService == null) {
                gotoTrackMenuItem.setVisible(false);
            } else {
                boolean isPlaylistPlaying = playlist.hasId(audioService.getPlaylistId());
                int currentTrack = playlist.getCurrentIndex();
                gotoTrackMenuItem.setVisible(isPlaylistPlaying && currentTrack != -1 && currentTrack != this.currentTrack);
            }
        }

        // The download items also require downloadEnabled; otherwise all three are hidden.
        if (downloadEnabled && audioCache != null && playlist != null) {
            String filename = getCurrentUrl();
            boolean showMenus = false;
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null && item.isRemote()) {
                showMenus = !audioCache.isCached(filename);
            }

            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(showMenus && canDownload(filename));
            }

            if (cancelDownloadMenuItem != null) {
                // Cancel appears for queued as well as downloading items.
                cancelDownloadMenuItem.setVisible(showMenus && isQueuedOrDownloading(filename));
            }

            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentUrl()));
            }
        } else {
            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(false);
            }
            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(false);
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final Object result = super.onRetainNonConfigurationInstance();

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the shown track after recreation.
        outState.putInt("Track", currentTrack); //$NON-NLS-0$
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        // The playlist is fetched only when none is held yet.
        if (playlist == null) {
            playlist = Podcast13527_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast13527_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A track already chosen is reloaded so views and status match the current cache and
            // service state. Otherwise the intent's TRACK_INDEX is loaded when present.
            if (currentTrack != -1) {
                loadTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        streamMode = PodcastPreferences.getPlayMode(this);

        // Binding is requested only when neither bound nor already binding, so repeated onStart
        // calls bind once.
        if (!audioBound && !audioBinding) {
            this.audioBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            this.cacheBinding = true;
            bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for audio service status changes.
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Podcast13527_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        // Register for file downloader status changes.
        if (this.fileDownloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.fileDownloaderReceiver = new Podcast13527_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null) {
                registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }

        if (this.audioCacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioCacheReceiver = new Podcast13527_Episode$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, filter);
            }
        }

        // updateSeekBar does nothing while audioService is still null, for example before the
        // binding completes.
        updateSeekBar();

        Analytics.onScreenView(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved before unbinding, because unbinding sets audioCache to null. Without
        // a bound cache, a SAVE_CACHE intent is sent to the service instead.
        if (audioCache != null) {
            audioCache.saveCache("Podcast13527_cache.dat");
        } else {
            Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13527_cache.dat");
            startService(serviceIntent);
        }

        // Each flag pair and service reference is cleared so onStart binds again.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCache = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // The cached views are dropped so the next lookups find them again in the layout.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }
}
