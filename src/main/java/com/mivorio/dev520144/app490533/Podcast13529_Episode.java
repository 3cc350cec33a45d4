/*
 * Displays one track of the podcast playlist and controls its playback and download through a
 * bound audio service and a bound audio cache service. onStart loads the shared playlist, shows
 * the track from saved state or the intent, binds both services and registers three broadcast
 * receivers. Those receivers call back into the package-private and static helpers here, and
 * onStop saves the cache, unbinds the services and unregisters the receivers. showTrack fills the
 * text views, restores status and seek position from the cache, and applies the service's play
 * state. Download and delete requests call the bound cache directly or, when it is not bound,
 * start the cache service with an intent carrying the same request.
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

/**
 * Displays a podcast episode.
 */
public class Podcast13529_Episode extends SherlockActivity {

    /**
     * Resolves the action bar theme in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Index of the shown track in playlist, -1 until showTrack finds an item. It is saved under
     * the key Track across recreation.
     */
    int currentTrackIndex = -1;
    /**
     * Both service references are set to null in onStop after unbinding, so callers test for null
     * before use.
     */
    AudioService audioService;
    AudioCacheService audioCache;
    /**
     * onStart checks this flag together with audioServiceBinding, so a bind already in flight is
     * not requested again. onStop clears both after unbinding.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    private Podcast13529_Episode$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    boolean cacheFlag;
    private boolean cacheServiceBinding;
    private Podcast13529_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast13529_Episode$AudioCacheServiceReceiver cacheReceiver;
    Playlist playlist;
    SeekBar seekBar;
    /**
     * Gates the download entries of the context menu and the options menu preparation.
     */
    private static boolean downloadEnabled = true;
    ProgressBar downloadProgress;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeText;
    private ImageView backgroundImage;
    private TextView statusText;
    private TextView totalTimeText;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Index used for the action bar title and the analytics label. It is looked up once in
     * onCreate while still -1.
     */
    int appTitleIndex = -1;

    /**
     * Used by the cache receiver to post the delayed step after a deletion.
     */
    final Handler handler = new Handler();
    /**
     * Replaced in onStart by the saved preference. playCurrentTrack streams an uncached item only
     * in STREAM mode and otherwise tries to download it.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Started while playback is paused and stopped in the other states by showTrack and
     * applyPlaybackState.
     */
    private ProgressTicker progressTimer = new ProgressTicker(new ProgressTickListener3(this));

    /**
     * While false, onCreateOptionsMenu removes the share item instead of filling it.
     */
    private boolean shareEnabled = false;

    /**
     * findItem guards against adding the same id twice when the menu is built again.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    // Show the specified track
    private void showTrack(int trackIndex) {
        // Nothing changes, not even currentTrackIndex, when no playlist is loaded or the index has
        // no item.
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentTrackIndex = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String date = "";
                // A parsed date is shown relative to now, with minutes as the smallest unit. A
                // date that does not parse is shown as the raw string, and an empty one hides the
                // date view.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date dateParsed = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (dateParsed != null) {
                        date = DateUtils.getRelativeTimeSpanString(dateParsed.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getDate();
                    }
                }
                TextView v = (TextView) findViewById(R.id.title_text);
                if (v != null) {
                    v.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // The position is 1-based, so index 0 of a 12-item playlist reads as 1 of 12.
                    String s = getString(R.string.x_of_y, currentTrackIndex + 1 , playlist.size());
                    if (trackText != null) {
                        trackText.setText(s);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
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
                TextView d = (TextView) findViewById(R.id.description_text);
                if (d != null) {
                    // A null description shows the no_description text instead of an empty view.
                    if (description != null) {
                        d.setText(description);
                    } else {
                        d.setText(getString(R.string.no_description));
                    }
                }
                String artist = "";
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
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
                // Status and saved position are restored from the cache around the duration, and
                // the play state is applied on top.
                refreshStatus(item.getUri());
                // Item durations are in seconds, while the seek bar works in milliseconds, so a
                // 90-second item gets a maximum of 90000. A duration of 0 leaves the total time
                // and maximum as they were.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                restoreSeekPosition(item.getUri());
                updateGotoItem();
                updateDownloadItems();
                // Mirrors applyPlaybackState for the service's current state, except that the
                // buttons follow isPlaying rather than the state value.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlaybackState playbackState = audioService.getState();
                    if (playbackState == PlaybackState.Playing) {
                        updateProgress();
                        stopProgressTimer();
                        // resolveStatus keeps the cache's own status, such as DOWNLOADING, and
                        // falls back to PLAYING only when the cache reports NONE.
                        showStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
                    } else if (playbackState == PlaybackState.Paused) {
                        startProgressTimer();
                        showStatus(CacheStatus.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                        resetProgress();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
                    } else if (playbackState == PlaybackState.Preparing) {
                        stopProgressTimer();
                        AudioItem autoplayItem = null;
                        if (playlist != null) {
                            autoplayItem = playlist.getItem(currentTrackIndex);
                            if (autoplayItem != null && autoplayItem.isDownloadable()) {
                                // Buffering is shown only for a downloadable item that is not in
                                // the cache, or when no cache service is bound.
                                if (audioCache == null || !audioCache.isCached(autoplayItem.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                // The event category includes the action bar title found through appTitleIndex,
                // and the label is the track title.
                Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, appTitleIndex) + ")", "Show Track", title);
            }
        }
    }

    // Called when the context menu for the view is about to be shown.
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            // Without a bound cache or a loaded playlist, only the header is set and the menu gets
            // no items.
            if (audioCache != null && playlist != null) {
                AudioItem autoplayItem = playlist.getItem(currentTrackIndex);
                // Three cases: a downloadable item not yet cached, any other item while the audio
                // service is bound, and the rest. The last case runs only with audioService null,
                // so isCurrentTrackActive is false there and play is always offered.
                if (autoplayItem != null && autoplayItem.isDownloadable() && !audioCache.isCached(getCurrentFile())) {
                    // Download entries need the global switch and a cache status other than
                    // QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
                    if (downloadEnabled && canDownload(getCurrentFile())) {
                        addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    CacheStatus status = CacheStatus.NONE;
                    if (audioCache != null) {
                        status = audioCache.getStatus(getCurrentFile());
                    }
                    // DOWNLOADED and PAUSED also suppress the stream entry, besides the states
                    // named below.
                    if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING ||
                            status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING || status == CacheStatus.PAUSED) {
                        // Already streaming, downloading or playing: no stream option
                    } else {
                        addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrackActive is false when audioService is null, so the isPlaying
                    // and isPaused calls after it are only reached with a bound service. Stop also
                    // accepts a paused track, while pause needs it to be playing.
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentTrackActive() ||
                            !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isCurrentTrackActive() ||
                        !audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                }
                // Rewind is offered once the seek bar has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete is offered for any cached file, whichever of the three cases applied.
                if (audioCache.isCached(getCurrentFile())) {
                    addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    // Respond to item selected from context menu
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The ids 11 to 19 are the ones onCreateContextMenu adds. Any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case 15: { // play
                // Play uses the mode read in onStart, while stream (14) forces STREAM, so an
                // uncached item is streamed rather than downloaded.
                playCurrentTrack(playMode);
                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13529");
                return true;
            }
            case 14: { // stream
                playCurrentTrack(PlayMode.STREAM);
                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13529");
                return true;
            }
            case 11: { // download and play
                if (audioCache != null) {
                    // The third argument mirrors the AUTOPLAY extra of the fallback intent: true
                    // here and false for plain download (12).
                    audioCache.download(getCurrentFile(), false, true);
                } else {
                    Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
                    startService(i);
                }
                Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13529");
                return true;
            }
            case 12: { // download
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                } else {
                    Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    startService(i);
                }
                return true;
            }
            case 18: { // rewind
                // isCurrentTrackPlaying only checks that the service holds this playlist. The
                // service seeks to 0 even when its track is not the shown one.
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            // The saved progress reset is for the playlist's current item, which is
                            // not necessarily the shown track.
                            audioCache.setProgress(firstItem.getUri(), 0);
                        }
                    }
                    // The seek bar is zeroed only when the service's track is the one shown.
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            case 19: { // delete
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentFile());
                } else {
                    Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    startService(i);
                }
                return true;
            }
            case 13: { // cancel download
                if (audioCache != null) {
                    // Cancel has no intent fallback, so without a bound cache it does nothing.
                    audioCache.cancelDownload(getCurrentFile());
                }
                return true;
            }
            case 17: { // stop
                // Stop is sent as a start intent even while the service is bound.
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            }
            case 16: { // pause
                // pausePlayback repeats the same playlist and index checks before it pauses.
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void showStatus(CacheStatus status) {
        // The view is looked up lazily because onStop clears the reference.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the status line, and every other status shows its label.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    // Plays the current track after user selection
    private void playCurrentTrack(PlayMode playMode) {
        // Does nothing unless the shown index is valid in the loaded playlist.
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if (audioService != null) {
                // A bound service is switched to this playlist and activated before any play
                // intent below is sent.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                // Local and bundled items skip the cache and play at once from the seek bar
                // position.
                if (item.isLocalFile() || item.isAsset()) {
                    Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    // The seek bar position is both sent as SEEK_TO and saved in the cache, so
                    // playback starts where the bar stands.
                    int seekPosition = getSeekPosition();
                    i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
                    if (audioCache != null) {
                        audioCache.setProgress(item.getUri(), seekPosition);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startAudioService(i);
                } else {
                    // Live streams or non-downloadable remote items fall through and nothing plays.
                    if (!item.isLiveStream() && item.isDownloadable()) {
                        if (audioCache != null) {
                            // Cached files are played through the service. The status reads
                            // STREAMING only when the service is already streaming this same file.
                            if (audioCache.isCached(item.getUri())) {
                                Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
                                i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
                                audioCache.setProgress(item.getUri(), seekPosition);
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                    showStatus(CacheStatus.STREAMING);
                                } else {
                                    showStatus(CacheStatus.PLAYING);
                                }
                                startAudioService(i);
                            } else if (playMode == PlayMode.STREAM) {
                                // If we do not have the file, just start streaming audio.
                                Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
                                i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
                                audioCache.setProgress(item.getUri(), seekPosition);
                                // The status reads PLAYING when the service already plays this
                                // file locally, and STREAMING otherwise.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                                    showStatus(CacheStatus.PLAYING);
                                } else {
                                    showStatus(CacheStatus.STREAMING);
                                }
                                startAudioService(i);
                            } else if (canDownload(item.getUri())) {
                                String url = item.getUri();
                                if (url != null && url.length() > 0) {
                                    // A download needs external storage. The seek position is
                                    // saved first, and a failed start or missing storage is
                                    // reported with a toast.
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        audioCache.setProgress(item.getUri(), getSeekPosition());
                                        boolean downloadStarted = audioCache.download(url, false, true);
                                        if (!downloadStarted) {
                                            Toast.makeText(Podcast13529_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(Podcast13529_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // This toast covers both play modes whenever the cache service is not
                            // bound.
                            Toast.makeText(Podcast13529_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    private void startAudioService(Intent i) {
        // The service is always started so that it receives the intent's action. It is bound only
        // when no binding exists yet, and otherwise the progress display is refreshed at once.
        startService(i);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. A click on the button area runs the
     * listener for the opposite of the current state.
     */
    private void updatePlayPauseButtons(boolean playing) {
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
            buttonsView.setOnClickListener(playing ? pauseListener : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    // Returns true if the file is not downloaded or in the process of downloading
    private boolean canDownload(String filename) {
        // Returns false when no cache is bound. Otherwise any status except QUEUED, DOWNLOADING,
        // DOWNLOADED and PLAYING allows a download, for example NONE, STREAMING, PAUSED, CANCELLED
        // or ERROR.
        boolean result = false;
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(filename);
            result = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        }
        return result;
    }

    /**
     * Returns true whenever the service holds the same playlist, whichever track it is on and
     * whether or not it is playing.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The status stays NONE when no cache is bound, which counts as neither queued nor
     * downloading.
     */
    private boolean isQueuedOrDownloading(String filename) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCache != null) {
            status = audioCache.getStatus(filename);
        }
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Also needs the service's track index to equal the shown one. It returns false when
     * audioService is null, and callers rely on this before calling its methods.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
    }

    /**
     * Empty names never match, so the empty result getCurrentFile gives for no track cannot match
     * an empty extra.
     */
    final boolean isCurrentFile(String filename) {
        return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
    }

    /**
     * Marks the file PAUSED in the cache before sending the pause action. This happens only when
     * the service plays this playlist's shown track.
     */
    final void pausePlayback() {
        if (audioService != null) {
            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (audioService.getTrackIndex() == currentTrackIndex) {
                        if (audioCache != null) {
                            audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
                        }
                        startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
                    }
                }
            }
        }
    }

    /**
     * The cache's status wins. The given fallback is used only when the cache is unbound or
     * reports NONE, so a DOWNLOADING file that starts playing still shows DOWNLOADING.
     */
    final CacheStatus resolveStatus(String filename, CacheStatus status) {
        CacheStatus result = CacheStatus.NONE;
        if (audioCache != null) {
            result = audioCache.getStatus(filename);
        }
        if (result == CacheStatus.NONE) {
            result = status;
        }
        return result;
    }

    /**
     * Sets raw text, unlike showStatus, which maps a CacheStatus to its label.
     */
    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns 0 when the seek bar view is not found.
     */
    private int getSeekPosition() {
        int result = 0;
        if (getSeekBar() != null) {
            result = seekBar.getProgress();
        }
        return result;
    }

    final void refreshStatus(String filename) {
        // The status line is left untouched when the cache is not bound.
        if (audioCache != null) {
            showStatus(audioCache.getStatus(filename));
        }
    }

    /**
     * An empty string when no playlist is loaded or no item is at the index.
     */
    final String getCurrentFile() {
        String result = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                result = item.getUri();
            }
        }
        return result;
    }

    /**
     * Looks the view up once and keeps it until onStop clears the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    final void restoreSeekPosition(String filename) {
        if (audioCache != null) {
            int progress = audioCache.getProgress(filename);
            // A saved position of 0 or less leaves the seek bar and time text as they are.
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }
    }

    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean visibleCurrent = gotoTrackItem.isVisible();
            // The item is shown only when the service holds this playlist and the playlist's
            // current index is not the shown track. The menu is invalidated only when visibility
            // actually changes.
            boolean visibleNext = audioService != null && currentTrackIndex != -1 && isCurrentTrackPlaying() &&
                    ! (playlist != null && (playlist.getCurrentIndex() == currentTrackIndex));
            if (visibleCurrent != visibleNext) {
                gotoTrackItem.setVisible(visibleNext);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String value) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(value);
        }
    }

    final void updateDownloadItems() {
        // Toggles the download, cancel and delete items to match the cache and invalidates the
        // menu only if one of them changed, so repeated broadcasts do not rebuild it.
        boolean changed = false;
        if (audioCache != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            // A downloadable item that is not yet cached can show download or cancel. Delete needs
            // the item to be cached.
            boolean itemIsDownloadable = (audioItem != null && audioItem.isDownloadable() && !audioCache.isCached(currentFile));
            if (downloadItem != null) {
                boolean visibleCurrent = downloadItem.isVisible();
                boolean visibleNext = itemIsDownloadable && canDownload(currentFile);
                if (visibleCurrent != visibleNext) {
                    downloadItem.setVisible(visibleNext);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visibleCurrent = cancelDownloadItem.isVisible();
                // Cancel is shown only while the cache reports DOWNLOADING for the file.
                boolean visibleNext = itemIsDownloadable &&
                        (audioCache != null && audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING);
                if (visibleCurrent != visibleNext) {
                    cancelDownloadItem.setVisible(visibleNext);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visibleCurrent = deleteItem.isVisible();
                boolean visibleNext = audioItem != null && audioItem.isDownloadable() && audioCache.isCached(getCurrentFile());
                if (visibleCurrent != visibleNext) {
                    deleteItem.setVisible(visibleNext);
                    changed = true;
                }
            }
        } else {
            // With no cache or playlist, every visible download-related item is hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String value) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(value);
        }
    }

    // Reset playback progress bar and timer
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // Resets the time text to 0:00 even when no seek bar view exists.
        setCurrentTime("0:00");
    }


    // Update playback progress bar and timer
    final void updateProgress() {
        // Looks the seek bar up again on every call and replaces the cached field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean currentTrackActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
            // Live values come from the service only when it is prepared and on the shown track.
            // Otherwise the shown item's saved cache position is displayed.
            if (audioService.isPrepared() && currentTrackActive) {
                // Set the max time
                seekBar.setMax(audioService.getDuration());

                // Update current progress
                int seekPosition = audioService.getPosition();
                // A position of 0 or below displays 0:00.
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTotalTime(TimeFormatter.formatMillis(totalTime));
                } else {
                    setTotalTime("0:00");
                }
                // The next refresh is scheduled only while the service is playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);  // Posts message in 1000ms
                }
            } else {
                // Retrieve the position from the cache if audio playback is not active
                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(currentTrackIndex);
                }
                if (audioCache != null && audioItem != null) {
                    int seekPosition = audioCache.getProgress(audioItem.getUri());
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new seek bar listener is attached on every call.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener6(this));
            boolean showPlay = true;
            // Play is shown unless the service is playing the shown track.
            if (audioService.isPlaying() && currentTrackActive) {
                showPlay = false;
            }
            updatePlayPauseButtons(! showPlay);
        }
    }

    final void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    final void stopProgressTimer() {
        // Stopping also makes the current-time text visible. Nothing happens until that view has
        // been looked up.
        if (progressTimer != null && currentTimeText != null) {
            progressTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The static entry points from here on let the receivers and listeners reach private members
     * of the screen.
     */
    static void showTrackFor(Podcast13529_Episode episode, int trackIndex) {
        episode.showTrack(trackIndex);
    }

    // The download bar is hidden once the progress reaches the maximum
    static void updateDownloadProgress(Podcast13529_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            // For example, progress 40 of max 100 keeps the bar visible, while 100 of 100 hides
            // it.
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startAudioServiceFor(Podcast13529_Episode episode, Intent intent) {
        episode.startAudioService(intent);
    }

    static void applyPlaybackState(Podcast13529_Episode episode, PlaybackState playbackState) {
        // Pause is shown only for Playing. Playing refreshes progress and stops the ticker, Paused
        // starts the ticker, Stopped resets to 0:00, and Preparing may show buffering.
        episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
        if (playbackState == PlaybackState.Playing) {
            episode.updateProgress();
            episode.stopProgressTimer();
            episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
        } else if (playbackState == PlaybackState.Paused) {
            episode.startProgressTimer();
            episode.showStatus(CacheStatus.PAUSED);
        } else if (playbackState == PlaybackState.Stopped) {
            episode.resetProgress();
            episode.stopProgressTimer();
            episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
        } else if (playbackState == PlaybackState.Preparing) {
            episode.stopProgressTimer();
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if (item != null && item.isDownloadable()
                        && (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatusFor(Podcast13529_Episode episode, CacheStatus status) {
        episode.showStatus(status);
    }

    static void playCurrentTrackFor(Podcast13529_Episode episode, PlayMode playMode) {
        episode.playCurrentTrack(playMode);
    }

    // Stores the status in the cache, with the playback position when it is known
    static void storeCacheStatus(Podcast13529_Episode episode, String filename, CacheStatus status) {
        if (filename != null && episode.audioCache != null && episode.playlist != null) {
            int seekPosition;
            // Without a bound audio service, -1 marks the position as unknown and only the status
            // is stored. A service at 42000 ms stores the status and 42000 together.
            if (episode.audioService != null) {
                seekPosition = episode.audioService.getPosition();
            } else {
                seekPosition = -1;
            }
            if (seekPosition != -1) {
                episode.audioCache.setStatusAt(filename, seekPosition, status);
            } else {
                episode.audioCache.setStatus(filename, status);
            }
        }
    }

    static void hideDownloadProgress(Podcast13529_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    static void showPlayButton(Podcast13529_Episode episode) {
        // Passing false hides the pause button and shows the play button.
        episode.updatePlayPauseButtons(false);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast13529);
        Analytics.init(this);
        TextView t = (TextView) findViewById(R.id.status_text);
        if (t != null) {
            try {
                // If the color fails to parse, the layout's own color is kept.
                t.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // The play button, the pause button and the button area all open the context menu on a
        // long press.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // Resolved only once. A negative result makes the title fall back to the app name.
        if (appTitleIndex == -1) {
            appTitleIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13529");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
            if (appTitleIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, appTitleIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13529_background_image);
        }
        if (savedInstanceState != null) {
            // The index saved in onSaveInstanceState is restored here, and onStart shows that
            // track after it loads the playlist.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast13529_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        LifecycleTracker.onCreate(this);

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    // onCreateDialog is called when showDialog is invoked first time for a
    // dialogId. The result is cached by the Activity.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // Dialog 0 is built and later prepared by DialogFactory. Other ids go to the
                // superclass.
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        SherlockActivity activity = this;
        MenuInflater inflater = activity.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Go to the track that is currently playing
        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        // Display download if the file can be downloaded
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);

        // Delete download
        deleteItem = menu.findItem(R.id.delete);

        // The share intent is filled only while shareEnabled is set. Otherwise the item is removed
        // from the menu.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    String shareTitle = "";
                    String title = getTitle().toString();

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(currentTrackIndex);
                        if (audioItem != null) {
                            String itemTitle = audioItem.getTitle();
                            String itemArtist = audioItem.getArtist();
                            String itemAlbum = audioItem.getAlbum();
                            String itemDate = audioItem.getDate();
                            boolean includeArtist = itemArtist != null && itemArtist.length() > 0;
                            boolean includeAlbum = itemAlbum != null && itemAlbum.length() > 0;
                            boolean includeDate = itemDate != null && itemDate.length() > 0;
                            // The details go in parentheses after the title, so artist and album
                            // give Title (Artist, Album), and album alone gives Title (Album).
                            if (includeArtist || includeAlbum || includeDate) {
                                itemTitle += " (";
                                if (includeArtist) {
                                    itemTitle += itemArtist;
                                    if (includeAlbum) {
                                        itemTitle += ", " + itemAlbum;
                                    }
                                    if (includeDate) {
                                        Date dt = DateParser.parse(itemDate);
                                        if (dt != null) {
                                            itemTitle += ", " + DateUtils.formatDateTime(this, dt.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (includeAlbum) {
                                    itemTitle += itemAlbum;
                                    if (includeDate) {
                                        Date dt = DateParser.parse(itemDate);
                                        if (dt != null) {
                                            itemTitle += ", " + DateUtils.formatDateTime(this, dt.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                if (includeDate) {
                                    Date dt = DateParser.parse(itemDate);
                                    if (dt != null) {
                                        itemTitle += DateUtils.formatDateTime(this, dt.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                itemTitle += ")";
                            }
                            // The item's URI follows the title after a space.
                            shareTitle = itemTitle + " ";
                            shareTitle += audioItem.getUri();
                        }
                    } else {
                        // Without a playlist, the activity title is shared instead.
                        shareTitle = title;
                    }
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Extra items from ActionBarHelper are added after this screen's own items.
        ActionBarHelper.addMenuItems(inflater, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        // Clears both drawables and the field after the superclass has destroyed the activity.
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
            // The shared playlist replaces the current one only when it is non-null. A missing
            // TRACK_INDEX leaves the shown track as it is.
            Playlist newList = Podcast13529_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                playlist = newList;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;
        // Download here never autoplays. The rewind and delete cases match their context menu
        // counterparts.
        switch (item.getItemId()) {
            case R.id.stop:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                } else {
                    Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                    startService(i);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                break;
            // Jumps to the playlist's current index, or shows a toast when there is none (-1) or
            // no playlist is loaded.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            audioCache.setProgress(firstItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentFile());
                } else {
                    Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
                    startService(i);
                }
                break;
            default:
                // Items that ActionBarHelper handles return true. Anything else goes to the
                // superclass.
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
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
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Go-to is shown only when the service holds this playlist, the current index is set, and
        // it is not the shown track.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean currentTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(currentTrackPlaying && currentIndex != -1 && currentIndex != currentTrackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        // Every item's visibility is recomputed each time the menu is prepared. The
        // download-related items are all hidden when downloads are switched off or no cache or
        // playlist is available.
        if (downloadEnabled && audioCache != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem audioItem = playlist.getItem(currentTrackIndex);
            boolean itemIsDownloadable = (audioItem != null && audioItem.isDownloadable() && !audioCache.isCached(currentFile));
            if (downloadItem != null) {
                boolean visibleNext = itemIsDownloadable && canDownload(currentFile);
                downloadItem.setVisible(visibleNext);
            }
            if (cancelDownloadItem != null) {
                // Cancel covers both queued and downloading files here.
                boolean visibleNext = itemIsDownloadable && isQueuedOrDownloading(currentFile);
                cancelDownloadItem.setVisible(visibleNext);
            }
            if (deleteItem != null) {
                boolean visibleNext = audioItem != null && audioItem.isDownloadable() && audioCache.isCached(getCurrentFile());
                deleteItem.setVisible(visibleNext);
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same key.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        // The shared playlist is loaded only when none is held yet, so one set by onNewIntent is
        // kept.
        if (playlist == null) {
            playlist = Podcast13529_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast13529_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A restored index wins over the intent's TRACK_INDEX.
            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        // Read on every start, so a preference change applies when the screen starts again.
        playMode = PodcastPreferences.getPlayMode(this);
        // Binding is skipped while a bind is pending or done. onStop resets both flags after
        // unbinding.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The start intent carries the same player type 2 that the play intents and the state
            // receiver use.
            i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when onStop has cleared it, so repeated
        // starts never register one twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast13529_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast13529_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast13529_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, intentFilter);
            }
        }
        updateProgress();

        Analytics.onScreenView(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            // Saves the cache to the same file name that the cache receiver's LOADED branch
            // matches. Without a bound cache, the save request is sent to the cache service as an
            // intent.
            audioCache.saveCache("Podcast13529_cache.dat");
        } else {
            Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            i.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13529_cache.dat");
            startService(i);
        }
        if (audioServiceBound) {
            // Unbinding nulls the service references, so every helper treats the services as
            // absent until onStart binds them again.
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The cached views are dropped here and looked up again on their next use.
        statusText = null;
        seekBar = null;
        LifecycleTracker.onStop(this);
        Analytics.onStop(this);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        finish();
    }
    // Posted every second while playing
    Runnable progressUpdater = new ProgressUpdater4(this);

    /**
     * Connection callbacks for the bind calls in onStart and startAudioService.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection15(this);
    private ServiceConnection audioConnection = new AudioServiceConnection15(this);

    /**
     * Set on the play and pause buttons in onCreate and swapped on the button area by
     * updatePlayPauseButtons.
     */
    private PauseClickListener10 pauseListener =
            new PauseClickListener10(this, (byte) 0);

    private PlayClickListener16 playListener =
            new PlayClickListener16(this, (byte) 0);

}
