/*
 * Displays one episode from the shared podcast playlist and lets the user play, pause, stream,
 * download or delete it. onStart picks the playlist and track, binds AudioService and
 * AudioCacheService through the two ServiceConnection objects and registers the three receivers.
 * onStop saves the cache, unbinds both services, nulls audioService and audioCache and unregisters
 * the receivers. loadTrack fills the views for currentTrack and then applies the cached status and
 * progress. startPlayback chooses between playing a local or cached file, streaming, or starting a
 * download. The receivers and menu handlers call back into the package-visible methods to keep the
 * status line, seek bar, buttons and menu items in step.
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

public class Podcast13520_Episode extends SherlockActivity
{
	private static boolean menuEnabled = true;		// enables or disables the context menu and options menu items for downloading
	private static ThemeHelper themeHelper = new ThemeHelper();
	
    /**
     * -1 means the theme index has not been looked up yet. onCreate replaces it with the index
     * from ActionBarHelper, and a negative result makes the action bar show the app name instead.
     */
    int themeIndex = -1;
    private TextView statusText;    
    private TextView totalTimeText;
    /**
     * Shared playlist from Podcast13520_PlaylistManager; null until onStart or onNewIntent sets
     * it, and every use checks it first.
     */
    Playlist playlist;
    /**
     * Download progress bar, found lazily by this class and by the receivers, which store it here
     * for each other.
     */
    ProgressBar downloadProgress;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Options-menu items found in onCreateOptionsMenu; they stay null until the menu is built, so
     * each visibility update checks them first.
     */
    private MenuItem goToCurrentItem;    
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Index into playlist of the shown track, -1 until a track is loaded; saved under the Track
     * key in onSaveInstanceState.
     */
    int currentTrack = -1;
    
    /**
     * Receivers are created and registered in onStart and unregistered and nulled in onStop; a
     * null field means not registered.
     */
    private Podcast13520_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast13520_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast13520_Episode$AudioCacheServiceReceiver cacheReceiver;

    private boolean showShareMenu = false;

    boolean serviceStarted;
    boolean serviceBound;
    /**
     * Set when a bind request is issued, so onStart does not send a second bindService while one
     * is pending; onStop clears it with serviceBound.
     */
    private boolean serviceBinding;    
    /**
     * Bound audio service, or null before the bind completes and after onStop; every use checks
     * for null or goes through a check that does.
     */
    AudioService audioService;

    boolean cacheBound;
    /**
     * Pending-bind flag for the cache service, used like serviceBinding.
     */
    private boolean cacheBinding;
    /**
     * Bound cache service, null before binding and after onStop; without it, downloads and deletes
     * go to AudioCacheService as started-service intents.
     */
    AudioCacheService audioCache;
    
    /**
     * Mode used by the Play context item; onStart reloads it from PodcastPreferences each time.
     */
    PlayMode playMode = PlayMode.STREAM;
    
    /**
     * Handler bound to the looper of the thread that constructs the activity; the cache receiver
     * posts delayed status clearing to it.
     */
    final Handler handler = new Handler();

    TextView currentTimeText;
    /**
     * Seek bar whose progress is the playback position in milliseconds; found lazily and cleared
     * in onStop.
     */
    SeekBar seekBar;
    
    private PlayClickListener9 playClickListener = new PlayClickListener9(this, (byte)0);
    private PauseClickListener7 pauseClickListener = new PauseClickListener7(this, (byte)0);

    /**
     * Connection objects passed to bindService in onStart and startAudioService and to
     * unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection11(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
    /**
     * Ticker that runs while playback is paused; started and stopped through startTicker and
     * stopTicker.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new ProgressListener2(this));

    /**
     * Posted by updateSeekBarState one second later while the service is playing this track.
     */
    Runnable positionUpdater = new PositionUpdater2(this);

    /**
     * Finds the seek bar once and keeps it in seekBar; returns null when the layout has no such
     * view. onStop clears the field, so the view is found again after a restart.
     */
    final SeekBar getSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        return seekBar;
    }
    
    /**
     * Returns the cache's status for file, or defaultState when no cache is bound or the cache
     * reports NONE. For example, an unbound cache called with PLAYING yields PLAYING.
     */
    final CacheStatus getCacheStateOr(String file, CacheStatus defaultState)
    {
        CacheStatus state = CacheStatus.NONE;
        if (audioCache != null)
            state = audioCache.getStatus(file);

        if (state == CacheStatus.NONE)
            return defaultState;
        else
            return state;
    }
    
    @Override
    public void onBackPressed()
    {
        LifecycleTracker.onBackPressed(this);

        finish();
    }

    /**
     * Makes track the shown track when the playlist has an item there, fills the title, position,
     * date and description views, then applies cached status and progress and matches buttons and
     * status to the service state. An index without an item leaves currentTrack and the views
     * unchanged.
     */
    void loadTrack(int track)
    {
        if (playlist != null)
        {
            AudioItem currentItem = playlist.getItem(track);
            if (currentItem != null)
            {
                // currentTrack is set before any view update, so getCurrentFile and the menu
                // updates below refer to the new item.
                currentTrack = track;

                String title = currentItem.getTitle();
                String description = currentItem.getDescription();
                String artist = "";
                String date = "";
                
                String dateString = currentItem.getDate();
                if (dateString != null && dateString.length() > 0)
                {
                    // A date that DateParser cannot parse is shown as the raw string. A parsed one
                    // becomes a span relative to now, in minute steps, with abbreviated relative
                    // and month forms.
                    Date d = DateParser.parse(dateString);
                    Date now = new Date();
                    
                    if (d != null)
                        date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        date = dateString;
                }
                
                TextView text = (TextView)findViewById(R.id.title_text);
                if (text != null)
                    text.setText(title);

                text = (TextView)findViewById(R.id.track_text);
                // The position line is shown only for a loaded track; after the assignment above
                // it is hidden only when track itself is -1.
                if (currentTrack != -1 && playlist != null)
                {
                    // The position is shown 1-based: currentTrack 0 in a 12-item playlist formats
                    // x_of_y with 1 and 12.
                    String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                    if (text != null)
                    {
                        text.setText(trackText);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                text = (TextView)findViewById(R.id.date_text);
                if (date != null && date.length() > 0)
                {
                    if (text != null)
                    {
                        text.setText(date);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                
                // A null description shows the no_description string rather than leaving the
                // previous episode's text in place.
                text = (TextView)findViewById(R.id.description_text);
                if (text != null)
                {
                    if (description != null)
                        text.setText(description);
                    else
                        text.setText(getString(R.string.no_description));
                }
                
                TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
                View artistView = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                if (artist.length() > 0)
                {
                    if (artistLabel != null)
                        artistLabel.setVisibility(View.VISIBLE);
                    if (artistView != null)
                        artistView.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistLabel != null)
                        artistLabel.setVisibility(View.GONE);
                    if (artistView != null)
                        artistView.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                
                // The item URI is the key for cache status and progress, and getCurrentFile
                // returns the same value.
                String file = currentItem.getUri();
                updateStatusFromCache(file);
                // restoreProgress runs after the duration sets the seek bar max, so the saved
                // position is not cut to the old max.
                
                if (currentItem.getDuration() > 0)
                {
                    setTotalTimeText(TimeFormatter.formatSeconds(currentItem.getDuration()));
                    // getDuration is in seconds while the seek bar works in milliseconds, so a
                    // 90-second item gets a max of 90000.
                    if (getSeekBar() != null)
                        seekBar.setMax(currentItem.getDuration() * 1000);
                }
                restoreProgress(file);
                
                // Menu visibility is rechecked because the shown file changed.
                updateGotoMenu();
                updateMenuItems();
                
                // With the service bound, each state is handled the same way as in
                // onPlaybackStateChanged, except that the buttons follow isPlaying rather than the
                // state.
                if (audioService != null)
                {
                    setPlayButtonsVisible(audioService.isPlaying());
                    
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing)
                    {
                        updateSeekBarState();
                        stopTicker();
                        showStatus(getCacheStateOr(getCurrentFile(), CacheStatus.PLAYING));
                    }
                    else if (state == PlaybackState.Paused)
                    {
                        startTicker();
                        showStatus(CacheStatus.PAUSED);
                    }
                    else if (state == PlaybackState.Stopped)
                    {
                        resetSeekBar();
                        stopTicker();
                        showStatus(getCacheStateOr(getCurrentFile(), CacheStatus.STOPPED));
                    }
                    else if (state == PlaybackState.Preparing)
                    {
                        stopTicker();
                        if (playlist != null)
                        {
                            // Buffering is shown only for a remote item the cache does not hold; a
                            // cached file plays without that message.
                            AudioItem playlistItem = playlist.getItem(currentTrack);
                            if (playlistItem != null && playlistItem.isRemote())
                            {
                                if (audioCache == null || !audioCache.isCached(playlistItem.getUri()))
                                    setStatusText(getString(R.string.buffering));                                    
                            }
                        }
                    }
                }
                
                // The analytics label uses the theme title found through themeIndex and the item's
                // title.
                final String themeTitle = ActionBarHelper.getTitle(Podcast13520_Episode.this, themeIndex);
                Analytics.trackEventWithLabel("Podcast (" + themeTitle + ")", "Show Track", title);                
            }
        }
    }

    /**
     * Applies a playback state to the screen. Playing fills the seek bar from the service and
     * stops the ticker, Paused starts the ticker, Stopped zeroes the seek bar, and Preparing shows
     * buffering only for a remote item that is not cached. Playing and Stopped show the cache's
     * status when it has one, falling back to PLAYING or STOPPED.
     */
    void onPlaybackStateChanged(PlaybackState state)
    {
        setPlayButtonsVisible(state == PlaybackState.Playing);

        if (state == PlaybackState.Playing)
        {
            updateSeekBarState();
            stopTicker();
            showStatus(getCacheStateOr(getCurrentFile(), CacheStatus.PLAYING));
        }
        else if (state == PlaybackState.Paused)
        {
            startTicker();
            showStatus(CacheStatus.PAUSED);
        }
        else if (state == PlaybackState.Stopped)
        {
            resetSeekBar();
            stopTicker();
            showStatus(getCacheStateOr(getCurrentFile(), CacheStatus.STOPPED));
        }
        else if (state == PlaybackState.Preparing)
        {
            stopTicker();
            if (playlist != null)
            {
                AudioItem playlistItem = playlist.getItem(currentTrack);
                if (playlistItem != null && playlistItem.isRemote())
                {
                    if (audioCache == null || !audioCache.isCached(playlistItem.getUri()))
                        setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Writes status for file into the cache. Does nothing unless file, cache and playlist are all
     * present.
     */
    void updateCacheStatus(String file, CacheStatus status)
    {
        if (file != null && audioCache != null && playlist != null)
        {
            // -1 stands for no bound service and selects the plain setStatus; any other value is
            // recorded with the status through setStatusAt.
            int position = audioService != null ? audioService.getPosition() : -1;

            if (position != -1)
                audioCache.setStatusAt(file, position, status);
            else
                audioCache.setStatus(file, status);
        }
    }

    /**
     * Sends intent as a started-service command, then binds with the same intent when not yet
     * bound. When the service is already bound, only the seek bar is refreshed from it.
     */
    void startAudioService(Intent intent)
    {
        startService(intent);

        if (!serviceBound)
        {
            serviceBinding = true;
            // serviceBinding is raised first so onStart skips its own bind while this one is
            // pending.
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
            updateSeekBarState();
    }

    /**
     * Adds an item with the given id and title to group 0 unless the menu already holds that id,
     * so repeated calls add no duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleResId)
    {
        android.view.MenuItem item = menu.findItem(itemId);
        if (item == null)
            menu.add(0, itemId, 0, titleResId);
    }

    /**
     * Shows the label of status on the status line. The view is found lazily and cached, and
     * onStop clears the field.
     */
    void showStatus(CacheStatus status)
    {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        
        if (statusText != null)
        {
            // STOPPED and READY clear the line instead of showing a label.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Does nothing unless currentTrack is a valid index in the playlist. Local files and assets
     * play at once. Live streams and items that are neither local nor remote are skipped. Remote
     * items play from the cache when cached, stream when mode is STREAM, and otherwise start a
     * download. Every play path sends the seek bar position as SEEK_TO and stores it as the item's
     * progress.
     */
    void startPlayback(PlayMode mode)
    {
        if (playlist != null && playlist.isValidIndex(currentTrack))
        {
            if (audioService != null)
            {
                // A bound service gets this playlist before any PLAY intent, so the track index in
                // the intent refers to it.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }
            
            AudioItem currentItem = playlist.getItem(currentTrack);
            if (currentItem != null)
            {
                if (currentItem.isLocalFile() || currentItem.isAsset())
                {
                    Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    // Playback resumes at the seek bar position, so a bar the user has dragged
                    // sets the starting point.
                    int progress = getSeekPosition();
                    serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
                    // The progress is stored only when the cache is bound.
                    if (audioCache != null)
                        audioCache.setProgress(currentItem.getUri(), progress);

                    showStatus(CacheStatus.PLAYING);

                    startAudioService(serviceIntent);
                }
                else if (currentItem.isLiveStream() || !currentItem.isRemote())
                {
                    // Nothing to play for these items
                }
                else
                {
                    if (audioCache != null)
                    {
                        // Is it already cached?

                        if (audioCache.isCached(currentItem.getUri()))
                        {
                            Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                            serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                            int progress = getSeekPosition();
                            serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
                            audioCache.setProgress(currentItem.getUri(), progress);

                            // Shows STREAMING when the service is already streaming this same
                            // track, otherwise PLAYING.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                                showStatus(CacheStatus.STREAMING);
                            else
                                showStatus(CacheStatus.PLAYING);

                            startAudioService(serviceIntent);
                        }
                        else
                        {
                            if (mode == PlayMode.STREAM)
                            {
                                // Start streaming the file directly

                                Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                                serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                                int progress = getSeekPosition();
                                serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
                                audioCache.setProgress(currentItem.getUri(), progress);

                                // The labels are the other way round here: PLAYING only when the
                                // service is already playing this track from a local file,
                                // otherwise STREAMING.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
                                    showStatus(CacheStatus.PLAYING);
                                else
                                    showStatus(CacheStatus.STREAMING);

                                startAudioService(serviceIntent);
                            }
                            else
                            {
                                // Start downloading the item

                                if (isDownloadable(currentItem.getUri()))
                                {
                                    String currentFile = currentItem.getUri();
                                    if (currentFile != null && currentFile.length() > 0)
                                    {
                                        // Downloads need external storage; without it a toast is
                                        // shown and nothing is requested.
                                        if (StorageUtils.isExternalStorageAvailable())
                                        {
                                            // The current position is saved first, so playback
                                            // after the download can resume from it.
                                            audioCache.setProgress(currentItem.getUri(), getSeekPosition());

                                            // The third argument is true here, as in the
                                            // download-and-play context item (case 11), while the
                                            // plain download passes false. A false return means
                                            // the download did not start, and a toast reports it.
                                            if (!audioCache.download(currentFile, false, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        else
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    else
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows the pause button while playing and the play button otherwise. The buttons container
     * gets the matching click listener, so a tap on it pauses while playing and plays otherwise.
     */
    void setPlayButtonsVisible(boolean playing)
    {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);

        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when a cache is bound and the file's status is none of QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING; for example NONE, PAUSED or ERROR give true.
     */
    private boolean isDownloadable(String file)
    {
        boolean result = false;

        if (audioCache != null)
        {
            CacheStatus status = audioCache.getStatus(file);
            if ((status != CacheStatus.QUEUED) &&
                (status != CacheStatus.DOWNLOADING) &&
                (status != CacheStatus.DOWNLOADED) &&
                (status != CacheStatus.PLAYING))
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Checks only that the bound service holds the same playlist as this screen; neither the track
     * index nor the playing state is compared. isCurrentTrackActive adds the index check.
     */
    private boolean isCurrentTrackPlaying()
    {
        boolean isCurrentTrackPlaying;

        isCurrentTrackPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

        return isCurrentTrackPlaying;
    }

    /**
     * True when the cache lists file as QUEUED or DOWNLOADING; false when no cache is bound.
     */
    private boolean isDownloading(String file)
    {
        boolean result = false;

        if (audioCache != null)
        {
            CacheStatus status = audioCache.getStatus(file);
            if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING))
                result = true;
        }

        return result;
    }

    /**
     * The playlist check of isCurrentTrackPlaying plus the service's track index equal to
     * currentTrack.
     */
    private boolean isCurrentTrackActive()
    {
        boolean result = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack);

        return result;
    }

    /**
     * Rejects null and empty names, so the empty string getCurrentFile returns when no item exists
     * never matches.
     */
    final boolean isCurrentTrack(String file)
    {
        return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
    }

    /**
     * Pauses only when the service is on this playlist and this track. The cache is marked PAUSED
     * before the PAUSE command is sent.
     */
    final void pausePlayback()
    {
        if (audioService != null && playlist != null)
        {
            boolean isCurrentTrackActive = playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack);
            if (isCurrentTrackActive)
            {
                if (audioCache != null)
                    audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);

                startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
            }
        }
    }

    final void setStatusText(String text)
    {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);

        if (statusText != null)
            statusText.setText(text);
    }

    /**
     * Returns the seek bar progress in milliseconds, or 0 when the seek bar is missing.
     */
    private int getSeekPosition()
    {
        int progress = 0;
        
        if (getSeekBar() != null)
            progress = seekBar.getProgress();

        return progress;
    }

    /**
     * Without a bound cache the status line is left as it is; a STOPPED or READY status clears it
     * through showStatus.
     */
    final void updateStatusFromCache(String file)
    {
        if (audioCache != null)
            showStatus(audioCache.getStatus(file));
    }

    /**
     * Returns "" with no playlist, or when getItem(currentTrack) finds no item.
     */
    final String getCurrentFile()
    {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Copies the cached position for file onto the seek bar and time text; a position of 0 or less
     * leaves both as they are.
     */
    final void restoreProgress(String file)
    {
        if (audioCache != null)
        {
            int progress = audioCache.getProgress(file);
            if (progress > 0)
            {
                if (getSeekBar() != null)
                {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Shows the goto-current-track item when the bound service holds this playlist and the
     * playlist's current index differs from the shown track. The options menu is invalidated only
     * when the visibility actually changes.
     */
    final void updateGotoMenu()
    {
        if (goToCurrentItem != null)
        {
            boolean isVisible = goToCurrentItem.isVisible();
            boolean shouldBeVisible = false;

            if (audioService != null && currentTrack != -1)
            {
                if (isCurrentTrackPlaying())
                {
                    if (playlist == null || playlist.getCurrentIndex() != currentTrack)
                        shouldBeVisible = true;
                }
            }

            if (isVisible != shouldBeVisible)
            {
                goToCurrentItem.setVisible(shouldBeVisible);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String totalTime)
    {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);

        if (totalTimeText != null)
            totalTimeText.setText(totalTime);
    }

    /**
     * Recomputes visibility of the download, cancel and delete items. Download shows when the item
     * is remote, not cached and isDownloadable; cancel shows when it is also DOWNLOADING; delete
     * shows when it is remote and cached. Without a cache or playlist all three are hidden.
     * invalidateOptionsMenu runs once at the end, and only if some visibility changed.
     */
    final void updateMenuItems()
    {
        boolean result = false;
        
        if (audioCache != null && playlist != null)
        {
            String file = getCurrentFile();
            AudioItem currentItem = playlist.getItem(currentTrack);
            boolean canDownload = currentItem != null && currentItem.isRemote() && !audioCache.isCached(file);

            if (downloadItem != null)
            {
                final boolean currentlyVisible = downloadItem.isVisible();
                final boolean desiredVisibility = canDownload && isDownloadable(file);
                if (currentlyVisible != desiredVisibility)
                {
                    downloadItem.setVisible(desiredVisibility);
                    result = true;
                }
            }

            if (cancelDownloadItem != null)
            {
                final boolean currentlyVisible = cancelDownloadItem.isVisible();
                final boolean desiredVisibility = canDownload && audioCache != null && audioCache.getStatus(file) == CacheStatus.DOWNLOADING;
                if (currentlyVisible != desiredVisibility)
                {
                    cancelDownloadItem.setVisible(desiredVisibility);
                    result = true;
                }
            }

            if (deleteItem != null)
            {
                final boolean currentlyVisible = deleteItem.isVisible();
                final boolean desiredVisibility = currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentFile());
                if (currentlyVisible != desiredVisibility)
                {
                    deleteItem.setVisible(desiredVisibility);
                    result = true;
                }
            }
        }
        else
        {
            if (downloadItem != null)
            {
                if (downloadItem.isVisible())
                {
                    downloadItem.setVisible(false);
                    result = true;
                }
            }
            
            if (cancelDownloadItem != null)
            {
                if (cancelDownloadItem.isVisible())
                {
                    cancelDownloadItem.setVisible(false);
                    result = true;
                }
            }
            
            if (deleteItem != null)
            {
                if (deleteItem.isVisible())
                {
                    deleteItem.setVisible(false);
                    result = true;
                }
            }
        }
        
        // One invalidation covers any number of changes; calls that change nothing leave the menu
        // alone.
        if (result)
            this.invalidateOptionsMenu();
    }
    
    final void setCurrentTimeText(String currentTime)
    {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);

        if (currentTimeText != null)
            currentTimeText.setText(currentTime);
    }

    /**
     * Zeroes the seek bar and time text without touching the cached progress.
     */
    final void resetSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTimeText("0:00");
    }

    /**
     * Always finds the seek bar again. When the service is prepared on this playlist and track,
     * the bar takes the service's duration and position, and positionUpdater is posted for one
     * second later while playing. Otherwise the position comes from the cache's progress for the
     * shown item. Either way a new SeekBarListener2 is installed and the buttons show pause only
     * when this track is playing.
     */
    final void updateSeekBarState()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null)
        {
            boolean isCurrentTrackActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack);
            if (audioService.isPrepared() && isCurrentTrackActive)
            {
                // Service duration and position are both in milliseconds and are shown with
                // formatMillis.
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }                    

                int duration = audioService.getDuration();
                if (duration > 0)
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                else
                    setTotalTimeText("0:00");

                if (audioService.isPlaying())
                    seekBar.postDelayed(positionUpdater, 1000);
            }
            else
            {
                AudioItem currentItem = playlist != null ? playlist.getItem(currentTrack) : null;
                
                // Update the position from the cache so the seek bar retains its state
                if (audioCache != null && currentItem != null)
                {
                    int position = audioCache.getProgress(currentItem.getUri());
                    if (position > 0)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatMillis(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                else
                {
                    // Without a cache or item the bar goes to 0, while the time text keeps its
                    // last value.
                    seekBar.setProgress(0);
                }
            }
                
            seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
            setPlayButtonsVisible((audioService.isPlaying() && isCurrentTrackActive));
        }
    }
    
    /**
     * Called when playback is paused; the ticker stays stopped in every other state.
     */
    final void startTicker()
    {
        if (progressTicker != null)
            progressTicker.start();
    }

    /**
     * The ticker stops and the time shows only once the current time view has been found. That view is filled lazily
     * by setCurrentTimeText.
     */
    final void stopTicker()
    {
        if (progressTicker != null)
        {
            if (currentTimeText != null)
            {
                progressTicker.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the ids added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel
     * download, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19 delete.
     * Other ids go to the superclass. Downloads and deletes use the bound cache, or otherwise an
     * intent to AudioCacheService.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            case 11:
                if (audioCache != null)
                    audioCache.download(getCurrentFile(), false, true);
                else
                {
                    // Without a bound cache the request goes out as a DOWNLOAD intent with
                    // AUTOPLAY true, the flag the cache receiver reads on a DOWNLOADED broadcast
                    // to start playback.
                    Intent downloadAndPlay = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                    startService(downloadAndPlay);
                }

                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13520");
                break;

            case 12:
                if (audioCache != null)
                    audioCache.download(getCurrentFile(), false, false);
                else
                {
                    Intent downloadAndPlay = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    startService(downloadAndPlay);
                }

                break;

            case 13:
                if (audioCache != null)
                    audioCache.cancelDownload(getCurrentFile());
                break;

            case 14:
                // Always streams, whatever the stored preference; case 15 uses playMode instead.
                startPlayback(PlayMode.STREAM);

                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13520");
                break;

            case 15:
                startPlayback(playMode);

                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13520");
                break;

            case 16:
                if (isCurrentTrackActive())
                    pausePlayback();
                break;

            case 17:
                // STOP is sent whenever the service holds this playlist, even when another track
                // of it is playing.
                if (isCurrentTrackPlaying())
                    startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                break;

            case 18:
                if (isCurrentTrackPlaying())
                {
                    // Seeks the service to 0 and zeroes the stored progress of the playlist's
                    // current item, which need not be the shown one. The on-screen bar is reset
                    // only when the shown track is the active one.
                    audioService.seekTo(0);

                    if (audioCache != null && playlist != null)
                    {
                        AudioItem playlistItem = playlist.getCurrentItem();
                        if (playlistItem != null)
                            audioCache.setProgress(playlistItem.getUri(), 0);
                    }

                    if (getSeekBar() != null && isCurrentTrackActive())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;

            case 19:
                if (audioCache != null)
                    audioCache.deleteItem(getCurrentFile());
                else
                {
                    Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.podcast_episode_podcast13520);

        Analytics.init(this);

        TextView curStatus = (TextView)findViewById(R.id.status_text);
        if (curStatus != null)
        {
            try
            {
                curStatus.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex)
            {
                // In the case of failure, just use the default color for the text
            }
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            // The play and pause buttons and their container open the playback context menu on
            // long press.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        // The index is looked up only once per instance; -1 marks not yet found.
        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13520");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));

            if (themeIndex >= 0)
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeIndex));
            else
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
        }

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        // The background drawable is loaded through ImageLoader; onDestroy clears it again.
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13520_background_image);

        if (savedInstanceState != null)
        {
            // getInt returns 0 when the key is absent. The playlist field starts out null, so the
            // track itself is loaded once onStart sets the playlist.
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1)
                loadTrack(currentTrack);
        }
        
        if (playlist != null && currentTrack == -1)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                int track = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast13520_PlaylistManager.getCurrentPlaylist();
                loadTrack(track);
            }
        }

        LifecycleTracker.onCreate(this);
        
        // Volume keys adjust the music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the playback menu for the shown track from the cache and service state; without a
     * bound cache and playlist only the header title is set. Remote, uncached items get download,
     * cancel, stream, pause and stop entries as their status allows. Cached or local items get
     * play, pause and stop instead. Rewind is added when the seek bar is past 0, and delete when
     * the file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCache != null && playlist != null)
            {
                AudioItem currentItem = playlist.getItem(currentTrack);
                if (currentItem != null && currentItem.isRemote() && !audioCache.isCached(getCurrentFile()))
                {
                    // Downloadable
                    if (menuEnabled && isDownloadable(getCurrentFile()))
                    {
                        // Download entries also need menuEnabled and a status that isDownloadable
                        // accepts.
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isDownloading(getCurrentFile()))
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                    CacheStatus status = audioCache.getStatus(getCurrentFile());
                    // Stream is left out while the item is already streaming, downloading,
                    // downloaded, playing or paused.
                    if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                            && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED)
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    
                    // isCurrentTrackActive is false without a service, so isPlaying is reached
                    // only when audioService is set.
                    if (isCurrentTrackActive() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
                else
                {
                    if (audioService != null)
                    {
                        if (!isCurrentTrackActive() || !audioService.isPlaying())
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);

                        if (isCurrentTrackActive() && audioService.isPlaying())
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);

                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                    else if (!isCurrentTrackActive() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                // Reads the seekBar field directly, so no rewind is added before the seek bar has
                // been found.
                if (seekBar != null && seekBar.getProgress() > 0)
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

                if (audioCache.isCached(getCurrentFile()))
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Dialog id 0 is built by DialogFactory and prepared again in onPrepareDialog; other ids go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog;

        switch (dialogId)
        {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu and keeps references to the goto, download, cancel and delete
     * items for later visibility changes. When showShareMenu is set, the share item gets a
     * text/plain send intent; otherwise the share item is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        goToCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (showShareMenu)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (actionProvider != null)
                {
                    actionProvider.a("share_history.xml");

                    String shareText = "";
                    String podcastTitle = this.getTitle().toString();

                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null)
                        {
                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String author = item.getArtist();
                            String date = item.getDate();
                            
                            boolean hasArtist = false;
                            boolean hasAuthor = false;
                            boolean hasDate = false;
                            
                            if (artist != null && artist.length() > 0)
                                hasArtist = true;
                            if (author != null && author.length() > 0)
                                hasAuthor = true;
                            if (date != null && date.length() > 0)
                                hasDate = true;
                            
                            // The title gets a parenthesized suffix from whatever artist, author
                            // and date values are present; for example, a title T with only a
                            // parsable date becomes T, a space-free opening bracket, the formatted
                            // date and a closing bracket.
                            if (hasArtist || hasAuthor || hasDate)
                            {
                                title = title + " (";
                                
                                if (hasArtist)
                                {
                                    title = title + artist;
                                    if (hasAuthor)
                                        title = title + ", " + author;
                                    if (hasDate)
                                    {
                                        Date d = DateParser.parse(date);
                                        if (d != null)
                                            title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                else if (hasAuthor)
                                {
                                    title = title + author;
                                    if (hasDate)
                                    {
                                        Date d = DateParser.parse(date);
                                        if (d != null)
                                            title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                else if (hasDate)
                                {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                        title = title + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                                
                                title = title + ")";
                            }
                            
                            // The share text is the decorated title, a space and the item's URI;
                            // without an item it stays empty.
                            shareText = title + " ";
                            shareText = shareText + item.getUri();
                        }
                    }
                    else
                        shareText = podcastTitle;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The text is wrapped in the listening_to format string before it is sent.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    actionProvider.a(shareIntent);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // Helper items are added after this screen's own items, before the superclass call.
        ActionBarHelper.addMenuItems(menuInflater, menu);
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the background image's drawables and the view reference after the superclass teardown.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Reuses this activity for a new episode request. The intent replaces getIntent, a non-null
     * current playlist replaces the field, and a TRACK_INDEX other than -1 is loaded at once.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);
    
            Playlist p = Podcast13520_PlaylistManager.getCurrentPlaylist();
            if (p != null)
                playlist = p;

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1)
                loadTrack(track);
        }
    }

    /**
     * Stop, download, cancel, rewind and delete behave as the matching context-menu cases.
     * goto_current_track loads the playlist's current index and shows a toast for a missing index
     * or playlist. Unknown ids go first to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (isCurrentTrackPlaying())
                    startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                break;

            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;

            case R.id.download:
                // The options-menu download never autoplays.
                if (audioCache != null)
                    audioCache.download(getCurrentFile(), false, false);
                else
                {
                    Intent downloadAndPlay = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    startService(downloadAndPlay);
                }
                break;

            case R.id.cancel_download:
                if (audioCache != null)
                    audioCache.cancelDownload(getCurrentFile());
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    int index = playlist.getCurrentIndex();
                    // -1 from getCurrentIndex means nothing is current, which is reported instead
                    // of loaded.
                    if (index != -1)
                        loadTrack(index);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;

            case R.id.rewind:
                if (isCurrentTrackPlaying())
                {
                    audioService.seekTo(0);

                    if (audioCache != null && playlist != null)
                    {
                        AudioItem playlistItem = playlist.getCurrentItem();
                        if (playlistItem != null)
                            audioCache.setProgress(playlistItem.getUri(), 0);
                    }

                    if (getSeekBar() != null && isCurrentTrackActive())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;

            case R.id.delete:
                if (audioCache != null)
                    audioCache.deleteItem(getCurrentFile());
                else
                {
                    Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;

            default:
                result = ActionBarHelper.handleMenuItem(this, item);
                if (!result)
                    result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);
        
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);

        switch (dialogId)
        {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    /**
     * Sets item visibility each time the menu is shown. Goto shows when the service holds this
     * playlist and its current index is set and differs from currentTrack. Download, cancel
     * (QUEUED or DOWNLOADING) and delete follow the context-menu rules. All three are hidden when
     * menuEnabled is false or no cache or playlist is available.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (goToCurrentItem != null)
        {
            if (playlist != null && audioService != null)
            {
                boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean visible = isActivePlaylist && playlist.getCurrentIndex() != -1 && playlist.getCurrentIndex() != currentTrack;
                goToCurrentItem.setVisible(visible);
            }
            else
                goToCurrentItem.setVisible(false);
        }

        if (menuEnabled && audioCache != null && playlist != null)
        {
            String file = getCurrentFile();
            AudioItem currentItem = playlist.getItem(currentTrack);
            boolean canDownload = currentItem != null && currentItem.isRemote() && !audioCache.isCached(file);

            if (downloadItem != null)
                downloadItem.setVisible(canDownload && isDownloadable(file));

            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(canDownload && isDownloading(file));

            if (deleteItem != null)
                deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentFile()));
        }
        else
        {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back in onCreate to restore the shown track.
        outState.putInt("Track", currentTrack);
    }

    /**
     * The playlist and track are loaded first, from currentTrack if it is set or else from the
     * launching intent's TRACK_INDEX. Then both services are bound, each receiver is registered
     * once, and the seek bar is synced. Bind callbacks arrive later, so this first load runs
     * without cached status or service state.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleTracker.onStart(this);

        if (playlist == null)
        {
            playlist = Podcast13520_PlaylistManager.getCurrentPlaylist();

            playlist = Podcast13520_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null)
        {
            if (currentTrack != -1)
                loadTrack(currentTrack);
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);

                    if (track != -1)
                        loadTrack(track);
                }
            }
        }

        playMode = PodcastPreferences.getPlayMode(this);

        // serviceBinding keeps a second bind from starting while one is pending.
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding)
        {
            cacheBinding = true;

            Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and clears them, so each start registers each receiver once.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast13520_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (fileDownloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast13520_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null)
                registerReceiver(fileDownloaderReceiver, filter);
        }

        if (cacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast13520_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, filter);
        }

        // Has effect only when audioService is already set, since updateSeekBarState checks it.
        updateSeekBarState();

        final String activityTitle = "Podcast Episode";
        Analytics.onScreenView(this, activityTitle);
    }

    /**
     * Saves the cache under Podcast13520_cache.dat, directly when it is bound or through a
     * SAVE_CACHE intent otherwise. Then both services are unbound, their fields and binding flags
     * cleared, and the receivers unregistered.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        if (audioCache != null)
            audioCache.saveCache("Podcast13520_cache.dat");
        else        
        {
            // Save cache state
            Intent saveCache = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveCache.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13520_cache.dat");
            startService(saveCache);
        }
        
        // Clearing both flags lets the next onStart bind again.
        if (serviceBound)
        {
            unbindService(audioServiceConnection);

            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }

        if (cacheBound)
        {
            unbindService(cacheServiceConnection);

            cacheBound = false;
            cacheBinding = false;
            audioCache = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null)
        {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Forgetting these views makes the lazy lookups find them again after the next start.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);

        Analytics.onStop(this);
    }
}
