/*
 * Activity that shows one episode of this podcast's playlist and controls its playback and
 * download. onStart loads the playlist, shows the track, binds AudioService and AudioCacheService
 * and registers three receivers; onStop saves the cache and undoes all of this, so the service
 * fields are null outside the started state. showTrack fills every view from the item at
 * currentTrack, and most other methods read that item back through getCurrentUri(). Results of
 * playback and download requests come back as broadcasts, which the receivers apply through
 * package-visible fields and static helpers.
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

public class Podcast13521_Episode extends SherlockActivity {
  /**
   * Never changed in this class, so downloads are offered whenever the other checks pass.
   */
  private static boolean downloadsEnabled = true;

	/**
	 * Shared by all instances; onCreate uses it once to resolve the classic theme for the action
	 * bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

  /**
   * Title index found in onCreate; -1 until then, and a negative value makes the title fall back
   * to app_name.
   */
  int titleResId = -1;
  /**
   * Loaded from the playlist manager in onStart or onNewIntent; it stays null on a fresh instance
   * until onStart runs.
   */
  Playlist playlist;
  /**
   * Playlist index of the shown episode; -1 means no track is shown yet. It is saved as "Track" so
   * it survives the activity being recreated.
   */
  int currentTrack = -1;

  private boolean showShareAction = false;

  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;

  /**
   * Looked up on first use and shared with both download receivers.
   */
  ProgressBar downloadProgress;

  /**
   * Set to null in onStop, so getSeekBar looks it up again after a restart.
   */
  SeekBar seekBar;
  private TextView statusText;
  TextView currentTimeText;
  private TextView totalTimeText;
  
  /** The preferred play mode. */
  PlayMode playMode = PlayMode.STREAM;

  /**
   * Bound to the thread that constructs the activity, so tasks posted on it, such as the delete
   * reset, run on that thread.
   */
  final Handler handler = new Handler();

  private PlayClickListener10 playClickListener = new PlayClickListener10(this);

  private PauseClickListener8 pauseClickListener = new PauseClickListener8(this);

  private ServiceConnection audioConnection = new AudioConnection2(this);
  private ServiceConnection cacheConnection = new CacheConnection3(this);

  private ProgressTicker progressTicker = new ProgressTicker(new TickerCallback2(this));

  private Podcast13521_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast13521_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast13521_Episode$AudioCacheServiceReceiver cacheReceiver;

  /**
   * Set through the audio connection once bound. onStart checks serviceBindPending as well, so it
   * does not bind a second time while a bind is still in progress.
   */
  AudioService audioService;
  boolean serviceBound;
  private boolean serviceBindPending;

  /**
   * Same pattern for the cache service, which holds a status, a saved position and a cached file
   * for each URI.
   */
  AudioCacheService cacheService;
  boolean cacheBound;
  private boolean cacheBindPending;

  boolean seeking;

  /**
   * Kept from onCreateOptionsMenu so the update methods can toggle the items; they are null until
   * the menu has been created.
   */
  private MenuItem gotoTrackMenuItem;
  private MenuItem downloadMenuItem;
  private MenuItem cancelDownloadMenuItem;
  private MenuItem deleteMenuItem;

  /**
   * Looks the seek bar up on first use and keeps it; returns null when the layout has none.
   */
  final SeekBar getSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }

    return seekBar;
  }

  /**
   * Returns the cache service's status for the URI. If that status is NONE, or the service is not
   * bound, the given default is used instead. For example, a URI with no cache entry and a default
   * of PLAYING shows PLAYING.
   */
  final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
    CacheStatus status = cacheService != null ? cacheService.getStatus(uri) : CacheStatus.NONE;
    return status == CacheStatus.NONE ? defaultStatus : status;
  }

  /**
   * Fills every view from the playlist item at index. currentTrack changes only when that item
   * exists, so an unknown index leaves the screen as it was. After the text views come, in order:
   * the status, the duration and seek bar max, the saved progress, the menus, and last the play
   * state from a bound audio service.
   */
  private void showTrack(int index) {
    if (playlist != null) {
      AudioItem audioItem = playlist.getItem(index);

      if (audioItem != null) {
        currentTrack = index;

        String title = audioItem.getTitle();
        String description = audioItem.getDescription();

        String date = "";

        // A date that DateParser can read is shown relative to now, abbreviated and to the nearest
        // minute; a date it cannot read is shown as given.
        if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
          Date rawDate = DateParser.parse(audioItem.getDate());
          Date now = new Date();

          if (rawDate != null) {
            date = DateUtils.getRelativeTimeSpanString(rawDate.getTime(), now.getTime(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            date = audioItem.getDate();
          }
        }

        TextView titleView = (TextView) findViewById(R.id.title_text);
        
        if (titleView != null) {
          titleView.setText(title);
        }

        TextView trackView = (TextView) findViewById(R.id.track_text);

        if (currentTrack != -1 && playlist != null) {
          // Track numbers are shown starting from one: index 0 in a 12-item playlist reads as 1 of
          // 12 through x_of_y.
          String trackCount = getString(R.string.x_of_y, currentTrack + 1, playlist.size());

          if (trackView != null) {
            trackView.setText(trackCount);
            trackView.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackView != null) {
            trackView.setVisibility(View.GONE);
          }
        }

        TextView dateView = (TextView) findViewById(R.id.date_text);

        if (date != null && date.length() > 0) {
          if (dateView != null) {
            dateView.setText(date);
            dateView.setVisibility(View.VISIBLE);
          }
        } else {
          if (dateView != null) {
            dateView.setVisibility(View.GONE);
          }
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_text);

        if (descriptionView != null) {
          if (description != null) {
            descriptionView.setText(description);
          } else {
            descriptionView.setText(getString(R.string.no_description));
          }
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView) findViewById(R.id.artist_text);

        // The condition tests an empty string, so the else branch runs and the artist heading,
        // line and text stay hidden.
        if ("".length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (artistView != null) {
            artistView.setText("");
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }

        }

        // The status is restored before the duration is applied, the saved progress after it.
        updateStatus(audioItem.getUri());

        // The duration is in seconds while the seek bar counts milliseconds, so 90 s gives a max
        // of 90000. A zero duration keeps the previous max and total time.
        if (audioItem.getDuration() > 0) {
          setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));

          if (getSeekBar() != null) {
            seekBar.setMax(audioItem.getDuration() * 1000);
          }
        }
        restoreProgress(audioItem.getUri());

        updateGotoMenu();
        updateDownloadMenu();

        // Without a bound audio service, the buttons and status stay as updateStatus left them.
        if (audioService != null) {
          updatePlayButtons(audioService.isPlaying());

          PlaybackState playbackState = audioService.getState();

          // Stopped resets the bar.
          if (playbackState ==  PlaybackState.Playing) {
            updateSeekBar();
            stopProgressTicker();
            setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
          } else if (playbackState ==  PlaybackState.Paused) {
            startProgressTicker();
            setStatus(CacheStatus.PAUSED);
          } else if (playbackState ==  PlaybackState.Stopped) {
            resetProgress();
            stopProgressTicker();
            setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
          } else if (playbackState ==  PlaybackState.Preparing) {
            stopProgressTicker();

            // Update the status to 'Buffering' if the file is being streamed
            if (playlist != null) {
              AudioItem currentItem = playlist.getItem(currentTrack);

              // Buffering is shown only for a remote item that is not cached, or whose cache state
              // cannot be checked because the cache service is unbound.
              if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
                setStatusText(getString(R.string.buffering));
              }
            }
          }
        }
        
        // The analytics event is labelled with the activity title and the episode title.
        Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, titleResId) +
            ")", "Show Track", title);
      }
    }
  }

  /**
   * Starts the audio service with the play intent, then binds using the same intent if it is not
   * bound yet. When it is already bound, the seek bar is refreshed here instead.
   */
  private void startPlaybackService(Intent intent) {
    startService(intent);

    if (!serviceBound) {
      serviceBindPending = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      updateSeekBar();
    }
  }

  /**
   * Skips ids that are already in the menu, so each action appears at most once.
   */
  private static void addMenuItem(ContextMenu contextMenu, int menuId, int titleId) {
    if (contextMenu.findItem(menuId) == null) {
      contextMenu.add(Menu.NONE, menuId, Menu.NONE, titleId);
    }
  }

  // Entry points for the receivers and listeners of this activity.
  static void changeTrack(Podcast13521_Episode episode, int index) {
    episode.showTrack(index);
  }

  static void launchPlayback(Podcast13521_Episode episode, Intent intent) {
    episode.startPlaybackService(intent);
  }

  static void onPlaybackStateChanged(Podcast13521_Episode episode, PlaybackState playbackState) {
    // The buttons follow Playing only; Preparing counts as not playing, so the play button shows
    // while buffering.
    episode.updatePlayButtons(playbackState == PlaybackState.Playing);

    if (playbackState == PlaybackState.Playing) {
      episode.updateSeekBar();
      episode.stopProgressTicker();
      // resolveStatus keeps any non-NONE status the cache service holds for the URI in place of
      // the generic PLAYING label.
      episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
    } else if (playbackState == PlaybackState.Paused) {
      episode.startProgressTicker();
      episode.setStatus(CacheStatus.PAUSED);
    } else if (playbackState == PlaybackState.Stopped) {
      episode.resetProgress();
      episode.stopProgressTicker();
      episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
    } else if (playbackState == PlaybackState.Preparing) {
      episode.stopProgressTicker();

      // Update the status to 'Buffering' if the file is being streamed
      if (episode.playlist != null) {
        AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);

        if (currentItem != null && currentItem.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(currentItem.getUri()))) {
          episode.setStatusText(episode.getString(R.string.buffering));
        }
      }
    }
  }

  static void showStatus(Podcast13521_Episode episode, CacheStatus status) {
    episode.setStatus(status);
  }

  static void playWithMode(Podcast13521_Episode episode, PlayMode playMode) {
    episode.startPlayback(playMode);
  }

  /**
   * STOPPED and READY clear the status text; any other status shows its own label.
   */
  private void setStatus(CacheStatus status) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }

    if (statusText != null) {
      if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
        statusText.setText("");
      } else {
        statusText.setText(status.getLabel(this));
      }
    }
  }

  /**
   * Picks how to play the shown track. A local file or asset plays directly. A remote item that is
   * not a live stream plays from the cache if cached, streams in STREAM mode, or otherwise starts
   * a download. Nothing happens unless currentTrack is a valid index.
   */
  private void startPlayback(PlayMode playMode) {
    if (playlist != null && playlist.isValidIndex(currentTrack)) {
      // A bound service receives this playlist before the play intent, which names only a track
      // index.
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setActive(true);
      }

      AudioItem audioItem = playlist.getItem(currentTrack);

      if (audioItem != null) {
        if (audioItem.isLocalFile() || audioItem.isAsset()) {
          Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
          intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

          // SEEK_TO carries the bar's position in milliseconds, and the same value is stored in
          // the cache service as the item's saved progress.
          int seekTo = getSeekPosition();
          intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);

          // The position is stored only when the cache service is bound.
          if (cacheService != null) {
            cacheService.setProgress(audioItem.getUri(), seekTo);
          }
          setStatus(CacheStatus.PLAYING);

          startPlaybackService(intent);
        } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
          if (cacheService != null) {
            if (cacheService.isCached(audioItem.getUri())) {
              Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
              intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

              int seekTo = getSeekPosition();
              intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);

              cacheService.setProgress(audioItem.getUri(), seekTo);

              // A cached item shows STREAMING if the service is still streaming this same file,
              // and PLAYING otherwise.
              if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                setStatus(CacheStatus.STREAMING);
              } else {
                setStatus(CacheStatus.PLAYING);
              }

              startPlaybackService(intent);
            } else {
              if (playMode == PlayMode.STREAM) {
                Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

                int seekTo = getSeekPosition();
                intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);

                cacheService.setProgress(audioItem.getUri(), seekTo);

                // In STREAM mode the label is PLAYING when the service is already playing this
                // file from a local copy.
                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                  setStatus(CacheStatus.PLAYING);
                } else {
                  setStatus(CacheStatus.STREAMING);
                }

                startPlaybackService(intent);
              } else {
                // Outside STREAM mode the item is downloaded instead, but only when its status is
                // not QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and only when external storage
                // is available.
                if (isDownloadable(audioItem.getUri())) {
                  String uri = audioItem.getUri();

                  if (uri != null && uri.length() > 0) {
                    if (StorageUtils.isExternalStorageAvailable()) {
                      int seekTo = getSeekPosition();

                      cacheService.setProgress(audioItem.getUri(), seekTo);

                      // This is the same call the download-and-play menu item makes; a false
                      // return means the download did not start, and a toast reports it.
                      boolean downloading = cacheService.download(uri, false, true);

                      if (!downloading) {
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

  /**
   * Shows exactly one of the play and pause buttons and points the whole buttons area at the
   * matching listener, so a tap anywhere on it toggles playback.
   */
  private void updatePlayButtons(boolean playing) {
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (buttonsView == null) {
      buttonsView = (View) findViewById(R.id.buttons);
    }

    if (buttonsView != null) {
      buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
    }

    if (playButton != null) {
      playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    if (pauseButton != null) {
      pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * A URI counts as downloadable only while the cache service is bound and its status is none of
   * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
   */
  private boolean isDownloadable(String uri) {
    boolean downloadable = false;

    if (cacheService != null) {
      CacheStatus status = cacheService.getStatus(uri);

      if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
        downloadable = true;
      }
    }

    return downloadable;
  }

  /**
   * True when the audio service is bound and reports this playlist's id, whatever track it is on.
   */
  private boolean isPlaylistActive() {
    return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
  }

  /**
   * True for QUEUED or DOWNLOADING; false whenever the cache service is unbound.
   */
  private boolean isQueuedOrDownloading(String uri) {
    boolean queuedOrDownloading = false;

    if (cacheService != null) {
      CacheStatus status = cacheService.getStatus(uri);

      if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
        queuedOrDownloading = true;
      }
    }

    return queuedOrDownloading;
  }

  /**
   * Same as isPlaylistActive, and the service's track index must also equal currentTrack.
   */
  private boolean isCurrentTrackActive() {
    return audioService != null && playlist != null &&
           playlist.hasId(audioService.getPlaylistId()) &&
           audioService.getTrackIndex() == currentTrack;
  }

  /**
   * False for a null, empty or different URI; since getCurrentUri() returns "" when there is no
   * item, an empty URI never counts as a match.
   */
  final boolean isCurrentFile(String uri) {
    return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
  }

  /**
   * Pauses only when the service has this playlist at the shown track. The cache status is set to
   * PAUSED before the PAUSE intent goes to the service.
   */
  final void pausePlayback() {
    boolean playlistActive = audioService != null && playlist != null &&
                             playlist.hasId(audioService.getPlaylistId()) &&
                             audioService.getTrackIndex() == currentTrack;

    if (playlistActive) {
      if (cacheService != null) {
        cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
      }

      startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }

  /**
   * Shares the statusText field with setStatus and is used for free text such as buffering, byte
   * progress and error messages.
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
   * Seek bar progress in milliseconds, or 0 when there is no seek bar.
   */
  private int getSeekPosition() {
    return getSeekBar() != null ? seekBar.getProgress() : 0;
  }

  /**
   * Does nothing while the cache service is unbound, so the old status text stays.
   */
  final void updateStatus(String uri) {
    if (cacheService != null) {
      setStatus(cacheService.getStatus(uri));
    }
  }

  final String getCurrentUri() {
    // Returns "" without a playlist or an item at currentTrack.
    AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
    return item != null ? item.getUri() : "";
  }

  /**
   * Only a positive saved position moves the bar, so a zero or missing entry leaves the bar where
   * it was.
   */
  final void restoreProgress(String path) {
    if (cacheService != null) {
      int seekTo = cacheService.getProgress(path);

      if (seekTo > 0 && getSeekBar() != null) {
        seekBar.setProgress(seekTo);
        setCurrentTime(TimeFormatter.formatMillis(seekTo));
      }
    }
  }

  /**
   * The go-to item shows only while the service reports this playlist, a track is shown, and the
   * playlist's current index differs from that track. The menu is invalidated only when the item's
   * visibility actually changes.
   */
  final void updateGotoMenu() {
    if (gotoTrackMenuItem != null) {
      boolean playlistActive = audioService != null && currentTrack != -1 &&
                               isPlaylistActive() && (playlist == null || playlist.getCurrentIndex() != currentTrack);

      if (gotoTrackMenuItem.isVisible() != playlistActive) {
        gotoTrackMenuItem.setVisible(playlistActive);

        invalidateOptionsMenu();
      }
    }
  }

  /**
   * Looks the total time view up on first use and ignores the call when the layout has none.
   */
  private void setTotalTime(String totalTime) {
    if (totalTimeText == null) {
      totalTimeText = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeText != null) {
      totalTimeText.setText(totalTime);
    }
  }

  /**
   * Sets the download, cancel and delete items from the cache state of the shown URI, then
   * invalidates the options menu once, and only if an item changed. Without a bound cache service
   * and a loaded playlist, all three items are hidden.
   */
  final void updateDownloadMenu() {
    boolean menuUpdated = false;

    if (cacheService != null && playlist != null) {
      String uri = getCurrentUri();
      AudioItem audioItem = playlist.getItem(currentTrack);

      boolean downloadable = audioItem != null && audioItem.isRemote() && !cacheService.isCached(uri);

      if (downloadMenuItem != null) {
        boolean wasVisible = downloadMenuItem.isVisible();
        // Download also needs a status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
        boolean shouldBeVisible = downloadable && isDownloadable(uri);

        if (wasVisible != shouldBeVisible) {
          downloadMenuItem.setVisible(shouldBeVisible);

          menuUpdated = true;
        }
      }

      if (cancelDownloadMenuItem != null) {
        boolean wasVisible = cancelDownloadMenuItem.isVisible();
        // Cancel appears only while the status is DOWNLOADING.
        boolean shouldBeVisible = downloadable && cacheService != null && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;

        if (wasVisible != shouldBeVisible) {
          cancelDownloadMenuItem.setVisible(shouldBeVisible);

          menuUpdated = true;
        }
      }

      if (deleteMenuItem != null) {
        boolean wasVisible = deleteMenuItem.isVisible();
        // Delete appears only for a remote item that is already cached.
        boolean shouldBeVisible = audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUri());

        if (wasVisible != shouldBeVisible) {
          deleteMenuItem.setVisible(shouldBeVisible);

          menuUpdated = true;
        }
      }
    } else {
      if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
        downloadMenuItem.setVisible(false);

        menuUpdated = true;
      }

      if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
        cancelDownloadMenuItem.setVisible(false);

        menuUpdated = true;
      }

      if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
        deleteMenuItem.setVisible(false);

        menuUpdated = true;
      }
    }

    if (menuUpdated) {
      invalidateOptionsMenu();
    }
  }

  final void setCurrentTime(String currentTime) {
    if (currentTimeText == null) {
      currentTimeText = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeText != null) {
      currentTimeText.setText(currentTime);
    }
  }

  /**
   * Puts the bar at 0 and the clock at 0:00 without reading any service.
   */
  final void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }

    if (seekBar != null) {
      seekBar.setProgress(0);
    }

    setCurrentTime("0:00");
  }

  /**
   * Always looks the seek bar up again. When the bound service has prepared this playlist at the
   * shown track, the bar takes the service's duration and position. Otherwise it shows the
   * progress the cache service saved for the shown item, or 0.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null && audioService != null) {
      boolean playlistActive = playlist != null && playlist.hasId(audioService.getPlaylistId()) &&
                               audioService.getTrackIndex() == currentTrack;

      if (audioService.isPrepared() && playlistActive) {
        seekBar.setMax(audioService.getDuration());

        int currentPosition = audioService.getPosition();

        if (currentPosition > 0) {
          seekBar.setProgress(currentPosition);

          setCurrentTime(TimeFormatter.formatMillis(currentPosition));
        } else {
          seekBar.setProgress(0);

          setCurrentTime("0:00");
        }

        int totalDuration = audioService.getDuration();

        if (totalDuration > 0) {
          setTotalTime(TimeFormatter.formatMillis(totalDuration));
        } else {
          setTotalTime("0:00");
        }

        if (audioService.isPlaying()) {
          // A position update is posted on the seek bar one second later, and only while the
          // service is playing.
          seekBar.postDelayed(positionUpdater, 1000);
        }
      } else {
        AudioItem audioItem = playlist != null ? playlist.getItem(currentTrack) : null;

        if (cacheService != null && audioItem != null) {
          int seekTo = cacheService.getProgress(audioItem.getUri());

          if (seekTo > 0) {
            seekBar.setProgress(seekTo);

            setCurrentTime(TimeFormatter.formatMillis(seekTo));
          } else {
            seekBar.setProgress(0);

            setCurrentTime("0:00");
          }
        } else {
          seekBar.setProgress(0);
        }
      }

      // A new seek listener is attached on every call.
      seekBar.setOnSeekBarChangeListener(new SeekListener2(this));

      // The pause button shows only when the service is playing this exact track.
      updatePlayButtons(audioService.isPlaying() && playlistActive);
    }
  }

  Runnable positionUpdater = new PositionUpdater3(this);

  /**
   * Paused state starts the ticker, while Playing, Stopped and Preparing stop it.
   */
  final void startProgressTicker() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }

  final void stopProgressTicker() {
    // The ticker is left running until currentTimeText has been looked up, because the time view is
    // shown alongside it.
    if (progressTicker != null && currentTimeText != null) {
      progressTicker.stop();

      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Used by the audio receiver when a state change concerns another track or playlist.
   */
  static void showPlayButton(Podcast13521_Episode episode) {
    episode.updatePlayButtons(false);
  }

  /**
   * Called when the back button is pressed.
   */
  @Override
  public void onBackPressed() {
    LifecycleTracker.onBackPressed(this);

    finish();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    // Ids 11 to 19 are the context items that onCreateContextMenu adds.
    switch (menuItem.getItemId()) {
    case 11: // download and play
      if (cacheService != null) {
        cacheService.download(getCurrentUri(), false, true);
      } else {
        // Without a bound cache service, the request goes to AudioCacheService as a DOWNLOAD
        // intent carrying FROM_URI and AUTOPLAY; startService creates the service if it is not
        // running.
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);

        startService(intent);
      }

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13521");
      return true;

    case 12: // download
      if (cacheService != null) {
        cacheService.download(getCurrentUri(), false, false);
      } else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

        startService(intent);
      }

      return true;

    case 13: // cancel download
      // Cancel has no intent fallback, so it does nothing while the cache service is unbound.
      if (cacheService != null) {
        cacheService.cancelDownload(getCurrentUri());
      }

      return true;

    case 14: // stream
      startPlayback(PlayMode.STREAM);

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13521");
      return true;

    case 15: // play
      // Play uses the mode read from preferences in onStart, so it may stream or start a download.
      startPlayback(playMode);

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13521");
      return true;

    case 16: // pause
      if (isCurrentTrackActive()) {
        pausePlayback();
      }

      return true;

    case 17: // stop
      if (isPlaylistActive()) {
        startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }

      return true;

    case 18: // rewind
      if (isPlaylistActive()) {
        // Seeks the service to 0 and clears the saved progress of the playlist's current item,
        // which is the playing one and not necessarily the shown one.
        audioService.seekTo(0);

        if (cacheService != null && playlist != null) {
          AudioItem audioItem = playlist.getCurrentItem();

          if (audioItem != null) {
            cacheService.setProgress(audioItem.getUri(), 0);
          }
        }

        // The bar is reset only when the shown track is the one the service is on.
        if (getSeekBar() != null && isCurrentTrackActive()) {
          seekBar.setProgress(0);

          setCurrentTime("0:00");
        }
      }

      return true;

    case 19: // delete
      if (cacheService != null) {
        cacheService.deleteItem(getCurrentUri());
      } else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());

        startService(intent);
      }

      return true;

    default:
      return super.onContextItemSelected(menuItem);
    }
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.podcast_episode_podcast13521);

    Analytics.init(this);

   TextView statusText = (TextView) findViewById(R.id.status_text);

    if (statusText != null) {
      try {
        // A parse error keeps the text colour from the layout.
        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
      } catch (IllegalArgumentException e) {
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      // Play, pause and the buttons area all open the episode context menu on a long press.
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
      buttonsView = (View) findViewById(R.id.buttons);
    }

    if (buttonsView != null) {
      registerForContextMenu(buttonsView);
    }

    if (titleResId == -1) {
      // Finds this podcast's activity index; a negative result makes the action bar show the app
      // name.
      titleResId = ActionBarHelper.getActivityIndex(this,
          "com.mivorio.dev520144.app490533.Podcast13521");
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      // The action bar is set up with the theme that themeHelper resolves for "classic".
      ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));

      if (titleResId >= 0) {
        ActionBarHelper.setTitle(actionBar,
            ActionBarHelper.getTitle(this, titleResId));
      } else {
        ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
      }
    }

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    
    if (backgroundImage != null) {
    	ImageLoader.loadImage(backgroundImage, getResources(),
              R.drawable.podcast13521_background_image);
    }

    // Both blocks below need a playlist, which a new instance does not have yet. After recreation
    // only currentTrack is restored here, and onStart then shows it.
    if (savedInstanceState != null) {
      // Bundle.getInt returns 0 when "Track" is missing.
      currentTrack = savedInstanceState.getInt("Track");

      if (playlist != null && currentTrack != -1) {
        showTrack(currentTrack);
      }
    }

    if (playlist != null && currentTrack == -1) {
      Intent intent = getIntent();

      if (intent != null) {
        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

        playlist = Podcast13521_PlaylistManager
            .getCurrentPlaylist();

        showTrack(trackIndex);
      }
    }

    LifecycleTracker.onCreate(this);
    
		  // The hardware volume keys control the music stream while this screen is shown.
		  setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
   * android.view.View, android.view.ContextMenu.ContextMenuInfo)
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    if (menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);

      // Items are added only while the cache service is bound and a playlist is loaded.
      if (cacheService != null && playlist != null) {
        AudioItem audioItem = playlist.getItem(currentTrack);

        // A remote item that is not cached gets download, cancel, stream, pause and stop choices;
        // any other item gets play, pause and stop.
        boolean downloadable = audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentUri());

        if (downloadable) {
          if (downloadsEnabled && isDownloadable(getCurrentUri())) {
            addMenuItem(menu, 11,
                R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12,
                R.string.audio_context_menu_download);
          }

          if (isQueuedOrDownloading(getCurrentUri())) {
            addMenuItem(menu, 13,
                R.string.audio_context_menu_cancel_download);
          }

			    CacheStatus status;

			    if (cacheService != null) {
			      status = cacheService.getStatus(getCurrentUri());
			    } else {
			      status = CacheStatus.NONE;
			    }

			    // Stream is offered only when the item is not already streaming, downloading,
			    // downloaded, playing or paused.
			    boolean streamable =
			        status != CacheStatus.STREAMING &&
			        status != CacheStatus.DOWNLOADING &&
			        status != CacheStatus.DOWNLOADED &&
			        status != CacheStatus.PLAYING &&
			        status != CacheStatus.PAUSED;

			    if (streamable) {
            addMenuItem(menu, 14,
                R.string.audio_context_menu_stream);
          }

          // isCurrentTrackActive() is checked first, so audioService is non-null by the time
          // isPlaying is called.
          if (isCurrentTrackActive() && audioService.isPlaying()) {
            addMenuItem(menu, 16,
                R.string.audio_context_menu_pause);
          }

          if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItem(menu, 17,
                R.string.audio_context_menu_stop);
          }
        } else {
          if (audioService != null) {
            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
              addMenuItem(menu, 15,
                  R.string.audio_context_menu_play);
            }

            if (isCurrentTrackActive() && audioService.isPlaying()) {
              addMenuItem(menu, 16,
                  R.string.audio_context_menu_pause);
            }

            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
              addMenuItem(menu, 17,
                  R.string.audio_context_menu_stop);
            }
          } else {
            // audioService is null here, so isCurrentTrackActive() is false, the first test is
            // already true, and Play is added without calling isPlaying.
            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
              addMenuItem(menu, 15,
                  R.string.audio_context_menu_play);
            }
          }
        }

        // Rewind is offered once the seek bar has moved away from 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
          addMenuItem(menu, 18,
              R.string.audio_context_menu_rewind);
        }

        if (cacheService.isCached(getCurrentUri())) {
          addMenuItem(menu, 19,
              R.string.audio_context_menu_delete);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    // Dialog 0 comes from DialogFactory, and onPrepareDialog prepares it again each time it is
    // shown.
    switch (id) {
    case 0:
      dialog = DialogFactory.createDialog(this);

      break;

    default:
      dialog = super.onCreateDialog(id);

      break;
    }

    return dialog;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock
   * .view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    // The items are kept so the update methods can toggle them later without rebuilding the menu.
    gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
    downloadMenuItem = menu.findItem(R.id.download);
    cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
    deleteMenuItem = menu.findItem(R.id.delete);

    // showShareAction is never set to true in this class, so the share item is removed.
    if (showShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);

      if (shareItem != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

        if (shareActionProvider != null ) {
          shareActionProvider.a("share_history.xml");

          String shareSubject = getTitle().toString();
          String shareText = "";

          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentTrack);

            if (audioItem != null) {
              String title = audioItem.getTitle();
              String category = audioItem.getArtist();
              String genre = audioItem.getAlbum();
              String date = audioItem.getDate();

              boolean categoryPartValid = category != null && category.length() > 0;
              boolean genrePartValid = genre != null && genre.length() > 0;
              boolean datePartValid = date != null && date.length() > 0;
              // The share text is the title, then artist, album and a readable date in
              // parentheses, then the URI. For example, an artist and a date give "Title (Artist,
              // date) uri"; a date that cannot be parsed is left out.
              boolean optionalPartValid = categoryPartValid || genrePartValid || datePartValid;

              if (optionalPartValid) {
                title += " (";

                if (categoryPartValid) {
                  title += category;

                  if (genrePartValid) {
                    title += ", " + genre;
                  }

                  if (datePartValid) {
                    Date rawDate = DateParser.parse(date);

                    if (rawDate != null) {
                      title += ", " + DateUtils.formatDateTime(this, rawDate.getTime(),
                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                } else if (genrePartValid) {
                  title += genre;

                  if (datePartValid) {
                    Date rawDate = DateParser.parse(date);

                    if (rawDate != null) {
                      title += ", " + DateUtils.formatDateTime(this, rawDate.getTime(),
                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                } else if (datePartValid) {
                  Date rawDate = DateParser.parse(date);

                  if (rawDate != null) {
                    title += DateUtils.formatDateTime(this, rawDate.getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }

                title += ")";
              }

              title += " ";
              title += audioItem.getUri();

              shareText = title;
            }
          } else {
            shareText = shareSubject;
          }

          Intent shareIntent = new Intent(Intent.ACTION_SEND);

          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

          shareActionProvider.a(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // ActionBarHelper adds its shared items after the episode menu.
    ActionBarHelper.addMenuItems(inflater, menu);

    return super.onCreateOptionsMenu(menu);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);

    super.onDestroy();

    // Clears the image and background so the view no longer refers to the loaded drawable.
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onNewIntent(android.content.Intent)
   */
  @Override
  protected void onNewIntent(Intent intent) {
    // A new launch keeps the current playlist when the manager has none, and changes the track
    // only when the intent gives a TRACK_INDEX.
    if (intent != null) {
      setIntent(intent);

      Playlist playlist = Podcast13521_PlaylistManager
          .getCurrentPlaylist();

      if (playlist != null) {
        this.playlist = playlist;
      }

      int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

      if (trackIndex != -1) {
        showTrack(trackIndex);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock
   * .view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stop, rewind, download, cancel and delete behave like the matching context items.
    switch (item.getItemId()) {
    case R.id.stop:
      if (isPlaylistActive()) {
        startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }

      return true;

    case R.id.rewind:
      if (isPlaylistActive()) {
        audioService.seekTo(0);

        if (cacheService != null && playlist != null) {
          AudioItem audioItem = playlist.getCurrentItem();

          if (audioItem != null) {
            cacheService.setProgress(audioItem.getUri(), 0);
          }
        }

        if (getSeekBar() != null && isCurrentTrackActive()) {
          seekBar.setProgress(0);

          setCurrentTime("0:00");
        }
      }

      return true;

    case R.id.download:
      if (cacheService != null) {
        cacheService.download(getCurrentUri(), false, false);
      } else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

        startService(intent);
      }

      return true;

    case R.id.cancel_download:
      if (cacheService != null) {
        cacheService.cancelDownload(getCurrentUri());
      }

      return true;

    case R.id.goto_current_track:
      if (playlist != null) {
        // This local currentTrack is the playlist's current index and hides the field of the same
        // name.
        int currentTrack = playlist.getCurrentIndex();

        if (currentTrack != -1) {
          showTrack(currentTrack);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }

      return true;

    case R.id.delete:
      if (cacheService != null) {
        cacheService.deleteItem(getCurrentUri());
      } else {
        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());

        startService(intent);
      }

      return true;

    case R.id.preferences:
      startActivity(new Intent(this, PodcastPreferences.class));

      return true;
    }

    // Items not handled above go to ActionBarHelper first and to the superclass only if it does
    // not take them.
    if (!ActionBarHelper.handleMenuItem(this, item)) {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    LifecycleTracker.onPause(this);

    super.onPause();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
    case 0:
      DialogFactory.prepareDialog(dialog);

      break;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.actionbarsherlock.app.SherlockActivity#onPrepareOptionsMenu(com.actionbarsherlock
   * .view.Menu)
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Recomputes every toggled item each time the menu is prepared, replacing whatever visibility
    // the update methods left.
    if (gotoTrackMenuItem != null) {
      if (playlist != null && audioService != null) {
        boolean playlistActive = playlist.hasId(audioService.getPlaylistId());
        int currentTrack = playlist.getCurrentIndex();

        gotoTrackMenuItem.setVisible(playlistActive && currentTrack != -1 && currentTrack != this.currentTrack);
      } else {
        gotoTrackMenuItem.setVisible(false);
      }
    }

    if (downloadsEnabled && cacheService != null && playlist != null) {
      String uri = getCurrentUri();
      AudioItem audioItem = playlist.getItem(currentTrack);

      boolean downloadable = audioItem != null && audioItem.isRemote() && !cacheService.isCached(uri);

      if (downloadMenuItem != null) {
        downloadMenuItem.setVisible(downloadable && isDownloadable(uri));
      }

      if (cancelDownloadMenuItem != null) {
        // Here cancel shows for QUEUED as well as DOWNLOADING.
        cancelDownloadMenuItem.setVisible(downloadable && isQueuedOrDownloading(uri));
      }

      if (deleteMenuItem != null) {
        deleteMenuItem.setVisible(audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUri()));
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

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
   */
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();

    LifecycleTracker.onResume(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.app.Activity#onRetainNonConfigurationInstance()
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);

    // Saved so onCreate can restore the shown track after the activity is recreated.
    state.putInt("Track", currentTrack);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onStart()
   */
  @Override
  protected void onStart() {
    super.onStart();

    LifecycleTracker.onStart(this);

    // The playlist is fetched from the manager on a start only while none is held.
    if (playlist == null) {
      playlist = Podcast13521_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast13521_PlaylistManager.getCurrentPlaylist();
    }

    // A restored or earlier currentTrack takes precedence over the launching intent's TRACK_INDEX.
    if (playlist != null) {
      if (currentTrack != -1) {
        showTrack(currentTrack);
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

    // The play mode is read on every start, so preference changes take effect on return.
    playMode = PodcastPreferences.getPlayMode(this); 

    // BIND_AUTO_CREATE creates the service if needed; the pending flag keeps a second start from
    // binding again before the first bind completes.
    if (!serviceBound && !serviceBindPending) {
      serviceBindPending = true;

      Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    if (!cacheBound && !cacheBindPending) {
      cacheBindPending = true;

      Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered once per start; onStop unregisters it and sets it to
    // null, so the next start registers a fresh one.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");

      intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Podcast13521_Episode$AudioServiceReceiver(this);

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

      fileDownloaderReceiver = new Podcast13521_Episode$FileDownloaderReceiver(this);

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

      cacheReceiver = new Podcast13521_Episode$AudioCacheServiceReceiver(this);

      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, intentFilter);
      }
    }

    // Binding completes later, so a service bound in this same call is not available to
    // updateSeekBar yet.
    updateSeekBar();
    
		Analytics.onScreenView(this, "Podcast Episode");
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    super.onStop();

    // The cache is saved to this podcast's file on every stop: directly when the service is bound,
    // otherwise through a SAVE_CACHE intent. The cache receiver's LOADED branch matches this same
    // file name.
    if (cacheService != null) {
      cacheService.saveCache("Podcast13521_cache.dat");
    } else {
      Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      intent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13521_cache.dat");

      startService(intent);
    }

    // Unbinding clears both flags and the service reference, so the next onStart binds again.
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBindPending = false;

      audioService = null;
    }

    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindPending = false;

      cacheService = null;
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

    // The view references are dropped so they are looked up again after a restart.
    statusText = null;
    seekBar = null;

    LifecycleTracker.onStop(this);
    
		Analytics.onStop(this);
  }
}
