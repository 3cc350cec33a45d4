/*
 * Shows one podcast episode from the current playlist and drives its playback and offline download
 * through two bound services: one plays audio and the other caches files. onStart binds both
 * services and registers three broadcast receivers. onStop saves the cache, unbinds the services
 * and unregisters the receivers, so methods that use the service fields must handle null.
 * showTrack fills the views for a track index and takes status, seek position and menu visibility
 * from whichever services are bound at that moment. User actions reach the services either as
 * direct calls on the bound objects or as Intents sent with startService. Incoming broadcasts are
 * matched against the shown track's URI before they change the status line, seek bar, progress bar
 * or menus.
 */
package com.mivorio.dev520144.app490533;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast13531_Episode extends SherlockActivity {
  /**
   * Static switch read by onCreateContextMenu and onPrepareOptionsMenu. When it is false, the two
   * download entries are left out of the context menu, and the download, cancel and delete options
   * are hidden.
   */
  private static boolean downloadEnabled = true;

  /**
   * Index of this screen's entry for ActionBarHelper, used for the title and the analytics
   * category. -1 means not yet resolved, and onCreate looks it up once.
   */
  int styleId = -1;

  /**
   * Main-thread handler that the cache receiver uses to post EpisodeStateSync 4500 ms after a
   * delete broadcast.
   */
  final Handler handler = new Handler();
  /**
   * getSeekBar and resetSeekBar look this up lazily, updateSeekBar looks it up again on every
   * call, and onStop sets it to null. Code should go through getSeekBar rather than read the
   * field. Its progress and max are in milliseconds.
   */
  SeekBar seekBar;
  TextView timeCurrent;
  private TextView timeTotal;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private TextView statusText;
  /**
   * Looked up on first use by the broadcast receivers. It is shown while a download of the shown
   * track reports progress and hidden on completion, cancel or error.
   */
  ProgressBar downloadProgress;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private ImageView backgroundImage;
  /**
   * Bound service objects and their bind state. onStop clears the Bound flags and the service
   * references. The Binding flags keep onStart from calling bindService again while a bind is
   * pending.
   */
  AudioService audioService;
  boolean audioServiceBound;
  private boolean audioServiceBinding;
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  boolean seeking;
  private Podcast13531_Episode.AudioServiceReceiver audioReceiver;
  private Podcast13531_Episode.FileDownloaderReceiver downloaderReceiver;
  private Podcast13531_Episode.AudioCacheServiceReceiver cacheReceiver;
  AudioCacheService audioCache;
  /**
   * Playlist taken from Podcast13531_PlaylistManager, plus the index of the shown track in it.
   * trackIndex -1 means nothing is shown yet; it is saved under "Track" so it survives recreation.
   */
  Playlist playlist;
  int trackIndex = -1;
  /**
   * When false, onCreateOptionsMenu removes the share item instead of building its send intent.
   */
  private boolean shareEnabled = false;
  /**
   * The play and pause buttons keep these listeners. updateControlButtons switches which one the
   * buttons container uses.
   */
  private EpisodePlayClickListener3 playClickListener = new EpisodePlayClickListener3(this, (byte) 0);
  private EpisodeControlClickListener2 pauseClickListener = new EpisodeControlClickListener2(this, (byte) 0);
  /**
   * Defaults to STREAM and is reloaded from PodcastPreferences on each onStart. startPlayback
   * streams an uncached remote item only in STREAM mode; in any other mode it downloads the item.
   */
  PlayMode playerMode;
  /**
   * onStart and startPlayerService pass audioConnection to bindService, and onStart passes
   * cacheConnection. onStop unbinds each one that is bound.
   */
  private ServiceConnection audioConnection;
  private ServiceConnection cacheConnection;
  /**
   * Started when the player is paused and stopped for every other state. stopTicker also makes the
   * current-time label visible again.
   */
  private ProgressTicker progressTicker;
  /**
   * updateSeekBar posts this on the seek bar to run 1000 ms later while the service is playing.
   */
  Runnable progressUpdater;
  /**
   * The blink task's visibility flag; it flips on each tick of the time label's blink.
   */
  boolean cacheBound;

  /**
   * Builds the helpers that need a reference to this activity. No view exists yet at this point,
   * so only references are stored.
   */
  public Podcast13531_Episode() {
    this.playerMode = PlayMode.STREAM;
    this.audioConnection = new EpisodePlayerConnection3(this);
    this.cacheConnection = new EpisodeCacheConnection6(this);
    this.progressTicker = new ProgressTicker(new EpisodeBlinkTask(this));
    this.progressUpdater = new EpisodeProgressUpdater5(this);
  }

  /**
   * Returns the cached seek bar, looking it up on first use or after onStop cleared it. Returns
   * null when the layout has no view with that id.
   */
  final SeekBar getSeekBar() {
    if(this.seekBar == null) {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    }

    return this.seekBar;
  }

  // Status stored in the cache for the uri, or the fallback when the cache has none.
  final CacheStatus resolveStatus(String uri, CacheStatus fallback) {
    CacheStatus status;
    if(this.audioCache != null) {
      status = this.audioCache.getStatus(uri);
    } else {
      status = CacheStatus.NONE;
    }

    // Example: if the cache reports DOWNLOADED, DOWNLOADED is returned instead of a PLAYING
    // fallback. With no cache bound, status is NONE and the fallback is returned.
    return status == CacheStatus.NONE ? fallback : status;
  }

  /**
   * Makes index the shown track and refreshes the screen for it: texts, cached status and
   * position, duration, menus and, when the player service is bound, the controls and status for
   * its state. Does nothing if there is no playlist or no item at index, and trackIndex then keeps
   * its old value.
   */
  void showTrack(int index) {
    if(this.playlist != null) {
      AudioItem item = this.playlist.getItem(index);
      if(item != null) {
        // Set before any view is filled, because getCurrentFile, updateMenuItems and the state
        // handling below all read trackIndex.
        this.trackIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String date = "";
        // A date that DateParser understands becomes text relative to now, with a minimum
        // resolution of 60000 ms (one minute). A date it cannot parse is shown exactly as given.
        if(item.getDate() != null && item.getDate().length() > 0) {
          Date parsedDate = DateParser.parse(item.getDate());
          Date now = new Date();
          if(parsedDate != null) {
            date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), 60000L, 327680).toString();
          } else {
            date = item.getDate();
          }
        }

        TextView titleView = (TextView)this.findViewById(R.id.title_text);
        if(titleView != null) {
          titleView.setText(title);
        }

        TextView trackView = (TextView)this.findViewById(R.id.track_text);
        // x_of_y shows a one-based position: trackIndex 2 in a playlist of 5 items gives 3 and 5.
        if(this.trackIndex != -1 && this.playlist != null) {
          String trackText = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size())});
          if(trackView != null) {
            trackView.setText(trackText);
            // Visibility 0 is View.VISIBLE and 8 is View.GONE, so hidden lines take no space in
            // the layout.
            trackView.setVisibility(0);
          }
        } else if(trackView != null) {
          trackView.setVisibility(8);
        }

        TextView dateView = (TextView)this.findViewById(R.id.date_text);
        // The date line is hidden when the item has no date text.
        if(date != null && date.length() > 0) {
          if(dateView != null) {
            dateView.setText(date);
            dateView.setVisibility(0);
          }
        } else if(dateView != null) {
          dateView.setVisibility(8);
        }

        TextView descriptionView = (TextView)this.findViewById(R.id.description_text);
        if(descriptionView != null) {
          // A null description falls back to the no_description string. An empty description is
          // set as it is.
          if(description != null) {
            descriptionView.setText(description);
          } else {
            descriptionView.setText(this.getString(R.string.no_description));
          }
        }

        TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
        View artistLine = this.findViewById(R.id.artist_line);
        TextView artistView = (TextView)this.findViewById(R.id.artist_text);
        String artist = "";
        if(artist.length() > 0) {
          if(artistHeading != null) {
            artistHeading.setVisibility(0);
          }

          if(artistLine != null) {
            artistLine.setVisibility(0);
          }

          if(artistView != null) {
            artistView.setText(artist);
            artistView.setVisibility(0);
          }
        } else {
          if(artistHeading != null) {
            artistHeading.setVisibility(8);
          }

          if(artistLine != null) {
            artistLine.setVisibility(8);
          }

          if(artistView != null) {
            artistView.setVisibility(8);
          }
        }

        // Both calls read the cache service and do nothing when it is not bound, so the previous
        // status and position stay on screen.
        this.updateStatus(item.getUri());
        this.updateProgressFromCache(item.getUri());
        // The item's duration is in seconds while the seek bar counts milliseconds: 90 seconds
        // gives a max of 90000. A duration of 0 leaves the previous total label and max in place.
        if(item.getDuration() > 0) {
          int duration = item.getDuration();
          String durationText = TimeFormatter.formatSeconds(duration);
          this.setTotalTime(durationText);
          if(this.getSeekBar() != null) {
            this.seekBar.setMax(duration * 1000);
          }
        }

        // Menus are refreshed after trackIndex changes because their visibility depends on the
        // shown item.
        this.updateGotoMenu();
        this.updateMenuItems();
        // Mirrors the state handling of STATE_CHANGED in AudioServiceReceiver; keep the two in
        // step when changing either. The buttons follow isPlaying, and the status follows
        // getState.
        if(this.audioService != null) {
          this.updateControlButtons(this.audioService.isPlaying());
          PlaybackState state = this.audioService.getState();
          if(state == PlaybackState.Playing) {
            this.updateSeekBar();
            this.stopTicker();
            this.showStatus(this.resolveStatus(this.getCurrentFile(), CacheStatus.PLAYING));
          } else if(state == PlaybackState.Paused) {
            // A paused player starts the ticker on the time label; the other three states stop it.
            this.startTicker();
            this.showStatus(CacheStatus.PAUSED);
          } else if(state == PlaybackState.Stopped) {
            this.resetSeekBar();
            this.stopTicker();
            this.showStatus(this.resolveStatus(this.getCurrentFile(), CacheStatus.STOPPED));
          } else if(state == PlaybackState.Preparing) {
            this.stopTicker();
            if(this.playlist != null) {
              AudioItem trackItem = this.playlist.getItem(this.trackIndex);
              if(trackItem != null && trackItem.isRemote() && (this.audioCache == null || !this.audioCache.isCached(trackItem.getUri()))) {
                this.setStatusMessage(this.getString(R.string.buffering));
              }
            }
          }
        }

        // The event is categorised by the action bar title for styleId and labelled with the track
        // title.
        Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, this.styleId) + ")", "Show Track", title);
      }
    }

  }

  /**
   * startService delivers the intent's action and extras to the service. The service is bound only
   * when it is not bound yet. Once it is bound, the seek bar is refreshed from it straight away.
   */
  private void startPlayerService(Intent intent) {
    this.startService(intent);
    if (!this.audioServiceBound) {
      this.audioServiceBinding = true;
      // Flag 1 is Context.BIND_AUTO_CREATE.
      this.bindService(intent, this.audioConnection, 1);
    } else {
      this.updateSeekBar();
    }

  }

  /**
   * Adds an item only when the menu has no item with that id. Several branches of
   * onCreateContextMenu can then offer the same id without it appearing twice.
   */
  private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
    if(menu.findItem(id) == null) {
      menu.add(0, id, 0, resourceId);
    }

  }

  /**
   * STOPPED and READY clear the status line, and any other status shows its getLabel text. The
   * view is looked up on first use and again after onStop cleared it.
   */
  void showStatus(CacheStatus status) {
    if(this.statusText == null) {
      this.statusText = (TextView)this.findViewById(R.id.status_text);
    }

    if(this.statusText != null) {
      if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
        String label = status.getLabel(this);
        this.statusText.setText(label);
      } else {
        this.statusText.setText("");
      }
    }

  }

  /**
   * Starts the shown track according to its kind. Local files and assets play at once. A remote,
   * non-live item plays from the cache when cached, streams in STREAM mode, and is otherwise
   * downloaded for later play. Live streams get no action, and a remote item with no bound cache
   * only shows an error toast. Requires a playlist and a valid trackIndex.
   */
  void startPlayback(PlayMode mode) {
    if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
      // The service gets this playlist and is refreshed and activated before any PLAY intent, so
      // the TRACK_INDEX extra refers to the same list.
      if(this.audioService != null) {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refresh();
        this.audioService.setActive(true);
      }

      AudioItem item = this.playlist.getItem(this.trackIndex);
      if(item != null) {
        if(!item.isLocalFile() && !item.isAsset()) {
          if(!item.isLiveStream() && item.isRemote()) {
            if(this.audioCache != null) {
              if(this.audioCache.isCached(item.getUri())) {
                Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.trackIndex);
                playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                // Playback resumes from the seek bar position in milliseconds. The same position
                // is stored in the cache, so updateProgressFromCache restores it on a later visit.
                int seekPosition = this.getSeekPosition();
                playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
                this.audioCache.setProgress(item.getUri(), seekPosition);
                // If the service is still streaming this URI, the label stays STREAMING even
                // though a cached copy now exists.
                if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                  this.showStatus(CacheStatus.STREAMING);
                } else {
                  this.showStatus(CacheStatus.PLAYING);
                }

                this.startPlayerService(playIntent);
              } else if(mode == PlayMode.STREAM) {
                Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.trackIndex);
                playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                int seekPosition = this.getSeekPosition();
                playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
                this.audioCache.setProgress(item.getUri(), seekPosition);
                // The reverse case: if the service is already playing this URI from a local file,
                // PLAYING is shown instead of STREAMING.
                if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocalFile()) {
                  this.showStatus(CacheStatus.PLAYING);
                } else {
                  this.showStatus(CacheStatus.STREAMING);
                }

                this.startPlayerService(playIntent);
              } else if(this.canDownload(item.getUri())) {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                  // Toast duration 1 is Toast.LENGTH_LONG.
                  if(!StorageUtils.isExternalStorageAvailable()) {
                    Toast.makeText(this, R.string.error_external_storage_not_available, 1).show();
                  } else {
                    this.audioCache.setProgress(item.getUri(), this.getSeekPosition());
                    if(!this.audioCache.download(uri, false, true)) {
                      Toast.makeText(this, R.string.error_unable_to_start_download, 1).show();
                    }
                  }
                }
              }
            } else {
              Toast.makeText(this, R.string.error_unable_to_access_cache, 1).show();
            }
          }
        } else {
          // Local files and assets need no cache. Their position is stored only when a cache
          // happens to be bound.
          Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
          playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.trackIndex);
          playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
          int seekPosition = this.getSeekPosition();
          playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
          if(this.audioCache != null) {
            this.audioCache.setProgress(item.getUri(), seekPosition);
          }
          this.showStatus(CacheStatus.PLAYING);
          this.startPlayerService(playIntent);
        }
      }

    }
  }

  /**
   * Shows play when not playing and pause when playing, and points the container's click listener
   * at the matching action, so a tap on the area does what the visible button shows. visible holds
   * 0, View.VISIBLE.
   */
  private void updateControlButtons(boolean playing) {
    byte visible = 0;
    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(this.buttonsView == null) {
      this.buttonsView = this.findViewById(R.id.buttons);
    }

    if(this.buttonsView != null) {
      this.buttonsView.setOnClickListener(playing?this.pauseClickListener:this.playClickListener);
    }

    if(this.playButton != null) {
      this.playButton.setVisibility(playing?8:visible);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setVisibility(playing?visible:8);
    }
  }

  /**
   * False when no cache is bound. Otherwise true for any status except QUEUED, DOWNLOADING,
   * DOWNLOADED and PLAYING; for example, a CANCELLED or ERROR item can be downloaded again.
   */
  private boolean canDownload(String uri) {
    boolean result = false;
    if(this.audioCache != null) {
      CacheStatus status = this.audioCache.getStatus(uri);
      if(status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
        result = true;
      }
    }

    return result;
  }

  /**
   * True when the bound service holds the same playlist as this screen, whichever track it is on.
   * Stop and rewind need only this, while pause needs isServiceOnCurrentTrack.
   */
  private boolean isServiceTrackInPlaylist() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
  }

  /**
   * True for QUEUED or DOWNLOADING, false with no cache bound. Decides whether the cancel entries
   * appear.
   */
  private boolean isQueuedOrDownloading(String uri) {
    boolean result = false;
    if(this.audioCache != null) {
      CacheStatus status = this.audioCache.getStatus(uri);
      if(status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Like isServiceTrackInPlaylist, but the service must also be on the shown track index.
   */
  private boolean isServiceOnCurrentTrack() {
    return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
  }

  /**
   * Compares a URI from a broadcast or from the service with the shown track's URI.
   */
  final boolean isCurrentFile(String uri) {
    return uri != null && uri.length() > 0 && uri.equals(this.getCurrentFile());
  }

  /**
   * Acts only when the service is on the shown track. The cache entry is set to PAUSED before the
   * PAUSE intent is sent to the service.
   */
  final void pausePlayback() {
    if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
      if(this.audioCache != null) {
        this.audioCache.setStatus(this.getCurrentFile(), CacheStatus.PAUSED);
      }

      Intent pauseIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
      this.startService(pauseIntent);
    }

  }

  /**
   * Writes free text to the status line without going through CacheStatus labels. Used for
   * buffering, byte progress, error messages and the deleted notice.
   */
  final void setStatusMessage(String statusMessage) {
    if(this.statusText == null) {
      this.statusText = (TextView)this.findViewById(R.id.status_text);
    }

    if(this.statusText != null) {
      this.statusText.setText(statusMessage);
    }

  }

  /**
   * Seek bar progress in milliseconds, or 0 when the layout has no seek bar.
   */
  private int getSeekPosition() {
    int result = 0;
    if(this.getSeekBar() != null) {
      result = this.seekBar.getProgress();
    }

    return result;
  }

  /**
   * Does nothing when the cache service is not bound, so the status line keeps its previous text.
   */
  final void updateStatus(String fromUri) {
    if(this.audioCache != null) {
      CacheStatus status = this.audioCache.getStatus(fromUri);
      this.showStatus(status);
    }

  }

  final String getCurrentFile() {
    // Gives "" when there is no playlist or no item at trackIndex. isCurrentFile and the receivers
    // reject empty strings, so broadcasts never match while no playlist is loaded.
    AudioItem item = this.playlist != null?this.playlist.getItem(this.trackIndex):null;
    return item != null?item.getUri():"";
  }

  /**
   * Restores the stored position only when it is above 0; a stored 0 leaves the bar and the label
   * untouched. Example: a stored 75000 moves the bar to 75000 and sets the label from
   * formatMillis(75000).
   */
  final void updateProgressFromCache(String currentFile) {
    if(this.audioCache != null) {
      int progress = this.audioCache.getProgress(currentFile);
      if(progress > 0 && this.getSeekBar() != null) {
        this.seekBar.setProgress(progress);
        String timeText = TimeFormatter.formatMillis(progress);
        this.setCurrentTime(timeText);
      }
    }

  }

  /**
   * Shows the go-to-current-track item when the service holds this playlist and the playlist's
   * current index differs from trackIndex. The options menu is invalidated only when visibility
   * actually changes.
   */
  final void updateGotoMenu() {
    if(this.gotoTrackItem != null) {
      boolean itemVisible = this.gotoTrackItem.isVisible();
      // Example: current index 4 with trackIndex 2 makes the item visible; current index 2 hides
      // it, and so does trackIndex -1.
      boolean itemVisible1 = this.audioService != null && this.trackIndex != -1 && this.isServiceTrackInPlaylist() && (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex);
      Playlist currentPlaylist = this.playlist;
      AudioService audioService = this.audioService;
      if(itemVisible != itemVisible1) {
        this.gotoTrackItem.setVisible(itemVisible1);
        this.invalidateOptionsMenu();
      }
    }

  }

  /**
   * Looked up lazily. Unlike statusText and seekBar, onStop does not clear it.
   */
  private void setTotalTime(String duration) {
    if(this.timeTotal == null) {
      this.timeTotal = (TextView)this.findViewById(R.id.time_total);
    }

    if(this.timeTotal != null) {
      this.timeTotal.setText(duration);
    }

  }

  /**
   * Keeps the download, cancel-download and delete options in line with the cache state of the
   * shown file. Only items whose visibility changes are touched, and the options menu is
   * invalidated once if any did. With no cache or no playlist, all three are hidden.
   */
  final void updateMenuItems() {
    boolean menuChanged = false;
    if(this.audioCache == null || this.playlist == null) {
      if(this.downloadItem != null && this.downloadItem.isVisible()) {
        this.downloadItem.setVisible(false);
        menuChanged = true;
      }

      if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
        this.cancelDownloadItem.setVisible(false);
        menuChanged = true;
      }

      if(this.deleteItem != null && this.deleteItem.isVisible()) {
        this.deleteItem.setVisible(false);
        menuChanged = true;
      }
    } else {
      String currentFile = this.getCurrentFile();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      // The download and cancel items apply only to remote items that are not yet
      // cached, the delete item to cached ones.
      boolean canDownload = item != null && item.isRemote() && !this.audioCache.isCached(currentFile);
      boolean showItem;
      if(this.downloadItem != null) {
        showItem = this.downloadItem.isVisible();
        // Example: a remote, uncached item in ERROR status shows download and hides cancel; one
        // that is DOWNLOADING hides download and shows cancel.
        boolean isCached = canDownload && this.canDownload(currentFile);
        if(showItem != isCached) {
          this.downloadItem.setVisible(isCached);
          menuChanged = true;
        }
      }

      if(this.cancelDownloadItem != null) {
        showItem = this.cancelDownloadItem.isVisible();
        boolean cancelShown = canDownload && this.audioCache != null && this.audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING;
        if(showItem != cancelShown) {
          this.cancelDownloadItem.setVisible(cancelShown);
          menuChanged = true;
        }
      }

      if(this.deleteItem != null) {
        showItem = this.deleteItem.isVisible();
        // Delete applies to remote items that already have a cached copy.
        boolean cancelShown = item != null && item.isRemote() && this.audioCache.isCached(this.getCurrentFile());
        if(showItem != cancelShown) {
          this.deleteItem.setVisible(cancelShown);
          menuChanged = true;
        }
      }
    }

    // invalidateOptionsMenu leads to onPrepareOptionsMenu, which recomputes these items from the
    // same state.
    if(menuChanged) {
      this.invalidateOptionsMenu();
    }

  }

  /**
   * This is also where timeCurrent is first looked up, which stopTicker needs before it acts.
   */
  final void setCurrentTime(String currentTime) {
    if(this.timeCurrent == null) {
      this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
    }

    if(this.timeCurrent != null) {
      this.timeCurrent.setText(currentTime);
    }

  }

  /**
   * Puts the bar and the label back to 0:00 without touching the bar's max or the cached progress.
   */
  final void resetSeekBar() {
    if(this.seekBar == null) {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    }

    if(this.seekBar != null) {
      this.seekBar.setProgress(0);
    }

    this.setCurrentTime("0:00");
  }

  /**
   * Refreshes the bar, time labels, seek listener and buttons from the player service. It does
   * nothing unless both the seek bar and the service are present. When the service is not on this
   * track, the position stored in the cache is shown instead.
   */
  final void updateSeekBar() {
    this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    if(this.seekBar != null && this.audioService != null) {
      // The service's position and duration apply to this screen only when it holds this playlist
      // and is on the shown track.
      boolean isCurrentTrack = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
      if(this.audioService.isPrepared() && isCurrentTrack) {
        // The service reports milliseconds, the seek bar's unit. This max replaces the one
        // showTrack derived from the item's duration.
        this.seekBar.setMax(this.audioService.getDuration());
        int newTime = this.audioService.getPosition();
        if(newTime > 0) {
          this.seekBar.setProgress(newTime);
          String totalTime = TimeFormatter.formatMillis(newTime);
          this.setCurrentTime(totalTime);
        } else {
          this.seekBar.setProgress(0);
          this.setCurrentTime("0:00");
        }

        newTime = this.audioService.getDuration();
        if(newTime > 0) {
          String totalTime = TimeFormatter.formatMillis(newTime);
          this.setTotalTime(totalTime);
        } else {
          this.setTotalTime("0:00");
        }

        // The next refresh is scheduled one second ahead only while playing; a paused or stopped
        // player gets no periodic update.
        if(this.audioService.isPlaying()) {
          this.seekBar.postDelayed(this.progressUpdater, 1000L);
        }
      } else {
        // Otherwise the position stored in the cache for the shown track is shown, or 0:00 when
        // none is stored.
        AudioItem item = null;
        if(this.playlist != null) {
          item = this.playlist.getItem(this.trackIndex);
        }

        if(this.audioCache != null && item != null) {
          int cachedProgress = this.audioCache.getProgress(item.getUri());
          if(cachedProgress > 0) {
            this.seekBar.setProgress(cachedProgress);
            String timeText = TimeFormatter.formatMillis(cachedProgress);
            this.setCurrentTime(timeText);
          } else {
            this.seekBar.setProgress(0);
            this.setCurrentTime("0:00");
          }
        } else {
          this.seekBar.setProgress(0);
        }
      }

      // A new listener is attached on every call and replaces the previous one.
      this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarChangeListener(this));
      // The pause button appears only when the service is playing this very track.
      this.updateControlButtons(this.audioService.isPlaying() && isCurrentTrack);
    }

  }

  final void startTicker() {
    if(this.progressTicker != null) {
      this.progressTicker.start();
    }

  }

  /**
   * Nothing happens, stopping the ticker included, until setCurrentTime has looked up timeCurrent.
   * After stopping, the label is made visible whatever the ticker last did to it.
   */
  final void stopTicker() {
    if(this.progressTicker != null && this.timeCurrent != null) {
      this.progressTicker.stop();
      this.timeCurrent.setVisibility(0);
    }

  }

  /**
   * Notifies LifecycleTracker and then finishes the activity.
   */
  public void onBackPressed() {
    LifecycleTracker.onBackPressed(this);
    this.finish();
  }

  /**
   * Ids 11 to 19 are the entries added in onCreateContextMenu, and each returns true; other ids go
   * to the superclass. Cache actions call the bound cache directly, or start AudioCacheService
   * with the matching action and extras when it is not bound.
   */
  public boolean onContextItemSelected(android.view.MenuItem item) {
    byte result = 1;
    switch(item.getItemId()) {
    // 11, download and play: AUTOPLAY is true, so the cache receiver starts playback when the
    // DOWNLOADED broadcast arrives.
    case 11:
      if(this.audioCache != null) {
        this.audioCache.download(this.getCurrentFile(), false, true);
      } else {
        Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
        downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
        this.startService(downloadIntent);
      }

      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13531");
      break;
    // 12, download only: AUTOPLAY is false, so completion just records DOWNLOADED.
    case 12:
      if(this.audioCache != null) {
        this.audioCache.download(this.getCurrentFile(), false, false);
      } else {
        Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
        downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
        this.startService(downloadIntent);
      }
      break;
    // 13, cancel download: needs the cache bound and has no intent fallback.
    case 13:
      if(this.audioCache != null) {
        this.audioCache.cancelDownload(this.getCurrentFile());
      }
      break;
    // 14 streams whatever the preferred mode is, while 15 plays with the mode read from
    // preferences.
    case 14:
      this.startPlayback(PlayMode.STREAM);
      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13531");
      break;
    case 15:
      this.startPlayback(this.playerMode);
      Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13531");
      break;
    // 16, pause: the check here is the same one pausePlayback makes itself.
    case 16:
      if(this.isServiceOnCurrentTrack()) {
        this.pausePlayback();
      }
      break;
    // 17, stop: sent whenever the service holds this playlist, even if it is on another track.
    case 17:
      if(this.isServiceTrackInPlaylist()) {
        Intent stopIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
        this.startService(stopIntent);
      }
      break;
    // 18, rewind: the service seeks to 0 and the stored progress of the playlist's current item is
    // reset. The seek bar is reset only when that item is the shown one.
    case 18:
      if(this.isServiceTrackInPlaylist()) {
        this.audioService.seekTo(0);
        if(this.audioCache != null && this.playlist != null) {
          AudioItem currentItem = this.playlist.getCurrentItem();
          if(currentItem != null) {
            this.audioCache.setProgress(currentItem.getUri(), 0);
          }
        }

        if(this.getSeekBar() != null && this.isServiceOnCurrentTrack()) {
          this.seekBar.setProgress(0);
          this.setCurrentTime("0:00");
        }
      }
      break;
    // 19, delete the cached copy, directly or through a DELETE intent.
    case 19:
      if(this.audioCache != null) {
        this.audioCache.deleteItem(this.getCurrentFile());
      } else {
        Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
        deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
        this.startService(deleteIntent);
      }
      break;
    default:
      return super.onContextItemSelected(item);
    }

    return result != 0;
  }

  /**
   * Sets up views, listeners and the action bar; services and receivers are left to onStart. Play,
   * pause and the buttons area are registered for context menus, so a long press opens the menu
   * built in onCreateContextMenu.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.podcast_episode_podcast13531);
    Analytics.init(this);
    TextView statusView = (TextView)this.findViewById(R.id.status_text);
    if(statusView != null) {
      try {
        // An invalid colour string makes parseColor throw IllegalArgumentException. It is ignored,
        // and the view keeps its default colour.
        statusView.setTextColor(ColorParser.parseColor("#bebebe"));
      } catch (IllegalArgumentException ignored) {
      }
    }

    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(this.playButton != null) {
      this.playButton.setOnClickListener(this.playClickListener);
      this.registerForContextMenu(this.playButton);
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      this.registerForContextMenu(this.pauseButton);
    }

    if(this.buttonsView == null) {
      this.buttonsView = this.findViewById(R.id.buttons);
    }

    if(this.buttonsView != null) {
      this.registerForContextMenu(this.buttonsView);
    }

    // A non-negative styleId selects the title from ActionBarHelper; a negative one falls back to
    // app_name.
    if(this.styleId == -1) {
      this.styleId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13531");
    }

    ActionBar actionBar = this.getSupportActionBar();
    if(actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
      if(this.styleId >= 0) {
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.styleId));
      } else {
        ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
      }
    }

    this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
    if(this.backgroundImage != null) {
      ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast13531_background_image);
    }

    // Restores the index that onSaveInstanceState stored under "Track".
    if(savedInstanceState != null) {
      this.trackIndex = savedInstanceState.getInt("Track");
      if(this.playlist != null && this.trackIndex != -1) {
        this.showTrack(this.trackIndex);
      }
    }

    if(this.playlist != null && this.trackIndex == -1) {
      Intent startIntent = this.getIntent();
      if(startIntent != null) {
        int track = startIntent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = Podcast13531_PlaylistManager.getCurrentPlaylist();
        this.showTrack(track);
      }
    }

    LifecycleTracker.onCreate(this);
    // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume on this
    // screen.
    this.setVolumeControlStream(3);
  }

  /**
   * Rebuilt from the current cache and player state each time the menu opens. Only the header is
   * set when the cache service or the playlist is missing. Uncached remote items get the download,
   * cancel and stream entries; other items get play. Pause and stop are added when the service is
   * on this track.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if(menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if(this.audioCache != null && this.playlist != null) {
        AudioItem item = this.playlist.getItem(this.trackIndex);
        boolean canStream = false;
        if(item != null && item.isRemote() && !this.audioCache.isCached(this.getCurrentFile())) {
          if(downloadEnabled && this.canDownload(this.getCurrentFile())) {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }

          if(this.isQueuedOrDownloading(this.getCurrentFile())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }

          String currentFile = this.getCurrentFile();
          if(this.audioCache != null) {
            CacheStatus status = this.audioCache.getStatus(currentFile);
            // Stream is offered unless the file is already streaming, downloading, downloaded,
            // playing or paused; a QUEUED or ERROR item still gets it.
            canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
          }

          if(canStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }

          if(this.isServiceOnCurrentTrack() && this.audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }

          if(this.isServiceOnCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else if(this.audioService != null) {
          if(!this.isServiceOnCurrentTrack() || !this.audioService.isPlaying()) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }

          if(this.isServiceOnCurrentTrack() && this.audioService.isPlaying()) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }

          if(this.isServiceOnCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        } else if(!this.isServiceOnCurrentTrack() || !this.audioService.isPlaying()) {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }

        // Reads the field directly, so rewind is offered only if the seek bar was looked up since
        // the last onStop and shows a position above 0.
        if(this.seekBar != null && this.seekBar.getProgress() > 0) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        if(this.audioCache.isCached(this.getCurrentFile())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }

  }

  /**
   * Dialog id 0 is built by DialogFactory; other ids go to the superclass.
   */
  protected Dialog onCreateDialog(int id) {
    Object dialog = null;
    switch(id) {
    case 0:
      dialog = DialogFactory.createDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return (Dialog)dialog;
  }

  /**
   * Keeps the goto, download, cancel and delete items in fields so that later updates can toggle
   * them without the menu object.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    if(this.shareEnabled) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if(shareMenuItem != null) {
        ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
        if(actionProvider != null) {
          actionProvider.a("share_history.xml");
          String shareText = "";
          String activityTitle = this.getTitle().toString();
          if(this.playlist != null) {
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            if(currentItem != null) {
              String shareTitle = currentItem.getTitle();
              String shareIntent = currentItem.getArtist();
              String items = currentItem.getAlbum();
              String dateString = currentItem.getDate();
              // Share text is the title, an optional part in brackets built from artist, album and
              // date, a space, then the URI, all passed through the listening_to string. Example:
              // title T with only artist A gives "T (A) " followed by the URI.
              boolean hasArtist = shareIntent != null && shareIntent.length() > 0;
              boolean hasAlbum = items != null && items.length() > 0;
              boolean hasDate = dateString != null && dateString.length() > 0;
              if(hasArtist || hasAlbum || hasDate) {
                shareTitle = shareTitle + " (";
                if(hasArtist) {
                  shareTitle = shareTitle + shareIntent;
                  if(hasAlbum) {
                    shareTitle = shareTitle + ", " + items;
                  }

                  if(hasDate) {
                    Date date = DateParser.parse(dateString);
                    if(date != null) {
                      shareTitle = shareTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                    }
                  }
                } else if(hasAlbum) {
                  shareTitle = shareTitle + items;
                  if(hasDate) {
                    Date date = DateParser.parse(dateString);
                    if(date != null) {
                      shareTitle = shareTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                    }
                  }
                }

                if(hasDate) {
                  Date date = DateParser.parse(dateString);
                  if(date != null) {
                    shareTitle = shareTitle + DateUtils.formatDateTime(this, date.getTime(), 524304);
                  }
                }

                shareTitle = shareTitle + ")";
              }

              shareTitle = shareTitle + " ";
              shareText = shareTitle + currentItem.getUri();
            }
          } else {
            // With no playlist, the activity title is shared instead.
            shareText = activityTitle;
          }

          Intent sendIntent = new Intent("android.intent.action.SEND");
          sendIntent.setType("text/plain");
          sendIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, new Object[]{shareText}));
          actionProvider.a(sendIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // ActionBarHelper adds its own items after this screen's menu resource.
    ActionBarHelper.addMenuItems(inflater, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Drops both background drawables so the image view no longer refers to them once the activity
   * is destroyed.
   */
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();
    if(this.backgroundImage != null) {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  /**
   * A relaunch keeps the current playlist when the manager returns none. It shows a track only
   * when TRACK_INDEX is present; a missing extra gives -1, and the shown track is kept.
   */
  protected void onNewIntent(Intent intent) {
    if(intent != null) {
      this.setIntent(intent);
      Playlist newPlaylist = Podcast13531_PlaylistManager.getCurrentPlaylist();
      if(newPlaylist != null) {
        this.playlist = newPlaylist;
      }

      int track = intent.getIntExtra("TRACK_INDEX", -1);
      if(track != -1) {
        this.showTrack(track);
      }
    }

  }

  /**
   * Several options behave exactly like context entries: cancel, delete, download, rewind and stop
   * match ids 13, 19, 12, 18 and 17.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch(item.getItemId()) {
    case R.id.cancel_download:
      if(this.audioCache != null) {
        this.audioCache.cancelDownload(this.getCurrentFile());
      }
      break;
    case R.id.delete:
      if(this.audioCache != null) {
        this.audioCache.deleteItem(this.getCurrentFile());
      } else {
        Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
        deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
        this.startService(deleteIntent);
      }
      break;
    case R.id.download:
      if(this.audioCache != null) {
        this.audioCache.download(this.getCurrentFile(), false, false);
      } else {
        Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
        downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
        this.startService(downloadIntent);
      }
      break;
    // Shows the playlist's current track. A current index of -1 means there is none, which is
    // reported in a toast.
    case R.id.goto_current_track:
      if(this.playlist != null) {
        int currentIndex = this.playlist.getCurrentIndex();
        if(currentIndex != -1) {
          this.showTrack(currentIndex);
        } else {
          Toast.makeText(this, R.string.no_current_track, 1).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
      break;
    case R.id.preferences:
      Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
      this.startActivity(preferencesIntent);
      break;
    case R.id.rewind:
      if(this.isServiceTrackInPlaylist()) {
        this.audioService.seekTo(0);
        if(this.audioCache != null && this.playlist != null) {
          AudioItem currentItem = this.playlist.getCurrentItem();
          if(currentItem != null) {
            this.audioCache.setProgress(currentItem.getUri(), 0);
          }
        }

        if(this.getSeekBar() != null && this.isServiceOnCurrentTrack()) {
          this.seekBar.setProgress(0);
          this.setCurrentTime("0:00");
        }
      }
      break;
    case R.id.stop:
      if(this.isServiceTrackInPlaylist()) {
        Intent stopIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
        this.startService(stopIntent);
      }
      break;
    default:
      // Unknown items go to ActionBarHelper first, then to the superclass. The result is false
      // only when neither handles the item.
      if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
        result = false;
      }
    }

    return result;
  }

  protected void onPause() {
    LifecycleTracker.onPause(this);
    super.onPause();
  }

  /**
   * Dialog 0 is prepared again by DialogFactory each time it is shown.
   */
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
    case 0:
      DialogFactory.prepareDialog(dialog);
    default:
    }
  }

  /**
   * Recomputes the optional items every time the menu is prepared, from the same state that
   * updateGotoMenu and updateMenuItems read, and also honours the downloadEnabled switch.
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    if(this.gotoTrackItem != null) {
      if(this.playlist == null || this.audioService == null) {
        this.gotoTrackItem.setVisible(false);
      } else {
        // Goto needs the service on this playlist and a current index that is set and differs from
        // the shown one. Current index 3 with trackIndex 1 shows it; -1 hides it.
        boolean showGoto = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int currentTrack = this.playlist.getCurrentIndex();
        this.gotoTrackItem.setVisible(showGoto && currentTrack != -1 && currentTrack != this.trackIndex);
      }
    }

    if(downloadEnabled && this.audioCache != null && this.playlist != null) {
      String currentFile = this.getCurrentFile();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      boolean showDownload = item != null && item.isRemote() && !this.audioCache.isCached(currentFile);
      if(this.downloadItem != null) {
        this.downloadItem.setVisible(showDownload && this.canDownload(currentFile));
      }

      if(this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(showDownload && this.isQueuedOrDownloading(currentFile));
      }

      if(this.deleteItem != null) {
        this.deleteItem.setVisible(item != null && item.isRemote() && this.audioCache.isCached(this.getCurrentFile()));
      }
    } else {
      if(this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }

      if(this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }

      if(this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onResume() {
    super.onResume();
    LifecycleTracker.onResume(this);
  }

  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * The index goes under "Track" so that onCreate can restore it after the activity is recreated.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("Track", this.trackIndex);
  }

  /**
   * Each start fetches the playlist if it is missing and shows the saved or requested track. It
   * then reloads the play mode, binds both services unless they are bound or binding, registers
   * the receivers and refreshes the seek bar.
   */
  protected void onStart() {
    super.onStart();
    LifecycleTracker.onStart(this);
    // The playlist is fetched from the manager whenever the field is null, including on the first
    // start.
    if(this.playlist == null) {
      this.playlist = Podcast13531_PlaylistManager.getCurrentPlaylist();
      this.playlist = Podcast13531_PlaylistManager.getCurrentPlaylist();
      Playlist currentPlaylist = this.playlist;
    }

    // A saved trackIndex takes priority over the launch intent's TRACK_INDEX.
    if(this.playlist != null) {
      if(this.trackIndex != -1) {
        this.showTrack(this.trackIndex);
      } else {
        Intent startIntent = this.getIntent();
        if(startIntent != null) {
          int track = startIntent.getIntExtra("TRACK_INDEX", -1);
          if(track != -1) {
            this.showTrack(track);
          }
        }
      }
    }

    // Reloaded on every start so that a changed preference applies when the user returns from
    // PodcastPreferences.
    this.playerMode = PodcastPreferences.getPlayMode(this);
    // bindService returns before the connection is made. audioService may therefore still be null
    // when updateSeekBar runs below, and then that call does nothing.
    if(!this.audioServiceBound && !this.audioServiceBinding) {
      this.audioServiceBinding = true;
      Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this.getApplicationContext(), AudioService.class);
      audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
      this.bindService(audioIntent, this.audioConnection, 1);
    }

    if(!this.cacheServiceBound && !this.cacheServiceBinding) {
      this.cacheServiceBinding = true;
      Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
      this.bindService(cacheIntent, this.cacheConnection, 1);
    }

    // Each receiver is created and registered only when its field is null. onStop unregisters it
    // and sets the field back to null, so each start and stop pair registers one of each.
    if(this.audioReceiver == null) {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioReceiver = new Podcast13531_Episode.AudioServiceReceiver();
      if(this.audioReceiver != null) {
        this.registerReceiver(this.audioReceiver, audioFilter);
      }
    }

    if(this.downloaderReceiver == null) {
      IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
      downloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
      downloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
      downloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
      downloaderFilter.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new Podcast13531_Episode.FileDownloaderReceiver();
      if(this.downloaderReceiver != null) {
        this.registerReceiver(this.downloaderReceiver, downloaderFilter);
      }
    }

    if(this.cacheReceiver == null) {
      // Only the actions added to this filter reach AudioCacheServiceReceiver through this
      // registration.
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
      cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
      cacheFilter.addCategory("android.intent.category.DEFAULT");
      this.cacheReceiver = new Podcast13531_Episode.AudioCacheServiceReceiver();
      if(this.cacheReceiver != null) {
        this.registerReceiver(this.cacheReceiver, cacheFilter);
      }
    }

    this.updateSeekBar();
    Analytics.onScreenView(this, "Podcast Episode");
  }

  /**
   * Saves the cache to Podcast13531_cache.dat, directly or through a SAVE_CACHE intent when the
   * cache is not bound. It then unbinds the bound services, drops their references and unregisters
   * the receivers. The LOADED broadcast is matched against the same file name.
   */
  protected void onStop() {
    super.onStop();
    if(this.audioCache != null) {
      this.audioCache.saveCache("Podcast13531_cache.dat");
    } else {
      Intent saveIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
      saveIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13531_cache.dat");
      this.startService(saveIntent);
    }

    // Only a completed bind is undone, and the service field is cleared so that later calls see no
    // service.
    if(this.audioServiceBound) {
      this.unbindService(this.audioConnection);
      this.audioServiceBound = false;
      this.audioServiceBinding = false;
      this.audioService = null;
    }

    if(this.cacheServiceBound) {
      this.unbindService(this.cacheConnection);
      this.cacheServiceBound = false;
      this.cacheServiceBinding = false;
      this.audioCache = null;
    }

    if(this.audioReceiver != null) {
      this.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }

    if(this.downloaderReceiver != null) {
      this.unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }

    if(this.cacheReceiver != null) {
      this.unregisterReceiver(this.cacheReceiver);
      this.cacheReceiver = null;
    }

    // Cleared so that the lazy getters look the views up again after the next start.
    this.statusText = null;
    this.seekBar = null;
    LifecycleTracker.onStop(this);
    Analytics.onStop(this);
  }

  /**
   * Handles only downloader broadcasts whose FROM_URI is the shown track's URI. Each one becomes
   * status text, a change to the download progress bar and a menu refresh.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fromUri;
        String errorMessage;
        if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                long downloadBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev520144.app490533.extra.TOTAL_BYTES", 0L);
                // With a known total, both counts go through toProgressUnits, so max and progress
                // use one scale, and the bar hides once progress reaches max. With a total of 0
                // (unknown), only the bytes received so far are shown.
                if(totalBytes > 0L) {
                    String downloadStatusText = TimeFormatter.formatByteProgress(context, downloadBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    Podcast13531_Episode.this.setStatusMessage(downloadStatusText);
                    int progress = TimeFormatter.toProgressUnits(downloadBytes);
                    int max = TimeFormatter.toProgressUnits(totalBytes);
                    if(Podcast13531_Episode.this.downloadProgress == null) {
                        Podcast13531_Episode.this.downloadProgress = (ProgressBar)Podcast13531_Episode.this.findViewById(R.id.download_progress);
                    }

                    if(Podcast13531_Episode.this.downloadProgress != null) {
                        Podcast13531_Episode.this.downloadProgress.setMax(max);
                        Podcast13531_Episode.this.downloadProgress.setProgress(progress);
                        int visibility = progress < max?0:8;
                        Podcast13531_Episode.this.downloadProgress.setVisibility(visibility);
                    }
                } else {
                    String statusMessage = TimeFormatter.formatByteCount(context, downloadBytes, context.getString(R.string.downloading_x_bytesize));
                    Podcast13531_Episode.this.setStatusMessage(statusMessage);
                }

                Podcast13531_Episode.this.updateMenuItems();
            }
        } else if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                Podcast13531_Episode.this.showStatus(CacheStatus.CANCELLED);
                if(Podcast13531_Episode.this.downloadProgress == null) {
                    Podcast13531_Episode.this.downloadProgress = (ProgressBar)Podcast13531_Episode.this.findViewById(R.id.download_progress);
                }

                if(Podcast13531_Episode.this.downloadProgress != null) {
                    Podcast13531_Episode.this.downloadProgress.setVisibility(8);
                }

                Podcast13531_Episode.this.updateMenuItems();
            }
        } else if("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                // A non-empty ERROR_MESSAGE is shown inside the error_message string; otherwise
                // the generic ERROR label is used.
                errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0) {
                    String errorText = context.getString(R.string.error_message, new Object[]{errorMessage});
                    Podcast13531_Episode.this.setStatusMessage(errorText);
                } else {
                    Podcast13531_Episode.this.showStatus(CacheStatus.ERROR);
                }

                if(Podcast13531_Episode.this.downloadProgress == null) {
                    Podcast13531_Episode.this.downloadProgress = (ProgressBar)Podcast13531_Episode.this.findViewById(R.id.download_progress);
                }

                if(Podcast13531_Episode.this.downloadProgress != null) {
                    Podcast13531_Episode.this.downloadProgress.setVisibility(8);
                }

                Podcast13531_Episode.this.updateMenuItems();
            }
        }

    }
}

  /**
   * Handles cache broadcasts for the shown track: completion with optional autoplay, deletion,
   * cancel, errors and status changes. Each one updates the status line and the menus.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast13531_Episode episode = Podcast13531_Episode.this;

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fromUri;
        // Matched by file name rather than URI: only a load of this screen's cache file refreshes
        // the menus.
        if("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
            if(fromUri != null && fromUri.equals("Podcast13531_cache.dat")) {
                Podcast13531_Episode.this.updateMenuItems();
            }
        } else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                Podcast13531_Episode.this.updateMenuItems();
            }
        } else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                if(Podcast13531_Episode.this.downloadProgress == null) {
                    Podcast13531_Episode.this.downloadProgress = (ProgressBar)Podcast13531_Episode.this.findViewById(R.id.download_progress);
                }

                if(Podcast13531_Episode.this.downloadProgress != null) {
                    Podcast13531_Episode.this.downloadProgress.setVisibility(8);
                }

                Podcast13531_Episode.this.updateMenuItems();
                // With AUTOPLAY, the entry is marked PLAYING, at the player's position when the
                // service is bound and without a position otherwise. Playback then starts at
                // trackIndex; this intent carries no SEEK_TO extra.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
                if(autoplay) {
                    Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, Podcast13531_Episode.this.getApplicationContext(), AudioService.class);
                    Podcast13531_Episode.this.showStatus(CacheStatus.PLAYING);
                    if(fromUri != null && Podcast13531_Episode.this.audioCache != null && Podcast13531_Episode.this.playlist != null) {
                        int currentPosition = -1;
                        if(Podcast13531_Episode.this.audioService != null) {
                            currentPosition = Podcast13531_Episode.this.audioService.getPosition();
                        }

                        if(currentPosition != -1) {
                            Podcast13531_Episode.this.audioCache.setStatusAt(fromUri, currentPosition, CacheStatus.PLAYING);
                        } else {
                            Podcast13531_Episode.this.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
                        }
                    }

                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", Podcast13531_Episode.this.trackIndex);
                    playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    Podcast13531_Episode.this.startPlayerService(playIntent);
                } else {
                    // Without AUTOPLAY, the same bookkeeping records DOWNLOADED instead of
                    // PLAYING.
                    Podcast13531_Episode.this.showStatus(CacheStatus.DOWNLOADED);
                    if(fromUri != null && Podcast13531_Episode.this.audioCache != null && Podcast13531_Episode.this.playlist != null) {
                        int currentPosition = -1;
                        if(Podcast13531_Episode.this.audioService != null) {
                            currentPosition = Podcast13531_Episode.this.audioService.getPosition();
                        }

                        if(currentPosition != -1) {
                            Podcast13531_Episode.this.audioCache.setStatusAt(fromUri, currentPosition, CacheStatus.DOWNLOADED);
                        } else {
                            Podcast13531_Episode.this.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                Podcast13531_Episode.this.setStatusMessage(context.getString(R.string.status_deleted));
                if(Podcast13531_Episode.this.handler != null) {
                    // The deleted text goes to the status line, and EpisodeStateSync is posted to
                    // run 4500 ms later.
                    Podcast13531_Episode.this.handler.postDelayed(new EpisodeStateSync(this), 4500L);
                }

                Toast.makeText(Podcast13531_Episode.this, context.getString(R.string.downloaded_file_deleted), 1).show();
            }
        } else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                Podcast13531_Episode.this.showStatus(CacheStatus.CANCELLED);
                Podcast13531_Episode.this.updateMenuItems();
            }
        } else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0) {
                    String errorText = context.getString(R.string.error_message, new Object[]{errorMessage});
                    Podcast13531_Episode.this.setStatusMessage(errorText);
                } else {
                    Podcast13531_Episode.this.showStatus(CacheStatus.ERROR);
                }

                Podcast13531_Episode.this.updateMenuItems();
            }
        } else if("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This action carries the URI in FILE rather than FROM_URI. STATUS must be the exact
            // name of a CacheStatus constant, because valueOf throws IllegalArgumentException for
            // any other string.
            fromUri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast13531_Episode.this.getCurrentFile())) {
                String statusText = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATUS");
                if(statusText != null) {
                    CacheStatus status = CacheStatus.valueOf(statusText);
                    Podcast13531_Episode.this.showStatus(status);
                    Podcast13531_Episode.this.updateMenuItems();
                }
            }
        }

    }
}

  /**
   * Handles player broadcasts for state, position, track changes and errors.
   * NOW_PLAYING_TEXT_CHANGED is registered in the filter but no branch acts on it.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String stateText;
        if("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
            stateText = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
            AudioItem playingNow = (AudioItem)intent.getParcelableExtra("com.mivorio.dev520144.app490533.extra.CURRENT_ITEM");
            // A state change counts only if player type is 2, the playlist's current index is the
            // shown track and the broadcast item is the same as that current item. Any other state
            // change resets the bar and the buttons and stops the ticker.
            if(playerType == 2 && Podcast13531_Episode.this.playlist != null && playingNow != null && Podcast13531_Episode.this.playlist.getCurrentIndex() == Podcast13531_Episode.this.trackIndex && playingNow.isSameAs(Podcast13531_Episode.this.playlist.getCurrentItem())) {
                // STATE must name a PlaybackState constant exactly; a null or unknown name makes
                // valueOf throw.
                PlaybackState state = PlaybackState.valueOf(stateText);
                Podcast13531_Episode.this.updateControlButtons(state == PlaybackState.Playing);
                if(state == PlaybackState.Playing) {
                    Podcast13531_Episode.this.updateSeekBar();
                    Podcast13531_Episode.this.stopTicker();
                    Podcast13531_Episode.this.showStatus(Podcast13531_Episode.this.resolveStatus(Podcast13531_Episode.this.getCurrentFile(), CacheStatus.PLAYING));
                } else if(state == PlaybackState.Paused) {
                    Podcast13531_Episode.this.startTicker();
                    Podcast13531_Episode.this.showStatus(CacheStatus.PAUSED);
                } else if(state == PlaybackState.Stopped) {
                    Podcast13531_Episode.this.resetSeekBar();
                    Podcast13531_Episode.this.stopTicker();
                    Podcast13531_Episode.this.showStatus(Podcast13531_Episode.this.resolveStatus(Podcast13531_Episode.this.getCurrentFile(), CacheStatus.STOPPED));
                } else if(state == PlaybackState.Preparing) {
                    Podcast13531_Episode.this.stopTicker();
                    if(Podcast13531_Episode.this.playlist != null) {
                        AudioItem item = Podcast13531_Episode.this.playlist.getItem(Podcast13531_Episode.this.trackIndex);
                        if(item != null && item.isRemote() && (Podcast13531_Episode.this.audioCache == null || !Podcast13531_Episode.this.audioCache.isCached(item.getUri()))) {
                            Podcast13531_Episode.this.setStatusMessage(Podcast13531_Episode.this.getString(R.string.buffering));
                        }
                    }
                }

                // Goto visibility is refreshed only when the state switches to Playing.
                if(PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
                    Podcast13531_Episode.this.updateGotoMenu();
                }
            } else {
                Podcast13531_Episode.this.resetSeekBar();
                Podcast13531_Episode.this.updateControlButtons(false);
                Podcast13531_Episode.this.stopTicker();
            }
        } else if("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates for the shown file move the bar and the time label and are stored
            // in the cache. updateProgressFromCache can then restore the position on a later
            // visit.
            stateText = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILE");
            if(Podcast13531_Episode.this.isCurrentFile(stateText)) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                if(Podcast13531_Episode.this.getSeekBar() != null) {
                    Podcast13531_Episode.this.seekBar.setProgress(seekPosition);
                    String text = TimeFormatter.formatMillis(seekPosition);
                    Podcast13531_Episode.this.setCurrentTime(text);
                }

                if(Podcast13531_Episode.this.audioCache != null) {
                    Podcast13531_Episode.this.audioCache.setProgress(stateText, seekPosition);
                }
            }
        } else if(!"com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                // An index equal to trackIndex is skipped, so the same track is not redrawn. A
                // missing extra gives -1, which reaches showTrack unless trackIndex is also -1.
                int newTrack = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", -1);
                if(newTrack != Podcast13531_Episode.this.trackIndex) {
                    Podcast13531_Episode.this.showTrack(newTrack);
                }
            } else if("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action) && Podcast13531_Episode.this.audioService != null) {
                Podcast13531_Episode.this.showStatus(CacheStatus.ERROR);
            }
        }

    }
}
}
