/*
 * Activity that shows one podcast episode from the current playlist and drives its playback and
 * download. onStart loads the playlist, draws the track through playTrack, binds the audio and
 * cache services and registers three broadcast receivers; onStop saves the cache file, unbinds the
 * services and unregisters the receivers. Context menu, options menu and button actions go through
 * startPlayback, pausePlayback and the cache's download, cancel and delete calls. When the cache
 * is not bound, they send start intents to AudioCacheService instead. This class assigns
 * audioService and audioCache only to null, in onStop, so every use here has to allow for them
 * being null.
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
 * Shows a single podcast episode with its playback and download controls.
 */
public class Podcast13513_Episode extends SherlockActivity {
    /**
     * Gates the download entries in onCreateContextMenu and the download options in
     * onPrepareOptionsMenu. It is private and never reassigned in this class.
     */
    private static boolean downloadEnabled = true;
    private static ThemeHelper themeResolver = new ThemeHelper();
    /**
     * Bound cache service, cleared in onStop. While it is null, download and delete requests go to
     * AudioCacheService as start intents, and cancel requests are dropped.
     */
    AudioCacheService audioCache;
    private Podcast13513_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean cacheBound;
    /**
     * Playlist the episode belongs to, taken from Podcast13513_PlaylistManager in onStart and
     * onNewIntent. currentTrack indexes into it, and getCurrentFile derives the cache key from it.
     */
    Playlist playlist;
    /**
     * Options menu items found in onCreateOptionsMenu. They stay null until the menu is built,
     * which is why updateGotoItem, updateActionItems and onPrepareOptionsMenu test them first.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily by setDownloadProgress and hideDownloadProgress.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * serviceBinding marks a bind request already sent, so onStart and startAndBindService do not
     * bind twice. onStop clears both flags together with audioService.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;
    private Podcast13513_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast13513_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Cache counterpart of serviceBound and serviceBinding. It guards the cache bind in onStart
     * and is cleared in onStop.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Stays -1 until onCreate looks up the activity index. A negative index makes the action bar
     * show app_name, and the index is also part of the analytics category in playTrack.
     */
    int themeIndex = -1;

    /**
     * Represents the current track, may not be the same as the audio service's current track
     */
    int currentTrack = -1;

    /**
     * While false, onCreateOptionsMenu removes the share item instead of building the share
     * intent. It is not set to true in this class.
     */
    private boolean shareEnabled = false;
    /**
     * Reloaded from PodcastPreferences in every onStart. Only context action 15 uses it; action 14
     * passes STREAM explicitly.
     */
    PlayMode playbackMode = PlayMode.STREAM;
    /**
     * Created with the constructing thread's looper, which for an activity is the main thread.
     * Runnables posted to it, such as the post-delete refresh, therefore run there.
     */
    final Handler handler = new Handler();
    /**
     * setPlayPauseVisible swaps which of these two listeners handles taps on the buttons
     * container.
     */
    private PlayClickListener6 playClickListener = new PlayClickListener6(this, (byte) 0);
    private ControlClickListener pauseClickListener = new ControlClickListener(this, (byte) 0);
    /**
     * The same connection objects must be handed to unbindService in onStop that were given to
     * bindService.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection2(this);
    /**
     * Started when the service is Paused and stopped by the other playback states through
     * startProgressSpinner and stopProgressSpinner.
     */
    private ProgressTicker progressSpinner = new ProgressTicker(new VisibilityToggleRunnable(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing this track.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);

    /**
     * Finds the seek bar on first use and keeps it. onStop clears the field, so the next call
     * looks it up again. Callers test the result and then use the field directly, which is null
     * when the layout has no seekbar view.
     */
    SeekBar getSeekBar() {
      if (seekBar == null) {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      return seekBar;
    }

    /**
     * Returns the cached status of the file, or the given status if the cache has none.
     */
    CacheStatus resolveState(String file, CacheStatus fallback) {
      CacheStatus status;
      if (audioCache != null) {
        status = audioCache.getStatus(file);
      } else {
        status = CacheStatus.NONE;
      }
      // Example: a file the cache marks DOWNLOADED keeps that status when PLAYING is passed as
      // fallback, while an unknown file or an unbound cache yields PLAYING.
      return status == CacheStatus.NONE ? fallback : status;
    }

    /**
     * Makes index the shown track and redraws the page from its AudioItem: title, x of y text,
     * relative date, description, duration, stored progress and cache status. Without a playlist
     * or an item at index it does nothing and leaves currentTrack unchanged. With a bound audio
     * service it also matches the buttons, spinner and status text to the service state. This
     * follows the same cases as updatePlaybackState, except that the buttons follow isPlaying.
     */
    void playTrack(int index) {
      Playlist p = playlist;
      AudioItem item;
      if (p != null) {
        item = p.getItem(index);
        if (item != null) {
          // Set before any view is filled, because getCurrentFile, the menu updates and the
          // service checks below read it.
          currentTrack = index;
          String title = item.getTitle(), description = item.getDescription(), date;
          // Format the date so it can fit in the UI
          if (item.getDate() != null && item.getDate().length() > 0) {
            Date dateObj = DateParser.parse(item.getDate());
            Date now = new Date();
            if (dateObj != null) {
              // Gives an abbreviated relative text, with minutes as the smallest unit. A date
              // string DateParser cannot read is shown as is, and an empty one hides the date
              // view.
              date = DateUtils.getRelativeTimeSpanString(dateObj.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
              .toString();
            } else {
              date = item.getDate();
            }
          } else {
            date = "";
          }
          TextView t;
          t = (TextView)findViewById(R.id.title_text);
          if (t != null) {
            t.setText(title);
          }
          String trackStr;
          t = (TextView)findViewById(R.id.track_text);
          if (currentTrack != -1 && p != null) {
            // currentTrack is zero-based, so index 0 in a five-item playlist shows as 1 of 5.
            trackStr = getString(R.string.x_of_y, currentTrack + 1, p.size());
            if (t != null) {
              t.setText(trackStr);
              t.setVisibility(View.VISIBLE);
            }
          } else if (t != null) {
            t.setVisibility(View.GONE);
          }
          t = (TextView)findViewById(R.id.date_text);
          if (date == null || date.length() == 0) {
            if (t != null) {
              t.setVisibility(View.GONE);
            }
          } else {
            if (t != null) {
              t.setText(date);
              t.setVisibility(View.VISIBLE);
            }
          }
          t = (TextView)findViewById(R.id.description_text);
          if (t != null) {
            if (description != null) {
              t.setText(description);
            } else {
              t.setText(getString(R.string.no_description));
            }
          }
          // artist is the empty string here, so the else branch runs and the artist heading,
          // separator and text are hidden.
          String artist = "";
          TextView title2 = (TextView) findViewById(R.id.artist_heading);
          View sep = findViewById(R.id.artist_line);
          TextView artistView = (TextView) findViewById(R.id.artist_text);
          if (artist.length() > 0) {
            if (title2 != null) {
              title2.setVisibility(View.VISIBLE);
            }
            if (sep != null) {
              sep.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
              artistView.setText(artist);
              artistView.setVisibility(View.VISIBLE);
            }
          } else {
            if (title2 != null) {
              title2.setVisibility(View.GONE);
            }
            if (sep != null) {
              sep.setVisibility(View.GONE);
            }
            if (artistView != null) {
              artistView.setVisibility(View.GONE);
            }
          }
          CacheStatus status = CacheStatus.NONE;
          // Shows the cache status first. The service state checks below may overwrite this text.
          refreshState(item.getUri());
          if (item.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            if (getSeekBar() != null) {
              // The item duration is in seconds while the seek bar counts milliseconds, so a 90 s
              // item sets max to 90000.
              seekBar.setMax(item.getDuration() * 1000);
            }
          }
          // Runs after max is set, because the bar clamps progress to its max and a stored
          // position beyond the old max would be cut off.
          restoreProgress(item.getUri());
          updateGotoItem();
          updateActionItems();
          if (audioService != null) {
            setPlayPauseVisible(audioService.isPlaying());
            PlaybackState playbackState = audioService.getState();
            if (playbackState == PlaybackState.Playing) {
              updateSeekBar();
              stopProgressSpinner();
              // resolveState keeps a cache status such as DOWNLOADED in place of the plain PLAYING
              // label.
              status = resolveState(getCurrentFile(), CacheStatus.PLAYING);
              showState(status);
            } else if (playbackState == PlaybackState.Paused) {
              startProgressSpinner();
              status = CacheStatus.PAUSED;
              showState(status);
            } else if (playbackState == PlaybackState.Stopped) {
              resetProgress();
              stopProgressSpinner();
              status = resolveState(getCurrentFile(), CacheStatus.STOPPED);
              showState(status);
            } else if (playbackState == PlaybackState.Preparing) {
              stopProgressSpinner();
              if (playlist != null) {
                AudioItem newItem = playlist.getItem(currentTrack);
                if (newItem != null) {
                  // The buffering text is only shown for a remote item that the cache does not
                  // already hold.
                  if (newItem.isRemote() && (audioCache == null || !audioCache.isCached(newItem.getUri()))) {
                    setStatusText(getString(R.string.buffering));
                  }
                }
              }
            }
          }
          // The analytics category includes the action bar title for this activity's theme index.
          Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeIndex) + ")", "Show Track",
            title);
        }
      }
    }

    /**
     * startService keeps the service running on its own after the activity unbinds. The bind with
     * the same intent then happens only once; when a binding already exists, the seek bar is
     * synced right away instead. serviceBinding is set before bindService so that onStart does not
     * issue a second bind.
     */
    void startAndBindService(Intent i) {
      startService(i);
      if (!serviceBound) {
        serviceBinding = true;
        bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }

    /**
     * Adds a menu item only if it does not already exist.
     * @param menu the menu to add to
     * @param menuItemId the menu item id
     * @param menuItemTitleResId the menu item title string resource id
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int menuItemTitleResId) {
      // Keeps each id from 11 to 19 at most once in the context menu.
      if (menu.findItem(menuItemId) == null) {
        menu.add(Menu.NONE, menuItemId, Menu.NONE, menuItemTitleResId);
      }
    }

    /**
     * The bar is shown while progress is below max and hidden once they meet. For example, 50 of
     * 100 shows the bar and 100 of 100 hides it; 0 of 0 also hides it.
     */
    void setDownloadProgress(int progress, int max) {
      if (downloadProgress == null) {
        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
      }
      if (downloadProgress != null) {
        downloadProgress.setMax(max);
        downloadProgress.setProgress(progress);
        downloadProgress.setVisibility(progress < max?View.VISIBLE:View.GONE);
      }
    }

    /**
     * Maps a service playback state onto the play/pause buttons, the spinner and the status text.
     * Playing syncs the seek bar and shows the resolved status. Paused starts the spinner, and
     * Stopped zeroes the position. Preparing shows buffering only for a remote item not yet in the
     * cache. Any other state changes only the buttons.
     */
    void updatePlaybackState(PlaybackState playbackState) {
      setPlayPauseVisible(playbackState == PlaybackState.Playing);
      if (playbackState == PlaybackState.Playing) {
        updateSeekBar();
        stopProgressSpinner();
        CacheStatus status = resolveState(getCurrentFile(), CacheStatus.PLAYING);
        showState(status);
      } else if (playbackState == PlaybackState.Paused) {
        startProgressSpinner();
        CacheStatus status = CacheStatus.PAUSED;
        showState(status);
      } else if (playbackState == PlaybackState.Stopped) {
        resetProgress();
        stopProgressSpinner();
        CacheStatus status = resolveState(getCurrentFile(), CacheStatus.STOPPED);
        showState(status);
      } else if (playbackState == PlaybackState.Preparing) {
        stopProgressSpinner();
        if (playlist != null) {
          AudioItem newItem = playlist.getItem(currentTrack);
          if (newItem != null) {
            if (newItem.isRemote() && (audioCache == null || !audioCache.isCached(newItem.getUri()))) {
              setStatusText(getString(R.string.buffering));
            }
          }
        }
      }
    }

    /**
     * Stores the status of the file in the cache, together with the playback position if one is known.
     */
    void setCacheStatus(String file, CacheStatus status) {
      if (file != null && audioCache != null && playlist != null) {
        // -1 stands for no position. With no service bound, the status is stored alone; any
        // position the service returns other than -1, including 0, is stored with the status.
        int playbackPos = -1;
        if (audioService != null) {
          playbackPos = audioService.getPosition();
        }
        if (playbackPos != -1) {
          audioCache.setStatusAt(file, playbackPos, status);
        } else {
          audioCache.setStatus(file, status);
        }
      }
    }

    /**
     * STOPPED and READY clear the status text, and every other state shows its getLabel text.
     * state must not be null.
     */
    void showState(CacheStatus state) {
      if (statusText == null) {
        statusText = (TextView)findViewById(R.id.status_text);
      }
      if (statusText != null) {
        String text = null;
        if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
          text = "";
        } else {
          text = state.getLabel(this);
        }
        statusText.setText(text);
      }
    }

    /**
     * Starts the current track in the way its source and cache state call for. Local files and
     * live streams go straight to the audio service. A cached remote item plays from the cache,
     * and in STREAM mode an uncached one streams. Otherwise, if isDownloadable allows it, the item
     * is downloaded with the same call the download-and-play action uses. Nothing happens without
     * a playlist or with an invalid currentTrack.
     */
    void startPlayback(PlayMode playbackMode) {
      if (playlist != null && playlist.isValidIndex(currentTrack)) {
        // The bound service receives this playlist and is activated before any play intent is
        // sent.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          audioService.setActive(true);
        }
        AudioItem playItem = playlist.getItem(currentTrack);
        if (playItem != null) {
          // Local files and live streams skip the cache; only remote items reach the cache
          // branches below.
          if (!playItem.isLocalFile() && !playItem.isLiveStream()) {
            if (!playItem.isLiveStream() && playItem.isRemote()) {
              // Play, stream or download through the cache
              if (audioCache != null) {
                if (audioCache.isCached(playItem.getUri())) {
                  // Play from cache
                  Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                  i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                  i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                  // Each play intent carries the track index, player type 2 and the seek bar
                  // position as the start point. The same position is also stored as the file's
                  // cache progress.
                  int seekTo = getSeekPosition();
                  i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                  audioCache.setProgress(playItem.getUri(), seekTo);
                  // The label is set before the service answers. STREAMING is shown if the service
                  // is already streaming this same file, and PLAYING otherwise.
                  if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) 
                    && audioService.isStreaming()) {
                    showState(CacheStatus.STREAMING);
                  } else {
                    showState(CacheStatus.PLAYING);
                  }
                  startAndBindService(i);
                } else if (playbackMode == PlayMode.STREAM) {
                  // Stream
                  Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                  i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
                  i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                  int seekTo = getSeekPosition();
                  i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
                  audioCache.setProgress(playItem.getUri(), seekTo);
                  if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) 
                    && audioService.isPlayingLocalFile()) {
                    showState(CacheStatus.PLAYING);
                  } else {
                    showState(CacheStatus.STREAMING);
                  }
                  startAndBindService(i);
                } else if (isDownloadable(playItem.getUri())) {
                  // Download to the cache first
                  final String file = playItem.getUri();
                  if (file != null && file.length() > 0) {
                    if (StorageUtils.isExternalStorageAvailable()) {
                      audioCache.setProgress(playItem.getUri(), getSeekPosition());
                      // A false result is shown to the user as a toast, and no retry is made.
                      if (!audioCache.download(file, false, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                      }
                    } else {
                      Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                  }
                }
              } else {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
              }
            }
          } else {
            // Play directly through the audio service
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
              getApplicationContext(), AudioService.class);
            i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
            i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekPosition();
            i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
            if (audioCache != null) {
              audioCache.setProgress(playItem.getUri(), seekTo);
            }
            showState(CacheStatus.PLAYING);
            startAndBindService(i);
          }
        }
      }
    }

    /**
     * isPause true means playing: the pause button shows, and taps on the buttons container go to
     * the pause listener. false shows play and sends taps to the play listener. The views are
     * looked up once and kept.
     */
    void setPlayPauseVisible(boolean isPause) {
      if (playButton == null) {
        playButton = (ImageButton)findViewById(R.id.play);
      }
      if (pauseButton == null) {
        pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (buttonsView == null) {
        buttonsView = findViewById(R.id.buttons);
      }
      if (buttonsView != null) {
        buttonsView.setOnClickListener(isPause?pauseClickListener:playClickListener);
      }
      if (playButton != null) {
        playButton.setVisibility((isPause?View.GONE:View.VISIBLE));
      }
      if (pauseButton != null) {
        pauseButton.setVisibility((isPause?View.VISIBLE:View.GONE));
      }
    }

    /**
     * Returns true if the file is not yet queued, downloading, downloaded or playing.
     * @param file the file to check
     */
    private boolean isDownloadable(String file) {
      boolean ret = false;
      // With no cache bound the result is false, so the download entries stay hidden.
      if (audioCache != null) {
        CacheStatus status = audioCache.getStatus(file);
        if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED 
          && status != CacheStatus.PLAYING) {
          ret = true;
        }
      }
      return ret;
    }

    /**
     * True when the bound service holds the same playlist as this page, whatever its track or play
     * state. isCurrentTrackActive adds the track index check.
     */
    private boolean isCurrentTrackPlaying() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Decides whether cancel download is offered. It returns false when no cache is bound.
     */
    private boolean isQueuedOrDownloading(String file) {
      boolean ret = false;
      if (audioCache != null) {
        CacheStatus c = audioCache.getStatus(file);
        if (c == CacheStatus.QUEUED || c == CacheStatus.DOWNLOADING) {
          ret = true;
        }
      }
      return ret;
    }

    void hideDownloadProgress() {
      if (downloadProgress == null) {
        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
      }
      if (downloadProgress != null) {
        downloadProgress.setVisibility(View.GONE);
      }
    }

    /**
     * Pause, stop and the rewind seek-bar reset require this stricter check, so that they only act
     * when the service is on the shown track.
     */
    private boolean isCurrentTrackActive() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
        && audioService.getTrackIndex() == currentTrack;
    }

    /**
     * Null and empty paths never match. This keeps the empty string that getCurrentFile returns
     * with no current item from counting as a match.
     */
    boolean isCurrentFile(String path) {
      return path != null && path.length() > 0 && path.equals(getCurrentFile());
    }

    /**
     * Records PAUSED in the cache before sending the PAUSE intent. Both happen only when the
     * service is on the shown track, so pausing from another episode's page does nothing.
     */
    void pausePlayback() {
      if (audioService != null && playlist != null && isCurrentTrackActive()) {
        if (audioCache != null) {
          audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
        }
        Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(),
          AudioService.class);
        startService(i);
      }
    }

    void setStatusText(String text) {
      if (statusText == null) {
        statusText = (TextView)findViewById(R.id.status_text);
      }
      if (statusText != null) {
        statusText.setText(text);
      }
    }

    /**
     * Returns the seek bar progress in milliseconds, because max is set from a duration in ms.
     * Returns 0 when there is no seek bar. Play intents use the value as SEEK_TO.
     */
    private int getSeekPosition() {
      int seekTo = 0;
      if (getSeekBar() != null) {
        seekTo = seekBar.getProgress();
      }
      return seekTo;
    }

    /**
     * Does nothing while the cache is unbound, so the status text keeps its previous value.
     */
    void refreshState(final String file) {
      if (audioCache != null) {
        showState(audioCache.getStatus(file));
      }
    }

    /**
     * The current item's URI is the key for cache status, stored progress and every broadcast
     * match in the receivers.
     */
    String getCurrentFile() {
      // Empty when there is no playlist or no item at currentTrack.
      AudioItem item = (playlist != null?playlist.getItem(currentTrack):null);
      return (item != null?item.getUri():"");
    }

    void restoreProgress(String file) {
      if (audioCache != null) {
        // Only a positive stored position is applied; 0 leaves the seek bar as it was.
        int pos = audioCache.getProgress(file);
        if (pos > 0 && getSeekBar() != null) {
          seekBar.setProgress(pos);
          setCurrentTime(TimeFormatter.formatMillis(pos));
        }
      }
    }

    /**
     * The item is visible only when the service is bound, holds this playlist, and the playlist's
     * current index differs from the shown track. For example, current index 2 with page track 4
     * shows it, and page track 2 hides it. The menu is invalidated only when the visibility
     * actually changes.
     */
    void updateGotoItem() {
      if (gotoTrackItem != null) {
        boolean isVisible = gotoTrackItem.isVisible();
        boolean gotoEnabled = audioService != null && !(playlist != null 
          && playlist.getCurrentIndex() == currentTrack) && currentTrack != -1 && isCurrentTrackPlaying();
        if (isVisible != gotoEnabled) {
          gotoTrackItem.setVisible(gotoEnabled);
          invalidateOptionsMenu();
        }
      }
    }

    private void setTotalTime(String time) {
      if (totalTimeText == null) {
        totalTimeText = (TextView)findViewById(R.id.time_total);
      }
      if (totalTimeText != null) {
        totalTimeText.setText(time);
      }
    }

    /**
     * Matches the download, cancel and delete items to the cache state of the current file, and
     * hides all three when the cache service or playlist is missing. isChanged collects every
     * change so that the menu is invalidated at most once, and not at all when nothing changed.
     */
    void updateActionItems() {
      // Possible for the audio cache service to not be available if the UI is out of sync. In this case simply 
      // disable all download actions.
      boolean isChanged = false;
      if (audioCache != null && playlist != null) {
        String currentFile = getCurrentFile();
        AudioItem currentItem = playlist.getItem(currentTrack);
        // Remote and not yet cached. Local or cached items never offer download or cancel.
        boolean isDownloadable = (currentItem != null && currentItem.isRemote() 
          && !audioCache.isCached(currentFile));
        if (downloadItem != null) {
          boolean isVisible = downloadItem.isVisible();
          boolean visibleChanged = isDownloadable && isDownloadable(currentFile);
          if (isVisible != visibleChanged) {
            downloadItem.setVisible(visibleChanged);
            isChanged = true;
          }
        }
        if (cancelDownloadItem != null) {
          boolean isVisible = cancelDownloadItem.isVisible();
          boolean visibleChanged = isDownloadable 
            && (audioCache != null && audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING);
          if (isVisible != visibleChanged) {
            cancelDownloadItem.setVisible(visibleChanged);
            isChanged = true;
          }
        }
        if (deleteItem != null) {
          boolean isVisible = deleteItem.isVisible();
          // Delete is offered for a remote item only while its file is in the cache.
          boolean visibleChanged = currentItem != null && currentItem.isRemote() 
            && audioCache.isCached(getCurrentFile());
          if (isVisible != visibleChanged) {
            deleteItem.setVisible(visibleChanged);
            isChanged = true;
          }
        }
      } else {
        if (downloadItem != null) {
          if (downloadItem.isVisible()) {
            downloadItem.setVisible(false);
            isChanged = true;
          }
        }
        if (cancelDownloadItem != null) {
          if (cancelDownloadItem.isVisible()) {
            cancelDownloadItem.setVisible(false);
            isChanged = true;
          }
        }
        if (deleteItem != null) {
          if (deleteItem.isVisible()) {
            deleteItem.setVisible(false);
            isChanged = true;
          }
        }
      }
      if (isChanged) {
        invalidateOptionsMenu();
      }
    }

    void setCurrentTime(String time) {
      if (currentTimeText == null) {
        currentTimeText = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeText != null) {
        currentTimeText.setText(time);
      }
    }

    /**
     * Zeroes the seek bar and the time text. The stored cache progress is left untouched.
     */
    void resetProgress() {
      if (seekBar == null) {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
        seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
    }

    /**
     * When the service is prepared and on this playlist and track, the seek bar takes the service
     * duration and position, and progressUpdater is posted one second later while playing.
     * Otherwise the bar shows the progress stored in the cache for the current item. The seek
     * listener and the play/pause buttons are set in both cases. Nothing happens while no service
     * is bound.
     */
    void updateSeekBar() {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null && audioService != null) {
        boolean isInSync = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) 
            && audioService.getTrackIndex() == currentTrack;
        if (audioService.isPrepared() && isInSync) {
          seekBar.setMax(audioService.getDuration());
          int currentPosition = audioService.getPosition();
          // A position of 0 or less resets the bar to 0 and shows 0:00.
          if (currentPosition > 0) {
            seekBar.setProgress(currentPosition);
            setCurrentTime(TimeFormatter.formatMillis(currentPosition));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = audioService.getDuration();
          if (duration > 0) {
            setTotalTime(TimeFormatter.formatMillis(duration));
          } else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          AudioItem currentItem;
          if (playlist != null) {
            currentItem = playlist.getItem(currentTrack);
          } else {
            currentItem = null;
          }
          // Show the progress stored in the cache for the current track
          if (audioCache != null && currentItem != null) {
            int progress = audioCache.getProgress(currentItem.getUri());
            if (progress > 0) {
              seekBar.setProgress(progress);
              setCurrentTime(TimeFormatter.formatMillis(progress));
            } else {
              seekBar.setProgress(0);
              setCurrentTime("0:00");
            }
          } else {
            seekBar.setProgress(0);
          }
        }
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
        // Pause is shown only when the service is playing this very track.
        setPlayPauseVisible(audioService.isPlaying() && isInSync);
      }
    }

    void startProgressSpinner() {
      if (progressSpinner != null) {
        progressSpinner.start();
      }
    }

    /**
     * Also makes the current time text visible again. Nothing is done until currentTimeText has
     * been looked up.
     */
    void stopProgressSpinner() {
      if (progressSpinner != null && currentTimeText != null) {
        progressSpinner.stop();
        currentTimeText.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onBackPressed() {
      LifecycleTracker.onBackPressed(this);
      finish();
    }

    /**
     * Handles the context ids 11 to 19 added by onCreateContextMenu. Download (11 and 12) and
     * delete (19) use the bound cache, or else start intents carrying the file and an autoplay
     * flag. 14 streams, 15 plays by the preferred mode, 16 pauses, 17 stops and 18 rewinds. Other
     * ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean retValue = true;
      switch (item.getItemId()) {
        case 11:
          if (audioCache != null) {
            // Download and play: the third argument is true here. The fallback intent matches it
            // with AUTOPLAY true, which the cache receiver acts on after the download.
            audioCache.download(getCurrentFile(), false, true);
          } else {
            Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
              getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
            downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
            startService(downloadIntent);
          }
          Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13513");
          break;
        case 12:
          if (audioCache != null) {
            audioCache.download(getCurrentFile(), false, false);
          } else {
            Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
              getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
            downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
            startService(downloadIntent);
          }
          break;
        // Cancel needs a bound cache; without one the request is dropped.
        case 13:
          if (audioCache != null) {
            audioCache.cancelDownload(getCurrentFile());
          }
          break;
        case 14:
          startPlayback(PlayMode.STREAM);
          Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13513");
          break;
        case 15:
          startPlayback(playbackMode);
          Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13513");
          break;
        case 16:
          if (isCurrentTrackActive()) {
            pausePlayback();
          }
          break;
        case 17:
          if (isCurrentTrackPlaying()) {
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(),
              AudioService.class);
            startService(i);
          }
          break;
        case 18:
          // Rewind
          if (isCurrentTrackPlaying()) {
            // Rewind seeks the service to 0 and clears the stored progress of the playlist's
            // current item, which may differ from the shown track. The seek bar is zeroed only
            // when the service is on the shown track.
            audioService.seekTo(0);
            if (audioCache != null && playlist != null) {
              AudioItem currentItem = playlist.getCurrentItem();
              if (currentItem != null) {
                audioCache.setProgress(currentItem.getUri(), 0);
              }
            }
            if (getSeekBar() != null && isCurrentTrackActive()) {
              seekBar.setProgress(0);
              setCurrentTime("0:00");
            }
          }
          break;
        case 19:
          if (audioCache != null) {
            audioCache.deleteItem(getCurrentFile());
          } else {
            Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
              getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
            startService(deleteIntent);
          }
          break;
        default:
          retValue = super.onContextItemSelected(item);
      }
      return retValue;
    }

    /**
     * Sets up the layout, the status colour, the play and pause buttons with their context menus,
     * the action bar title and the background image. It also restores the saved track index.
     * Drawing the track is left to onStart, which loads the playlist first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.podcast_episode_podcast13513);
      Analytics.init(this);
      TextView status = (TextView)findViewById(R.id.status_text);
      if (status != null) {
        // Default status text color, change from white
        try {
          status.setTextColor(ColorParser.parseColor("#bebebe"));
        } catch (IllegalArgumentException e) {
          // Ignore, default color will stand
        }
      }
      // Set up the play and pause buttons
      if (playButton == null) {
        playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
        playButton.setOnClickListener(playClickListener);
        // Long-pressing play, pause or the buttons area opens the menu built in
        // onCreateContextMenu.
        registerForContextMenu(playButton);
      }
      if (pauseButton == null) {
        pauseButton = (ImageButton)findViewById(R.id.pause);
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
      if (themeIndex == -1) {
        themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13513");
      }
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        ActionBarHelper.setupActionBar(actionBar, true, themeResolver.resolve(this, "classic"));
        if (themeIndex >= 0) {
          ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeIndex));
        } else {
          ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
        }
      }
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13513_background_image);
      }
      if (savedInstanceState != null) {
        // Written by onSaveInstanceState. It may be -1 when no track was shown.
        currentTrack = savedInstanceState.getInt("Track");
        if (playlist != null && currentTrack != -1) {
          playTrack(currentTrack);
        }
      }
      if (playlist != null && currentTrack == -1) {
        Intent i = getIntent();
        if (i != null) {
          int track = i.getIntExtra("TRACK_INDEX", -1);
          playlist = Podcast13513_PlaylistManager.getCurrentPlaylist();
          playTrack(track);
        }
      }
      LifecycleTracker.onCreate(this);
      // The volume keys then adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the context menu from the current item and the service state. A remote, uncached item
     * gets download, cancel, stream, pause and stop entries, each under its own test. Any other
     * item gets play, pause and stop according to the service. Rewind needs a positive seek
     * position and delete a cached file. Nothing is added while the cache or playlist is missing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (menu != null) {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Determine which menu items should be shown based on the download state and service state
        if (audioCache != null && playlist != null) {
          AudioItem item = playlist.getItem(currentTrack);
          if (item != null && item.isRemote() && !audioCache.isCached(getCurrentFile())) {
            if (downloadEnabled && isDownloadable(getCurrentFile())) {
              addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
              addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentFile())) {
              addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }
            String file = getCurrentFile();
            CacheStatus status;
            boolean isCacheable = false;
            // status is assigned inside the condition. Stream is offered only when the file is not
            // already streaming, downloading, downloaded, playing or paused.
            if (audioCache != null && ((status = audioCache.getStatus(file)) != CacheStatus.STREAMING) 
              && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED 
              && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
              isCacheable = true;
            }
            if (isCacheable) {
              addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            if (isCurrentTrackActive() && audioService.isPlaying()) {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
          } else if (audioService != null) {
            if (!(isCurrentTrackActive() && audioService.isPlaying())) {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if (isCurrentTrackActive() && audioService.isPlaying()) {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
          } else {
            // With no service bound, isCurrentTrackActive is false, so play is added and isPlaying
            // is never called.
            if (!(isCurrentTrackActive() && audioService.isPlaying())) {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
          }
          if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
          }
          if (audioCache.isCached(getCurrentFile())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
          }
        }
      }
    }

    /**
     * Dialog id 0 is built by DialogFactory; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
      Dialog retValue = null;
      switch (id) {
        case 0:
          retValue = DialogFactory.createDialog(this);
          break;
        default:
          retValue = super.onCreateDialog(id);
      }
      return retValue;
    }

    /**
     * Inflates the options menu, keeps the goto, download, cancel and delete items for later
     * visibility updates, and sets up or removes the share item. The share text is the track title
     * with artist, album value and date in parentheses, followed by the item URI. For example,
     * title T, artist A, no album and date D give T (A, D) uri.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      gotoTrackItem = menu.findItem(R.id.goto_current_track);
      // Download related menu items
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      MenuItem shareItem = null;
      if (shareEnabled) {
        shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
          // Set up the Share provider
          ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
          if (shareProvider != null) {
            shareProvider.a("share_history.xml");
            String shareText = "", title = getTitle().toString();
            if (playlist != null) {
              AudioItem item = playlist.getItem(currentTrack);
              if (item != null) {
                String trackTitle = item.getTitle();
                String artist = item.getArtist();
                String url = item.getAlbum();
                String dateText = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasUrl = url != null && url.length() > 0;
                boolean hasDates = dateText != null && dateText.length() > 0;
                if (hasArtist || hasUrl || hasDates) {
                  trackTitle += " (";
                  if (hasArtist) {
                    trackTitle += artist;
                    if (hasUrl) {
                      trackTitle += ", " + url;
                    }
                    if (hasDates) {
                      Date formattedDate = DateParser.parse(dateText);
                      if (formattedDate != null) {
                        trackTitle += ", " + DateUtils.formatDateTime(this, formattedDate.getTime(), 
                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                      }
                    }
                  } else if (hasUrl) {
                    trackTitle += url;
                    if (hasDates) {
                      Date formattedDate = DateParser.parse(dateText);
                      if (formattedDate != null) {
                        trackTitle += ", " + DateUtils.formatDateTime(this, formattedDate.getTime(), 
                          DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                      }
                    }
                  } else if (hasDates) {
                    Date formattedDate = DateParser.parse(dateText);
                    if (formattedDate != null) {
                      trackTitle += DateUtils.formatDateTime(this, formattedDate.getTime(), 
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                  trackTitle += ")";
                }
                // A space separates the decorated title from the item URI.
                title = trackTitle;
                title += " ";
                title += item.getUri();
                shareText = title;
              }
            } else {
              // Without a playlist, the share text is just the activity title.
              shareText = title;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
            shareProvider.a(shareIntent);
          }
        }
      } else {
        // Removed outright when sharing is off, so onPrepareOptionsMenu never sees it.
        menu.removeItem(R.id.share);
      }
      ActionBarHelper.addMenuItems(inflater, menu);
      return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops both background drawables so the image view no longer holds them after the activity
     * ends.
     */
    @Override
    protected void onDestroy() {
      LifecycleTracker.onDestroy(this);
      super.onDestroy();
      if (backgroundImage != null) {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
      }
    }

    /**
     * Reuses this activity for another episode. The intent replaces getIntent for later onStart
     * calls, a non-null manager playlist replaces the current one, and a TRACK_INDEX other than -1
     * is drawn at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
      if (intent != null) {
        setIntent(intent);
        Playlist playlist = Podcast13513_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          this.playlist = playlist;
        }
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        if (track != -1) {
          playTrack(track);
        }
      }
    }

    /**
     * Options menu actions. They mirror the context actions, except that download here passes
     * false and AUTOPLAY false, so a download from this menu never plays on completion.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      boolean retValue = true;
      // Handle item selection
      switch (item.getItemId()) {
        case R.id.stop:
          if (isCurrentTrackPlaying()) {
            Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(),
              AudioService.class);
            startService(i);
          }
          break;
        case R.id.preferences:
          Intent intent = new Intent(this, PodcastPreferences.class);
          startActivity(intent);
          break;
        case R.id.download:
          if (audioCache != null) {
            audioCache.download(getCurrentFile(), false, false);
          } else {
            Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
              getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
            downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
            startService(downloadIntent);
          }
          break;
        case R.id.cancel_download:
          if (audioCache != null) {
            audioCache.cancelDownload(getCurrentFile());
          }
          break;
        case R.id.goto_current_track:
          if (playlist != null) {
            // Jumps to the playlist's current index. -1 means there is none, which is reported
            // with a toast.
            int trackIndex = playlist.getCurrentIndex();
            if (trackIndex != -1) {
              playTrack(trackIndex);
            } else {
              Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        case R.id.rewind:
          // Rewind
          if (isCurrentTrackPlaying()) {
            audioService.seekTo(0);
            if (audioCache != null && playlist != null) {
              AudioItem currentItem = playlist.getCurrentItem();
              if (currentItem != null) {
                audioCache.setProgress(currentItem.getUri(), 0);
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
            Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
              getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
            startService(deleteIntent);
          }
          break;
        default:
          // Items ActionBarHelper does not handle fall through to the superclass.
          if (!ActionBarHelper.handleMenuItem(this, item)) {
            retValue = super.onOptionsItemSelected(item);
          }
      }
      return retValue;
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
      // The goto current track option is only shown when the audio service plays this playlist and its current 
      // track is a different one than the track shown here.
      if (gotoTrackItem != null) {
        if (playlist != null && audioService != null) {
          boolean isService = playlist.isSamePlaylist(audioService.getPlaylist());
          int pos = playlist.getCurrentIndex(); 
          // Example: with page track 3, a current index of 5 shows the item, while 3 or -1 hides
          // it.
          gotoTrackItem.setVisible(isService && !(pos == currentTrack || pos == -1));
        } else {
          gotoTrackItem.setVisible(false);
        }
      }
      // Possible for the audio cache service to not be available if the UI is out of sync. In this case 
      // disable all download actions.
      if (downloadEnabled && audioCache != null && playlist != null) {
        AudioItem item;
        String file = getCurrentFile();
        item = playlist.getItem(currentTrack);
        boolean isDownloadable = (item != null && item.isRemote() 
          && !audioCache.isCached(file));
        if (downloadItem != null) {
          downloadItem.setVisible(isDownloadable && isDownloadable(file));
        }
        if (cancelDownloadItem != null) {
          // Cancel is shown for a queued or a downloading file.
          cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(file));
        }
        if (deleteItem != null) {
          deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentFile()));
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
      return super.onRetainNonConfigurationInstance();
    }

    /**
     * The Track key is read back in onCreate when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("Track", currentTrack);
    }

    /**
     * Loads the playlist if none is held, then redraws the remembered track or else the track from
     * the starting intent. It reads the play mode, binds both services unless a bind is done or
     * pending, and registers each receiver that onStop cleared.
     */
    @Override
    protected void onStart() {
      super.onStart();
      LifecycleTracker.onStart(this);
      if (playlist == null) {
        playlist = Podcast13513_PlaylistManager.getCurrentPlaylist();
        playlist = Podcast13513_PlaylistManager.getCurrentPlaylist();
      }
      if (playlist != null) {
        if (currentTrack != -1) {
          playTrack(currentTrack);
        } else {
          // View is being started from an intent
          Intent i = getIntent();
          if (i != null) {
            int track = i.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
              playTrack(track);
            }
          }
        }
      }
      playbackMode = PodcastPreferences.getPlayMode(this);
      // BIND_AUTO_CREATE creates the audio service if it is not running. Player type 2 is the type
      // AudioServiceReceiver filters on.
      if (!serviceBound && !serviceBinding) {
        serviceBinding = true;
        // On start, attempt to fetch an active audio service instance and connect to it as a local binding
        Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(),
          AudioService.class);
        i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
        bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
      }
      if (!cacheServiceBound && !cacheServiceBinding) {
        cacheServiceBinding = true;
        // On start, attempt to fetch an active audio cache service instance and connect to it as a local binding
        Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null,
          getApplicationContext(), AudioCacheService.class);
        bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
      }
      if (audioServiceReceiver == null) {
        IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
        filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
        filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
        filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new Podcast13513_Episode$AudioServiceReceiver(this);
        // The receiver reference stays set until onStop, so repeated starts without a stop do not
        // register it again.
        if (audioServiceReceiver != null) {
          registerReceiver(audioServiceReceiver, filter);
        }
      }
      if (fileDownloaderReceiver == null) {
        IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
        filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
        filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
        filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        fileDownloaderReceiver = new Podcast13513_Episode$FileDownloaderReceiver(this);
        if (fileDownloaderReceiver != null) {
          registerReceiver(fileDownloaderReceiver, filter);
        }
      }
      if (cacheReceiver == null) {
        IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
        filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
        filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
        filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        cacheReceiver = new Podcast13513_Episode$AudioCacheServiceReceiver(this);
        if (cacheReceiver != null) {
          registerReceiver(cacheReceiver, filter);
        }
      }
      // bindService reports its connection later, so this call changes nothing here unless
      // audioService is still set.
      updateSeekBar();
      Analytics.onScreenView(this, "Podcast Episode");
    }

    /**
     * Saves the cache to Podcast13513_cache.dat, either directly or through a SAVE_CACHE intent
     * when the cache is unbound. It then unbinds both services and unregisters the receivers,
     * clearing each reference so onStart can redo them. statusText and seekBar are dropped so
     * their next use looks them up again.
     */
    @Override
    protected void onStop() {
      super.onStop();
      if (audioCache != null) {
        audioCache.saveCache("Podcast13513_cache.dat");
      } else {
        Intent saveCacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, 
          getApplicationContext(), AudioCacheService.class);
        saveCacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13513_cache.dat");
        startService(saveCacheIntent);
      }
      if (serviceBound) {
        // Service calls must stop after this, so audioService is cleared together with the flags.
        unbindService(audioConnection);
        serviceBound = false;
        serviceBinding = false;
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
      statusText = null;
      seekBar = null;
      LifecycleTracker.onStop(this);
      Analytics.onStop(this);
    }
  }
