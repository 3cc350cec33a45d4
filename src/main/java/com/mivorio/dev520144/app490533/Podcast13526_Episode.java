/*
 * Runs the screen for one podcast episode. It shows a track of the current Podcast13526 playlist,
 * mirrors playback and cache state, and lets the user play, stream, pause, stop, rewind, download,
 * cancel or delete it. onStart loads the playlist, binds the audio and cache services through two
 * ServiceConnection objects and registers three broadcast receivers. onStop saves the cache file,
 * unbinds and unregisters them, and nulls audioService and audioCache, so methods here guard
 * against those being null. currentTrackIndex is the shared key: getCurrentFile() maps it to a
 * URI, and the receivers compare broadcast URIs against that URI before touching any view.
 */
package com.mivorio.dev520144.app490533;

import android.app.Dialog;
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

public class Podcast13526_Episode extends SherlockActivity {
  /**
   * Static, so it applies to every instance; it gates the download entries in the context menu and
   * the options menu.
   */
  private static boolean downloadEnabled = true;

  /**
   * Bound audio service. It is null before binding and after onStop, and every use checks for
   * that.
   */
  AudioService audioService;

  /**
   * Cleared together with serviceBinding in onStop after unbinding; startAudioService binds again
   * while it is false.
   */
  boolean serviceBound;

  /**
   * Set before each bindService call so that onStart does not bind a second time while a bind is
   * pending.
   */
  private boolean serviceBinding;

  /**
   * Bound cache service. While it is null, download, delete and save fall back to intents sent
   * with startService.
   */
  AudioCacheService audioCache;

  boolean cacheServiceBound;

  private boolean cacheServiceBinding;

  /**
   * Taken from Podcast13526_PlaylistManager in onStart or onNewIntent. The receivers read it
   * directly.
   */
  Playlist playlist;

  ProgressBar downloadProgress;

  SeekBar seekBar;

  TextView currentTimeText;

  private TextView totalTimeText;

  private TextView statusText;

  private ImageView backgroundImage;

  private ImageButton playButton;

  private ImageButton pauseButton;

  private View buttonsView;

  private Podcast13526_Episode$AudioServiceReceiver serviceReceiver;

  private Podcast13526_Episode$AudioCacheServiceReceiver cacheReceiver;

  private Podcast13526_Episode$FileDownloaderReceiver fileDownloaderReceiver;

  private static ThemeHelper themeSelector = new ThemeHelper();

  /**
   * Menu item references captured in onCreateOptionsMenu; they are null until the menu is first
   * created, so every user checks them.
   */
  private MenuItem gotoCurrentTrackItem;

  private MenuItem downloadItem;

  private MenuItem cancelDownloadItem;

  private MenuItem deleteItem;

  /**
   * Index of this screen's entry for ActionBarHelper, used for the action bar title and the
   * analytics label. It stays -1 until onCreate looks it up.
   */
  int themeId = -1;

  /**
   * Track shown on screen, where -1 means none. It survives recreation under the Track key written
   * in onSaveInstanceState.
   */
  int currentTrackIndex = -1;

  private boolean useShareProvider = false;

  /**
   * Mode used by the plain Play entry (id 15); onStart replaces the STREAM default with
   * PodcastPreferences.getPlayMode.
   */
  PlayMode playerType = PlayMode.STREAM;

  /**
   * Created with the activity; the cache receiver posts its delayed status work here.
   */
  final Handler handler = new Handler();

  private PlayClickListener20 playClickListener = new PlayClickListener20(this, (byte) 0);

  private PauseClickListener21 pauseClickListener = new PauseClickListener21(this, (byte) 0);

  private ServiceConnection audioServiceConnection = new AudioServiceConnection14(this);

  private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection20(this);

  /**
   * Built with a ProgressTimerCallback2 for this activity; pauseProgressTimer and
   * resumeProgressTimer drive it.
   */
  private ProgressTicker progressTimer = new ProgressTicker(new ProgressTimerCallback2(this));

  /**
   * Posted on the seek bar 1000 ms ahead by updateProgressDisplay while the service is playing.
   */
  Runnable progressUpdater = new ProgressUpdater3(this);

  /**
   * Looks the seek bar up on first use and keeps it. onStop clears the field, so the next call
   * finds the view again.
   */
  final SeekBar getSeekBar() {
    if (seekBar == null)
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    return seekBar;
  }

  /**
   * Prefers the cache's stored status and falls back only for NONE or an unbound cache. For
   * example, a DOWNLOADED file stays DOWNLOADED with fallback PLAYING, while an unknown file
   * yields PLAYING.
   */
  final CacheStatus resolveStatus(String fileUrl, CacheStatus fallback) {
    CacheStatus result = audioCache != null ? audioCache.getStatus(fileUrl) : CacheStatus.NONE;
    if (result == CacheStatus.NONE)
      result = fallback;
    return result;
  }

  /**
   * 
   * @param index - The index of the track to play
   */
  void showTrack(int index) {
    if (playlist == null)
      return;

    AudioItem item = playlist.getItem(index);
    if (item == null)
      return;

    // The index is committed only after the item is found, so an index with no item leaves the
    // previous track on screen.
    currentTrackIndex = index;

    String title = item.getTitle();
    String description = item.getDescription();
    String date = "";

    // Parsed dates are shown relative to now at minute resolution, with abbreviated units and
    // months. Text DateParser cannot parse is shown unchanged.
    if ((item.getDate() != null) && (item.getDate().length() > 0)) {
      Date d = DateParser.parse(item.getDate());
      Date now = new Date();

      if (d != null) {
        date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
      } else {
        date = item.getDate();
      }
    }

    TextView t = (TextView) findViewById(R.id.title_text);
    if (t != null)
      t.setText(title);

    t = (TextView) findViewById(R.id.track_text);
    if ((currentTrackIndex != -1) && (playlist != null)) {
      // The track number is shown one-based. For example, index 2 of a 10-item playlist reads as 3
      // of 10 through the x_of_y string.
      String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

      if (t != null) {
        t.setText(trackText);
        t.setVisibility(View.VISIBLE);
      }
    } else {
      if (t != null)
        t.setVisibility(View.GONE);
    }

    t = (TextView) findViewById(R.id.date_text);
    if ((date != null) && (date.length() > 0)) {
      if (t != null) {
        t.setText(date);
        t.setVisibility(View.VISIBLE);
      }
    } else {
      if (t != null)
        t.setVisibility(View.GONE);
    }

    t = (TextView) findViewById(R.id.description_text);
    if (t != null) {
      if (description != null) {
        t.setText(description);
      } else {
        t.setText(getString(R.string.no_description));
      }
    }

    View v;
    TextView headingText;
    String artist;

    headingText = (TextView) findViewById(com.mivorio.dev520144.app490533.R.id.artist_heading);
    v = (View) findViewById(com.mivorio.dev520144.app490533.R.id.artist_line);
    t = (TextView) findViewById(com.mivorio.dev520144.app490533.R.id.artist_text);
    artist = "";
    // artist is always empty here, so the artist heading, line and text views are all hidden.
    if (artist.length() > 0) {
      if (headingText != null)
        headingText.setVisibility(View.VISIBLE);
      if (v != null)
        v.setVisibility(View.VISIBLE);
      if (t != null) {
        t.setText(artist);
        t.setVisibility(View.VISIBLE);
      }
    } else {
      if (headingText != null)
        headingText.setVisibility(View.GONE);
      if (v != null)
        v.setVisibility(View.GONE);
      if (t != null)
        t.setVisibility(View.GONE);
    }

    updateStatus(item.getUri());

    // Item durations are in seconds and the seek bar works in milliseconds, so 90 s gives a max of
    // 90000. A duration of 0 or less leaves the previous max and total time in place.
    if (item.getDuration() > 0) {
      setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
      if (getSeekBar() != null)
        seekBar.setMax(item.getDuration() * 1000);
    }
    // Runs after setMax, so a stored position is not clamped to the previous track's max.
    restorePosition(item.getUri());

    updateGotoTrackItem();
    updateMenuItems();

    // When the service is bound, its state overrides the label set by updateStatus above. The
    // rules match the audio receiver's STATE_CHANGED branch.
    if (audioService != null) {
      updatePlayPauseButtons(audioService.isPlaying());

      PlaybackState state = audioService.getState();
      if (state == PlaybackState.Playing) {
        updateProgressDisplay();
        resumeProgressTimer();

        setStatusText(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
      } else if (state == PlaybackState.Paused) {
        pauseProgressTimer();

        setStatusText(CacheStatus.PAUSED);
      } else if (state == PlaybackState.Stopped) {
        resetProgress();
        resumeProgressTimer();

        setStatusText(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
      } else if (state == PlaybackState.Preparing) {
        resumeProgressTimer();

        if (playlist != null) {
          AudioItem currentItem = playlist.getItem(currentTrackIndex);
          if (currentItem != null)
            if (currentItem.isDownloadable()) {
              boolean isCached = false;

              if (audioCache != null)
                isCached = audioCache.isCached(currentItem.getUri());

              if (!isCached)
                setStatusMessage(getString(R.string.buffering));
            }
        }
      }
    }

    Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeId) + ")", "Show Track", title);
  }

  /**
   * Starts the service so it keeps running independently, then binds unless already bound. When
   * the service is already bound, the progress display is refreshed immediately instead.
   */
  void startAudioService(Intent intent) {
    startService(intent);

    if (!serviceBound) {
      serviceBinding = true;
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    } else {
      updateProgressDisplay();
    }
  }

  /**
   * Skips ids already present, so rebuilding the context menu adds no duplicates.
   */
  private static void addMenuItem(ContextMenu menu, int id, int labelResource) {
    if (menu.findItem(id) == null)
      menu.add(0, id, 0, labelResource);
  }

  /**
   * STOPPED and READY clear the label instead of showing text; every other status shows its
   * getLabel text.
   */
  void setStatusText(CacheStatus status) {
    if (statusText == null)
      statusText = (TextView) findViewById(R.id.status_text);

    if (statusText != null) {
      if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
        statusText.setText("");
      else
        statusText.setText(status.getLabel(this));
    }
  }

  /**
   * Local files and live streams play at once. Downloadable items play from the cache when cached,
   * stream in STREAM mode, or otherwise start a download when canDownload allows it.
   */
  void playTrack(PlayMode mode) {
    if (playlist == null)
      return;

    if (!playlist.isValidIndex(currentTrackIndex))
      return;

    // The bound service is given this playlist before the play intent is sent, so it already holds
    // the list that TRACK_INDEX refers to.
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setActive(true);
    }

    AudioItem item = playlist.getItem(currentTrackIndex);
    if (item == null)
      return;

    if (item.isLocalFile() || item.isLiveStream()) {
      Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(),
          AudioService.class);
      intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
      intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

      // The seek bar's progress is sent as SEEK_TO and also stored in the cache, so playback
      // starts at the position the bar shows.
      int seek = getSeekPosition();
      intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seek);
      if (audioCache != null)
        audioCache.setProgress(item.getUri(), seek);

      setStatusText(CacheStatus.PLAYING);
      startAudioService(intent);
    } else if (item.isLiveStream()) {
      // nothing to do for streamable tracks
    } else if (item.isDownloadable()) {
      if (audioCache != null) {
        if (audioCache.isCached(item.getUri())) {
          Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
              getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
          intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

          int seek = getSeekPosition();
          intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seek);
          audioCache.setProgress(item.getUri(), seek);

          // The label reads STREAMING when the service is already streaming this same file, and
          // PLAYING otherwise.
          if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
              && audioService.isStreaming()) {
            setStatusText(CacheStatus.STREAMING);
          } else {
            setStatusText(CacheStatus.PLAYING);
          }

          startAudioService(intent);
        } else if (mode == PlayMode.STREAM) {
          Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
              getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
          intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

          int seek = getSeekPosition();
          intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seek);
          audioCache.setProgress(item.getUri(), seek);

          if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
              && audioService.isPlayingLocalFile()) {
            setStatusText(CacheStatus.PLAYING);
          } else {
            setStatusText(CacheStatus.STREAMING);
          }

          startAudioService(intent);
        } else if (canDownload(item.getUri())) {
          String fileUrl = item.getUri();
          if ((fileUrl != null) && (fileUrl.length() > 0)) {
            if (StorageUtils.isExternalStorageAvailable()) {
              // The current bar position is stored under the URI before the download is requested.
              audioCache.setProgress(item.getUri(), getSeekPosition());
              if (!audioCache.download(fileUrl, false, true))
                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
          }
        }
      } else {
        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Exactly one of the play and pause buttons is visible. The container's click listener becomes
   * pauseClickListener while playing and playClickListener otherwise.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);

    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);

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
   * Returns false while the file is queued, downloading, downloaded or playing; any other status,
   * including NONE, allows a download.
   */
  private boolean canDownload(String fileUrl) {
    if (audioCache == null)
      return false;

    CacheStatus status = audioCache.getStatus(fileUrl);

    return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
        && status != CacheStatus.PLAYING;
  }

  /**
   * True when the bound service holds this same playlist, whichever track it is on.
   */
  private boolean isServicePlayingPlaylist() {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  private boolean isDownloading(String fileUrl) {
    if (audioCache == null)
      return false;

    CacheStatus status = audioCache.getStatus(fileUrl);

    return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
  }

  /**
   * Leaves the label unchanged when the cache service is not bound.
   */
  final void updateStatus(String fileUrl) {
    if (audioCache != null) {
      CacheStatus status = audioCache.getStatus(fileUrl);
      setStatusText(status);
    }
  }

  /**
   * Null and empty never match, so the empty string getCurrentFile() gives with no track shown is
   * not treated as current.
   */
  final boolean isCurrentFile(String fileUrl) {
    return (fileUrl != null) && (fileUrl.length() > 0) && fileUrl.equals(getCurrentFile());
  }

  final String getCurrentFile() {
    // The empty string is returned when there is no playlist or no item at currentTrackIndex.
    AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
    return (item != null) ? item.getUri() : "";
  }

  /**
   * Pauses only when the service is on this playlist and this track. The cache is marked PAUSED
   * before the PAUSE intent is sent.
   */
  final void pausePlayback() {
    if ((audioService != null) && (playlist != null)) {
      boolean active = playlist.isSamePlaylist(audioService.getPlaylist())
          && (audioService.getTrackIndex() == currentTrackIndex);

      if (active) {
        if (audioCache != null) {
          audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
        }
        startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(),
            AudioService.class));
      }
    }
  }

  final void setStatusMessage(String message) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }

    if (statusText != null) {
      statusText.setText(message);
    }
  }

  private int getSeekPosition() {
    return getSeekBar() != null ? seekBar.getProgress() : 0;
  }

  /**
   * A stored position of 0 or less leaves the bar unchanged.
   */
  final void restorePosition(String fileUrl) {
    if (audioCache != null) {
      int position = audioCache.getProgress(fileUrl);
      if (position > 0) {
        if (getSeekBar() != null) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatMillis(position));
        }
      }
    }
  }

  /**
   * The goto item is visible when the service plays this playlist but the playlist's current index
   * differs from the shown track. The menu is invalidated only when the visibility actually
   * changes.
   */
  final void updateGotoTrackItem() {
    if (gotoCurrentTrackItem != null) {
      boolean isEnabled = gotoCurrentTrackItem.isVisible();
      boolean telePlaying = (audioService != null) && (currentTrackIndex != -1) && isServicePlayingPlaylist();
      if (playlist != null && playlist.getCurrentIndex() == currentTrackIndex)
        telePlaying = false;

      if (isEnabled != telePlaying) {
        gotoCurrentTrackItem.setVisible(telePlaying);
        invalidateOptionsMenu();
      }
    }
  }

  private void setTotalTime(String time) {
    if (totalTimeText == null)
      totalTimeText = (TextView) findViewById(R.id.time_total);

    if (totalTimeText != null) {
      totalTimeText.setText(time);
    }
  }

  /**
   * Recomputes the download, cancel and delete items from the cache and invalidates the options
   * menu only if at least one visibility flag changed, so an unchanged state causes no rebuild.
   */
  final void updateMenuItems() {
    boolean needsRefresh = false;

    if ((audioCache != null) && (playlist != null)) {
      boolean canDownload = false;

      String fileUrl = getCurrentFile();
      AudioItem item = playlist.getItem(currentTrackIndex);

      if (item != null) {
        // only downloadable tracks that are not cached yet
        if (item.isDownloadable()) {
          if (!audioCache.isCached(fileUrl)) {
            canDownload = true;
          }
        }
      }

      if (downloadItem != null) {
        boolean itemEnabled = downloadItem.isVisible();
        // The local flag covers downloadable and uncached; the canDownload method additionally
        // excludes queued, downloading, downloaded and playing.
        boolean menuEnabled = canDownload && canDownload(getCurrentFile());

        if (itemEnabled != menuEnabled) {
          downloadItem.setVisible(menuEnabled);
          needsRefresh = true;
        }
      }

      if (cancelDownloadItem != null) {
        boolean itemEnabled = cancelDownloadItem.isVisible();
        // Cancel is shown only while the cache reports DOWNLOADING, not while QUEUED.
        boolean menuEnabled = canDownload && (audioCache != null)
            && (audioCache.getStatus(getCurrentFile()) == CacheStatus.DOWNLOADING);

        if (itemEnabled != menuEnabled) {
          cancelDownloadItem.setVisible(menuEnabled);
          needsRefresh = true;
        }
      }

      if (deleteItem != null) {
        boolean itemEnabled = deleteItem.isVisible();
        boolean menuEnabled = item != null && item.isDownloadable() && audioCache.isCached(getCurrentFile());

        if (itemEnabled != menuEnabled) {
          deleteItem.setVisible(menuEnabled);
          needsRefresh = true;
        }
      }
    } else {
      // With no cache or no playlist, all three items are hidden.
      if ((downloadItem != null) && (downloadItem.isVisible())) {
        downloadItem.setVisible(false);
        needsRefresh = true;
      }

      if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
        cancelDownloadItem.setVisible(false);
        needsRefresh = true;
      }

      if ((deleteItem != null) && (deleteItem.isVisible())) {
        deleteItem.setVisible(false);
        needsRefresh = true;
      }
    }

    if (needsRefresh)
      invalidateOptionsMenu();
  }

  final void setCurrentTime(String time) {
    if (currentTimeText == null)
      currentTimeText = (TextView) findViewById(R.id.time_current);

    if (currentTimeText != null) {
      currentTimeText.setText(time);
    }
  }

  final void resetProgress() {
    if (seekBar == null)
      seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {
      seekBar.setProgress(0);
    }

    setCurrentTime("0:00");
  }

  /**
   * Finds the seek bar again on every call. If the service is prepared and on this track, the bar
   * mirrors the service's duration and position; otherwise it shows the position stored in the
   * cache. The listener and the play and pause buttons are set in both cases.
   */
  final void updateProgressDisplay() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar == null)
      return;

    if (audioService == null)
      return;

    // active means the service holds this playlist at the shown index; any other track shows only
    // its saved cache position.
    boolean active = (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))
        && (audioService.getTrackIndex() == currentTrackIndex);

    if ((audioService.isPrepared()) && active) {
      seekBar.setMax(audioService.getDuration());

      int position = audioService.getPosition();

      if (position > 0) {
        seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatMillis(position));
      } else {
        seekBar.setProgress(0);
        setCurrentTime("0:00");
      }

      int duration = audioService.getDuration();

      if (duration > 0)
        setTotalTime(TimeFormatter.formatMillis(duration));
      else
        setTotalTime("0:00");

      if (audioService.isPlaying()) {
        seekBar.postDelayed(progressUpdater, 1000);
      }
    } else {
      AudioItem activeItem = null;

      if (playlist != null) {
        activeItem = playlist.getItem(currentTrackIndex);
      }

      if ((audioCache == null) || (activeItem == null)) {
        seekBar.setProgress(0);
      } else {
        int position = audioCache.getProgress(activeItem.getUri());

        if (position > 0) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatMillis(position));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
    }

    seekBar.setOnSeekBarChangeListener(new SeekBarListener20(this));

    // audioService cannot be null here because of the early return above.
    updatePlayPauseButtons((audioService.isPlaying()) && active);
  }

  final void pauseProgressTimer() {
    if (progressTimer != null)
      progressTimer.start();
  }

  final void resumeProgressTimer() {
    // Does nothing until the current time view has been looked up, since that view is made visible
    // here.
    if (progressTimer != null && currentTimeText != null) {
      progressTimer.stop();
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    LifecycleTracker.onBackPressed(this);

    finish();
  }

  /**
   * Handles context-menu ids 11 to 19 added by onCreateContextMenu. With the cache unbound,
   * download and delete are sent to AudioCacheService as intents carrying FROM_URI instead of
   * direct calls.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int id = item.getItemId();

    boolean result = false;

    switch (id) {
    // Id 11 passes true as the third download argument and AUTOPLAY true on the fallback intent;
    // id 12 uses false for both.
    case 11:
      if (audioCache != null)
        audioCache.download(getCurrentFile(), false, true);
      else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
            getApplicationContext(), AudioCacheService.class);

        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);

        startService(intent);
      }

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13526");

      result = true;

      break;

    case 12:
      if (audioCache != null)
        audioCache.download(getCurrentFile(), false, false);
      else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
            getApplicationContext(), AudioCacheService.class);

        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

        startService(intent);
      }
      result = true;

      break;

    case 13:
      // Cancel has no intent fallback, so it does nothing while the cache is unbound.
      if (audioCache != null)
        audioCache.cancelDownload(getCurrentFile());
      result = true;

      break;

    case 14:
      playTrack(PlayMode.STREAM);

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13526");

      result = true;
      break;

    // Id 15 plays in the preferred mode read in onStart, while id 14 always streams.
    case 15:
      playTrack(playerType);

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13526");

      result = true;
      break;

    case 16:
      // Pause acts only when this screen shows the service's current track.
      if (isCurrentTrackActive()) {
        pausePlayback();
      }
      result = true;
      break;

    case 17:
      // Stop is sent only when the service holds this playlist, whatever track it is on.
      if (isServicePlayingPlaylist())
        startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(),
            AudioService.class));

      result = true;
      break;

    case 18:
      if (isServicePlayingPlaylist()) {
        // Rewinding resets the stored progress of the playlist's current item. The on-screen bar
        // is reset only when this screen shows the active track.
        audioService.seekTo(0);

        if ((audioCache != null) && (playlist != null)) {
          AudioItem currentItem = playlist.getCurrentItem();

          if (currentItem != null)
            audioCache.setProgress(currentItem.getUri(), 0);
        }

        if ((getSeekBar() != null) && (isCurrentTrackActive())) {
          seekBar.setProgress(0);

          setCurrentTime("0:00");
        }
      }

      result = true;
      break;

    case 19:
      if (audioCache != null)
        audioCache.deleteItem(getCurrentFile());
      else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
            getApplicationContext(), AudioCacheService.class);

        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());

        startService(intent);
      }

      result = true;
      break;

    default:
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  /**
   * Builds the layout, wires the play, pause and container views to their listeners and the
   * context menu, and sets up the action bar and background. The track itself is shown later, once
   * a playlist is available.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setup the UI
    setContentView(R.layout.podcast_episode_podcast13526);

    Analytics.init(this);

    TextView text = (TextView) findViewById(R.id.status_text);
    if (text != null) {
      try {
        // An invalid color string throws IllegalArgumentException, which is caught so the default
        // color stays.
        text.setTextColor(ColorParser.parseColor("#bebebe"));
      } catch (IllegalArgumentException iae) {
        // ignore invalid color values
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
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

    // getActivityIndex looks up this screen's entry; a negative result makes the title fall back
    // to app_name.
    if (themeId == -1) {
      themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13526");
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, true, themeSelector.resolve(this, "classic"));

      if (themeId >= 0)
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeId));
      else
        ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
    }

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13526_background_image);
    }

    // The saved index is restored so that onStart shows the same track again once the playlist is
    // loaded.
    if (savedInstanceState != null) {
      currentTrackIndex = savedInstanceState.getInt("Track");

      if (playlist != null)
        if (currentTrackIndex != -1)
          showTrack(currentTrackIndex);
    }

    if (playlist != null)
      if (currentTrackIndex == -1) {
        Intent intent = getIntent();
        if (intent != null) {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

          playlist = Podcast13526_PlaylistManager.getCurrentPlaylist();

          showTrack(trackIndex);
        }
      }

    LifecycleTracker.onCreate(this);

    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Entries depend on cache and service state. A downloadable, uncached item gets download,
   * cancel, stream, pause and stop entries; any other item gets play, pause and stop. Rewind and
   * delete are added when the bar is past 0 or the file is cached.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    if (menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);

      if ((audioCache != null) && (playlist != null)) {
        AudioItem currentItem = playlist.getItem(currentTrackIndex);

        if ((currentItem != null) && currentItem.isDownloadable() && !audioCache.isCached(getCurrentFile())) {
          if (downloadEnabled) {
            if (canDownload(getCurrentFile())) {
              addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
              addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
          }

          if (isDownloading(getCurrentFile())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }

          String fileUrl = getCurrentFile();

          boolean canStream = false;

          if (audioCache != null) {
            CacheStatus cacheStatus = audioCache.getStatus(fileUrl);

            // Streaming is offered only when the file is not already streaming, downloading,
            // downloaded, playing or paused.
            canStream = (cacheStatus != CacheStatus.STREAMING) && (cacheStatus != CacheStatus.DOWNLOADING)
                && (cacheStatus != CacheStatus.DOWNLOADED) && (cacheStatus != CacheStatus.PLAYING)
                && (cacheStatus != CacheStatus.PAUSED);
          }

          if (canStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }

          // isCurrentTrackActive() is checked first, so audioService.isPlaying() is reached only
          // when the service is bound.
          if ((isCurrentTrackActive()) && (audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }

          if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else if (audioService != null) {
          if ((!isCurrentTrackActive()) || (!audioService.isPlaying())) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }

          if ((isCurrentTrackActive()) && (audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }

          if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else {
          // audioService is null in this branch, so isCurrentTrackActive() is false, the second
          // operand is never evaluated, and Play is always added.
          if ((!isCurrentTrackActive()) || (!audioService.isPlaying())) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
        }

        // Rewind is offered only once the seek bar has been found and its progress is past 0.
        if ((seekBar != null) && (seekBar.getProgress() > 0)) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        if (audioCache.isCached(getCurrentFile())) {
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
      dialog = DialogFactory.createDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * Keeps references to the goto, download, cancel and delete items for later visibility updates.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    if (useShareProvider) {
      // Locate MenuItem with ShareActionProvider
      MenuItem item = menu.findItem(R.id.share);

      if (item != null) {
        // Fetch ShareActionProvider
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

        if (provider != null) {
          provider.a("share_history.xml");

          String detail = "";

          String defaultDetail = getTitle().toString();

          if (playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrackIndex);

            if (currentItem != null) {
              String title = currentItem.getTitle();
              String artist = currentItem.getArtist();
              String album = currentItem.getAlbum();
              String date = currentItem.getDate();

              boolean hasArtist = (artist != null) && (artist.length() > 0);
              boolean hasAlbum = (album != null) && (album.length() > 0);
              boolean hasDate = (date != null) && (date.length() > 0);

              // detail starts as the title. A bracketed part is added only when an artist, album
              // or date is present, and the URI follows after a space.
              detail = title;

              if ((hasArtist) || (hasAlbum) || (hasDate)) {
                detail = title + " (";

                if (hasArtist) {
                  detail += artist;

                  if (hasAlbum) {
                    detail += ", " + album;
                  }

                  if (hasDate) {
                    Date d = DateParser.parse(date);

                    if (d != null) {
                      CharSequence temp = DateUtils.formatDateTime(this, d.getTime(),
                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                      detail += ", " + temp;
                    }
                  }
                } else if (hasAlbum) {
                  detail += album;

                  if (hasDate) {
                    Date d = DateParser.parse(date);

                    if (d != null) {
                      CharSequence temp = DateUtils.formatDateTime(this, d.getTime(),
                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                      detail += ", " + temp;
                    }
                  }
                }

                if (hasDate) {
                  Date d = DateParser.parse(date);
                  if (d != null) {
                    CharSequence temp = DateUtils.formatDateTime(this, d.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    detail += temp;
                  }
                }

                detail = detail + ")";
              }

              detail += " ";

              detail = detail + currentItem.getUri();
            }
          } else {
            // Without a playlist, the activity title is shared instead.
            detail = defaultDetail;
          }

          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("text/plain");
          intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, detail));
          provider.a(intent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    ActionBarHelper.addMenuItems(inflater, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);

    super.onDestroy();

    // Drops the background drawables and the view reference once the activity is destroyed, so the
    // loaded image is no longer held here.
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * A new launch of this activity refreshes the playlist when the manager has one and shows
   * TRACK_INDEX. A missing index (-1) keeps the current track.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null) {
      setIntent(intent);
      Playlist tempPlaylist = Podcast13526_PlaylistManager.getCurrentPlaylist();
      if (tempPlaylist != null)
        this.playlist = tempPlaylist;

      int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if (trackIndex != -1)
        showTrack(trackIndex);
    }
  }

  /**
   * Options items mirror the context items. Unknown ids go first to ActionBarHelper.handleMenuItem
   * and only then to the superclass; result stays true for every id handled here.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();

    switch (id) {
    case R.id.stop:
      if (isServicePlayingPlaylist())
        startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(),
            AudioService.class));
      break;
    case R.id.preferences:
      startActivity(new Intent(this, PodcastPreferences.class));
      break;
    case R.id.download:
      if (audioCache != null)
        audioCache.download(getCurrentFile(), false, false);
      else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
            getApplicationContext(), AudioCacheService.class);

        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

        startService(intent);
      }
      break;
    case R.id.cancel_download:
      if (audioCache != null)
        audioCache.cancelDownload(getCurrentFile());
      break;
    case R.id.goto_current_track:
      if (playlist != null) {
        int trackIndex = playlist.getCurrentIndex();

        // A current index of -1 is reported with the no_current_track toast.
        if (trackIndex != -1)
          showTrack(trackIndex);
        else
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.rewind:
      if (isServicePlayingPlaylist()) {
        audioService.seekTo(0);

        if ((audioCache != null) && (playlist != null)) {
          AudioItem currentItem = playlist.getCurrentItem();

          if (currentItem != null)
            audioCache.setProgress(currentItem.getUri(), 0);
        }

        if ((getSeekBar() != null) && (isCurrentTrackActive())) {
          seekBar.setProgress(0);

          setCurrentTime("0:00");
        }
      }
      break;
    case R.id.delete:
      if (audioCache != null)
        audioCache.deleteItem(getCurrentFile());
      else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
            getApplicationContext(), AudioCacheService.class);

        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());

        startService(intent);
      }
      break;
    default:
      if (!ActionBarHelper.handleMenuItem(this, item)) {
        result = super.onOptionsItemSelected(item);
      }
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
  public boolean onPrepareOptionsMenu(Menu menu) {
    // show "go to current track" only when another track of this playlist is current
    if (gotoCurrentTrackItem != null) {
      boolean enabled;
      int trackIndex;

      // Unlike updateGotoTrackItem, this shows the item whenever the service holds this playlist
      // with a current index that is neither -1 nor the shown track.
      if ((playlist != null) && (audioService != null)) {
        enabled = playlist.isSamePlaylist(audioService.getPlaylist());
        trackIndex = playlist.getCurrentIndex();

        gotoCurrentTrackItem.setVisible(enabled && ((trackIndex != -1) && (trackIndex != currentTrackIndex)));
      } else {
        gotoCurrentTrackItem.setVisible(false);
      }
    }

    // Download
    if (downloadEnabled && (audioCache != null) && (playlist != null)) {
      boolean canDownload = false;

      String fileUrl = getCurrentFile();
      AudioItem currentItem = playlist.getItem(currentTrackIndex);

      if (currentItem != null) {
        // only downloadable tracks that are not cached yet
        if (currentItem.isDownloadable()) {
          if (!audioCache.isCached(fileUrl)) {
            canDownload = true;
          }
        }
      }

      // downloadEnabled gates these items here, while updateMenuItems does not check it.
      if (downloadItem != null)
        downloadItem.setVisible(canDownload && canDownload(getCurrentFile()));

      // Cancel here uses isDownloading, so it also shows while the file is QUEUED.
      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(canDownload && isDownloading(getCurrentFile()));

      if (deleteItem != null)
        deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCache.isCached(getCurrentFile()));
    } else {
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
  protected void onRestoreInstanceState(Bundle savedState) {
    super.onRestoreInstanceState(savedState);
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

    // Read back in onCreate under the same Track key.
    outState.putInt("Track", currentTrackIndex);
  }

  /**
   * Loads the playlist if needed and shows the saved or requested track. It then binds both
   * services and registers the three receivers, each guarded by a flag or null check so that a
   * repeated onStart neither binds nor registers twice.
   */
  @Override
  protected void onStart() {
    super.onStart();

    LifecycleTracker.onStart(this);

    if (playlist == null) {
      playlist = Podcast13526_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast13526_PlaylistManager.getCurrentPlaylist();
    }

    if (playlist != null) {
      if (currentTrackIndex != -1)
        showTrack(currentTrackIndex);
      else {
        Intent intent = getIntent();
        if (intent != null) {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackIndex != -1)
            showTrack(trackIndex);
        }
      }
    }

    // Re-read on every start, so a changed preference applies to the next Play.
    playerType = PodcastPreferences.getPlayMode(this);

    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;

      Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(),
          AudioService.class);
      // PLAYER_TYPE 2 matches the type playTrack sends and the audio receiver accepts.
      intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }

    if (!cacheServiceBound && !cacheServiceBinding) {
      cacheServiceBinding = true;

      Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null,
          getApplicationContext(), AudioCacheService.class);

      bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
    }

    if (serviceReceiver == null) {
      IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
      audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
      audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
      audioServiceFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");

      // Broadcasts with no category, or with only CATEGORY_DEFAULT, pass this filter.
      audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

      serviceReceiver = new Podcast13526_Episode$AudioServiceReceiver(this);
      if (serviceReceiver != null) {
        registerReceiver(serviceReceiver, audioServiceFilter);
      }
    }

    if (fileDownloaderReceiver == null) {
      IntentFilter fileDownloaderServiceFilter = new IntentFilter(
          "com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
      fileDownloaderServiceFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
      fileDownloaderServiceFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
      fileDownloaderServiceFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
      fileDownloaderServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

      fileDownloaderReceiver = new Podcast13526_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, fileDownloaderServiceFilter);
      }
    }

    if (cacheReceiver == null) {
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");

      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");

      cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

      cacheReceiver = new Podcast13526_Episode$AudioCacheServiceReceiver(this);
      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, cacheFilter);
      }
    }

    // While audioService is still null, this returns right after finding the seek bar.
    updateProgressDisplay();

    Analytics.onScreenView(this, "Podcast Episode");
  }

  /**
   * Saves the cache to Podcast13526_cache.dat, directly or through a SAVE_CACHE intent when
   * unbound, before releasing the services and receivers.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (audioCache != null)
      audioCache.saveCache("Podcast13526_cache.dat");
    else {
      Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null,
          getApplicationContext(), AudioCacheService.class);

      cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13526_cache.dat");

      startService(cacheIntent);
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;

      // Nulling the reference makes every handler treat the service as unavailable until the next
      // bind.
      audioService = null;
    }

    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;

      audioCache = null;
    }

    // Receivers are unregistered and nulled so that onStart registers new ones.
    if (serviceReceiver != null) {
      unregisterReceiver(serviceReceiver);
      serviceReceiver = null;
    }

    if (fileDownloaderReceiver != null) {
      unregisterReceiver(fileDownloaderReceiver);
      fileDownloaderReceiver = null;
    }

    if (cacheReceiver != null) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    // The cached views are cleared so the next start looks them up again.
    statusText = null;
    seekBar = null;

    LifecycleTracker.onStop(this);

    Analytics.onStop(this);
  }

  /**
   * True when the bound service holds this playlist at the same index that is shown.
   */
  private boolean isCurrentTrackActive() {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))
        && (audioService.getTrackIndex() == currentTrackIndex);
  }

}
