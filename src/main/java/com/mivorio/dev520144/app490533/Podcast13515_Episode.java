/*
 * Activity showing one podcast episode from the current playlist: title, date, description, seek
 * bar, play and pause buttons, status text and menus to play, stream, download, cancel, delete and
 * rewind. onStart loads the playlist, shows the track, binds to the audio and cache services and
 * registers three broadcast receivers; onStop saves the cache, unbinds, unregisters and drops
 * cached views. The receivers and connections call back into package-visible members here, and
 * currentTrack with playlist decides, through getCurrentFile, which file every check compares
 * against. Playback is requested by sending PLAY, PAUSE or STOP intents to AudioService.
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

public class Podcast13515_Episode extends SherlockActivity {
	/**
	 * Static, so it is shared by every instance; while true it lets the context menu offer
	 * download entries and onPrepareOptionsMenu show the download, cancel and delete items.
	 */
	private static boolean cacheEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Looked up once in onCreate; a negative result makes the action bar use the app name as its
	 * title.
	 */
	int themeIndex = -1;
	/**
	 * Index of the displayed episode in playlist, saved under "Track"; -1 means none chosen yet,
	 * and onStart then takes the TRACK_INDEX extra of the starting intent.
	 */
	int currentTrack = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of setting up its provider.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Playlist shared through Podcast13515_PlaylistManager; null until onStart or onNewIntent
	 * fetches it, and most methods do nothing while it is null.
	 */
	Playlist playlist;
	/**
	 * Menu items captured in onCreateOptionsMenu; they stay null until the menu is built, and the
	 * update methods skip null items.
	 */
	private MenuItem gotoItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView statusView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Download progress bar, found lazily by the download and cache receivers and hidden when a
	 * download ends, is cancelled or fails.
	 */
	ProgressBar downloadProgress;
	/**
	 * Starts as STREAM and is replaced from preferences in onStart; used by context menu id 15.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Bound audio service, cleared in onStop after unbinding; null means playback state is unknown
	 * to this screen.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Bound flags say a connection is live; the binding flags mark a bindService call still
	 * pending, so onStart does not bind twice. onStop clears both pairs.
	 */
	boolean audioServiceBound;
	boolean audioCacheBound;
	private boolean audioServiceBinding;
	private boolean audioCacheBinding;
	boolean cacheLoaded;
	/**
	 * Created when the activity is built, so posted runnables run on that thread, where touching
	 * views is allowed.
	 */
	final Handler handler = new Handler();
	private Podcast13515_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13515_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast13515_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Created once; updatePlayButtons swaps the buttons view's click listener between these two.
	 */
	private PlayClickListener7 playClickListener = new PlayClickListener7(this, (byte) 0);
	private PauseClickListener5 pauseClickListener = new PauseClickListener5(this, (byte) 0);
	private ServiceConnection audioServiceConnection = new AudioServiceConnection7(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection3(this);
    /**
     * Ticker driving elapsed-time updates, toggled by pauseTicker and resumeTicker.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new ProgressTickListener2(this));
    /**
     * Posted one second after updateSeekBar sees the service playing, to refresh the seek bar and
     * times.
     */
    Runnable refreshRunnable = new SeekBarRefreshTask(this);
    
    /**
     * Returns the SeekBar control.
     */
    final SeekBar getSeekBar() {
    	// Callers check the returned value and then use the seekBar field directly, relying on
    	// this lookup having filled it.
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	return seekBar;
    }
    
    /**
     * Example: the cache reports DOWNLOADED, so DOWNLOADED is returned; if it reports NONE or the
     * cache service is unbound, the caller's default is returned.
     */
    final CacheStatus resolveStatus(String filename, CacheStatus defaultStatus) {
    	CacheStatus status;
   		if (audioCacheService != null) {
    		status = audioCacheService.getStatus(filename);
    	} else {
    		status = CacheStatus.NONE;
    	}
    	if (status == CacheStatus.NONE) {
    		status = defaultStatus;
    	}
    	return status;
    }
    
    /**
     * Switches the user interface over to the specified audio track.
     */
    void showTrack(int track) {
    	// Nothing changes when there is no playlist or no item at the index; currentTrack is only
    	// updated after the item is found.
    	if (playlist != null) {
			AudioItem audioItem = playlist.getItem(track);
			if (audioItem != null) {
		    	currentTrack = track;
		    	String title = audioItem.getTitle();
		    	String summary = audioItem.getDescription();
		    	String date = "";
		    	// A date string that parses is shown relative to now at minute resolution with
		    	// abbreviated units; one that does not parse is shown as given.
		    	if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
		    		Date dateValue = DateParser.parse(audioItem.getDate());
		    		Date now = new Date();
		    		if (dateValue != null) {
						date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		    		} else {
		    			date = audioItem.getDate();
		    		}
		    	}
		    	String artistHeading = "";
		    	TextView textview = (TextView) findViewById(R.id.title_text);
				if (textview != null) {
					textview.setText(title);
				}
		    	TextView trackText = (TextView) findViewById(R.id.track_text);

				// The track line is hidden without a valid track or playlist instead of showing a
				// meaningless count.
				if (currentTrack == -1 || playlist == null) {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				} else {
					// Display is one-based: currentTrack 0 in a 12-item playlist passes 1 and 12
					// to the x_of_y string.
					String trackDisplay = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackDisplay);
						trackText.setVisibility(View.VISIBLE);
					}
				}
		    	TextView dateTextView = (TextView) findViewById(R.id.date_text);
		    	if (date != null && date.length() > 0) {
					if (dateTextView != null) {
						dateTextView.setText(date);
						dateTextView.setVisibility(View.VISIBLE);
					}
		    	} else {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
		    	}
		    	TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (summary != null) {
						descriptionText.setText(summary);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
		    	TextView artistTextView = (TextView) findViewById(R.id.artist_heading);
		    	View artistLineView = (View) findViewById(R.id.artist_line);
		    	TextView artistTitleTextView = (TextView) findViewById(R.id.artist_text);
		    	// artistHeading is set to an empty string above, so this branch hides the three
		    	// artist views.
		    	if (artistHeading.length() > 0) {
		    		if (artistTextView != null) {
				    	artistTextView.setVisibility(View.VISIBLE);
		    		}
		    		if (artistLineView != null) {
				    	artistLineView.setVisibility(View.VISIBLE);
		    		}
			    	if (artistTitleTextView != null) {
			    		artistTitleTextView.setText(artistHeading);
			    		artistTitleTextView.setVisibility(View.VISIBLE);
			    	}
		    	} else {
		    		if (artistTextView != null) {
				    	artistTextView.setVisibility(View.GONE);
		    		}
		    		if (artistLineView != null) {
				    	artistLineView.setVisibility(View.GONE);
		    		}
			    	if (artistTitleTextView != null) {
			    		artistTitleTextView.setVisibility(View.GONE);
			    	}
		    	}
		    	// Update status bar
		    	String filename = audioItem.getUri();
		    	// updateStatus shows the cache's stored status and does nothing while the cache
		    	// service is unbound.
		    	updateStatus(filename);

		    	// Update progress bar and time display
				// Item durations are in seconds while the seek bar works in milliseconds; 90 s
				// gives a maximum of 90000. A duration of zero or less leaves the old total and
				// maximum in place.
				if (audioItem.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
		    		if (getSeekBar() != null) {
		    			seekBar.setMax(audioItem.getDuration() * 1000);
		    		}
				}
		    	// Restores a stored position for this file after the maximum has been set, so the
		    	// progress fits within the new range.
		    	updateProgress(filename);

		    	// Update goto current track menu item
		    	updateGotoItem();

		    	// Download, cancel and delete items follow the newly shown file.
		    	updateDownloadItems();

		    	// Update seek bar
		    	if (audioService != null) {
		    		// Set play and pause button visibility
		    		updatePlayButtons(audioService.isPlaying());
		    		
		    		// Mirrors the STATE_CHANGED handling of the audio service receiver, so a
		    		// screen opened during playback shows the same state as one that received the
		    		// broadcast.
		    		PlaybackState status = audioService.getState();
		    		if (status == PlaybackState.Playing) {
		    			updateSeekBar();
		    			resumeTicker();
		    			showStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
		    		} else if (status == PlaybackState.Paused) {
		    			pauseTicker();
		    			showStatus(CacheStatus.PAUSED);
		    		} else if (status == PlaybackState.Stopped) {
		    			resetProgress();
		    			resumeTicker();
		    			showStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
		    		} else if (status == PlaybackState.Preparing) {
		    			resumeTicker();
		    	    	if (playlist != null) {
		    				AudioItem item = playlist.getItem(currentTrack);
		    				if (item != null) {
		    					if (item.isRemote()) {
		    						if (audioCacheService == null || !audioCacheService.isCached(item.getUri())) {
		    					    	// Show buffering status
		    					    	setStatusText(getString(R.string.buffering));
		    						}
		    					}
		    				}
		    	    	}
		    		}
		    	}
				// The analytics category includes the theme title, which depends on themeIndex
				// having been set in onCreate.
				Analytics.trackEventWithLabel("Podcast (" +
		    			ActionBarHelper.getTitle(this, themeIndex) + ")",
		    			"Show Track",
		    			title);
			}
    	}
    }
    /**
     * Starting before binding keeps the service running after onStop unbinds. A bind is made only
     * when not already bound, with audioServiceBinding marking it pending; once bound, only the
     * seek bar is refreshed.
     */
    void startAudioService(Intent intent) {
    	startService(intent);
    	if (!audioServiceBound) {
    		audioServiceBinding = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    	} else {
    		updateSeekBar();
    	}
    }
    
    private static void addMenuItem(ContextMenu menu, int id, int text) {
    	// Checking the id first keeps repeated calls from adding the same entry twice.
    	if (menu.findItem(id) == null) {
    		menu.add(0, id, 0, text);
    	}
    }
    
    /**
     * Updates the status text view to reflect the specified cache status.
     */
    void showStatus(CacheStatus status) {
    	// Update status bar
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
	    	// STOPPED and READY clear the status text; every other status shows its label.
	    	if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				statusView.setText(status.getLabel(this));
	    	} else {
				statusView.setText("");
	    	}
		}
    }
    
    /**
     * Starts playback of the current track using the specified mode.
     */
    void playWithMode(PlayMode mode) {
    	// Does nothing unless the playlist exists and currentTrack is a valid index into it.
    	if (playlist != null && playlist.isValidIndex(currentTrack)) {
    		// The bound service receives this playlist before the PLAY intent, whose TRACK_INDEX
    		// refers to positions in it.
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
    			audioService.refresh();
    			audioService.setActive(true);
    		}
			AudioItem audioItem = playlist.getItem(currentTrack);
			if (audioItem != null) {
				if (audioItem.isLocalFile() || audioItem.isAsset()) {
					// Play from local file
			       	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
			    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			    	// The seek bar position becomes the SEEK_TO extra and is also stored in the
			    	// cache, so playback resumes where the bar shows.
			    	int progress = getSeekPosition();
			    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
			    	if (audioCacheService != null) {
			    		audioCacheService.setProgress(audioItem.getUri(), progress);
			    	}
	    	    	showStatus(CacheStatus.PLAYING);
					startAudioService(serviceIntent);
				} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(audioItem.getUri())) {
							// Already cached, play the downloaded file
					    	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
					    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					    	int progress = getSeekPosition();
					    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
					    	audioCacheService.setProgress(audioItem.getUri(), progress);
				    		// Shows STREAMING only when the service is already streaming this same
				    		// file; otherwise PLAYING, since the cached copy is used.
				    		if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
				    			showStatus(CacheStatus.PLAYING);
				    		} else {
				    			showStatus(CacheStatus.STREAMING);
				    		}
							startAudioService(serviceIntent);
						} else {
							// Uncached remote items stream in STREAM mode; in any other mode they
							// are downloaded, but only if canDownload allows a new download for
							// the file.
							if (mode == PlayMode.STREAM) {
						    	// Stream the audio from the remote server
						       	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
						    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						    	int progress = getSeekPosition();
						    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
						    	audioCacheService.setProgress(audioItem.getUri(), progress);
					    		// Shows PLAYING only when the service is already playing this file
					    		// from a local copy; otherwise STREAMING.
					    		if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocalFile()) {
					    			showStatus(CacheStatus.STREAMING);
					    		} else {
					    			showStatus(CacheStatus.PLAYING);
					    		}
								startAudioService(serviceIntent);
							} else if (canDownload(audioItem.getUri())) {
								// Download from the remote server and save to disk using the caching service
								String filename = audioItem.getUri();
								if (filename != null && filename.length() > 0) {
									boolean downloading = false;
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCacheService.setProgress(audioItem.getUri(), getSeekPosition());
										// The third argument true matches the autoplay path of
										// context menu id 11, so playback is expected to start
										// once the download completes; a false return means no
										// download began.
										downloading = audioCacheService.download(filename, false, true);
										if (!downloading) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}  else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
     * Updates the PlayPause button visibility.
     * @param playing True if audio is playing, False otherwise.
     */
    void updatePlayButtons(boolean playing) {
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
    		// The buttons view toggles playback: while playing, a click pauses; otherwise a click
    		// plays.
    		buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
    	}
    	if (playButton != null) {
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}
    	if (pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
    }
    
    private boolean canDownload(String filename) {
    	// False while the cache service is unbound. Example: a file already QUEUED, DOWNLOADING,
    	// DOWNLOADED or PLAYING returns false; NONE or PAUSED returns true.
    	boolean available = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(filename);
			available = status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING;
		}
		return available;
    }
    
    private boolean isPlaylistPlaying() {
    	// True when the service's playlist id belongs to this playlist, whichever track the
    	// service is on.
    	return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
    }
    
    private boolean isQueuedOrDownloading(String filename) {
    	boolean downloading = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(filename);
			downloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return downloading;
    }

    private boolean isCurrentTrackActive() {
    	// Stricter than isPlaylistPlaying: the service's track index must also equal the displayed
    	// track.
    	return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
    }
    
    /**
     * Compares a filename with the file of the displayed track to see if they are a match.
     */
    final boolean isCurrentFile(String filename) {
    	return filename != null && filename.length() > 0 && filename.equals(getCurrentFile());
    }
    
    /**
     * Pauses playback if the displayed track is the active one.
     */
    final void pausePlayback() {
    	// Same test as isCurrentTrackActive, so pausing never touches a track other than the
    	// displayed one.
    	if (audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack) {
    		if (audioCacheService != null) {
    			// The cache status is set to PAUSED before the PAUSE intent is sent, so the stored
    			// status changes even before the service reacts.
    			audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
    		}
        	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
        	startService(serviceIntent);
    	}
    }
    
    /**
     * Updates the status text view with the specified text.
     */
    final void setStatusText(String text) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(text);
		}
    }

    /**
     * Returns the current seek bar progress, or zero if the seek bar is unavailable.
     */
    private int getSeekPosition() {
    	// Zero when the layout has no seek bar, so playback then starts from the beginning.
    	int progress = 0;
		if (getSeekBar() != null) {
	    	progress = seekBar.getProgress();
		}
		return progress;
    }
    
    /**
     * Updates the status for the specified filename.
     */
    final void updateStatus(String filename) {
    	// Does nothing while unbound, leaving the previous status text in place.
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(filename);
    		showStatus(status);
    	}
    }
    
    /**
     * Returns an empty string when there is no playlist or no item at currentTrack.
     */
    final String getCurrentFile() {
    	AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
    	// The empty string lets callers call equals and isCurrentFile without a null check.
    	return item != null ? item.getUri() : "";
    }
    
    /**
     * Updates the seek bar with the stored progress for the specified filename.
     */
    final void updateProgress(String filename) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(filename);
			// Only a positive stored position is applied; 0 leaves the bar and time as they were.
			if (progress > 0 && getSeekBar() != null) {
	    		seekBar.setProgress(progress);
	    		setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
    }
    
    /**
     * Updates the goto current track menu item to reflect goto current track availability.
     */
    final void updateGotoItem() {
  	  	if (gotoItem != null) {
	  	  	boolean visible = gotoItem.isVisible();
	  		// Visible only when the service plays from this playlist, a track is displayed and the
	  		// playlist's current index differs from the displayed one.
	  		boolean gotoEnabled = audioService != null && currentTrack != -1 && isPlaylistPlaying()
	  				&& !(playlist != null && playlist.getCurrentIndex() == currentTrack);
	  		// The menu is invalidated only when visibility actually changes, avoiding needless
	  		// rebuilds on every state broadcast.
	  		if (visible != gotoEnabled) {
	  			gotoItem.setVisible(gotoEnabled);
	  			invalidateOptionsMenu();
	  		}
  	  	}
    }
    
    /**
     * Sets the text in the time_total text box.
     */
    private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
    }
    
    final void updateDownloadItems() {
    	// changed gathers visibility changes from all three items, so the options menu is
    	// invalidated at most once per call.
    	boolean changed = false;
    	if (audioCacheService != null && playlist != null) {
			String filename = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrack);
			// Downloadable means remote and not yet cached; a cached or local file never shows
			// download or cancel.
			boolean downloadable = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(filename);
			if (downloadItem != null) {
				boolean downloadEnabled = downloadable && canDownload(filename);
				boolean downloadVisible = downloadItem.isVisible();
				if (downloadVisible != downloadEnabled) {
					downloadItem.setVisible(downloadEnabled);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelVisible = cancelDownloadItem.isVisible();
				// Cancel appears only while the cache reports DOWNLOADING for this file.
				boolean cancelEnabled = downloadable && audioCacheService != null && audioCacheService.getStatus(filename) == CacheStatus.DOWNLOADING;
				if (cancelVisible != cancelEnabled) {
					cancelDownloadItem.setVisible(cancelEnabled);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean deleteVisible = deleteItem.isVisible();				
				// Delete is offered only for remote items that are in the cache.
				boolean deleteEnabled = audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentFile());
				if (deleteVisible != deleteEnabled) {
					deleteItem.setVisible(deleteEnabled);
					changed = true;
				}
			}
    	} else {
			// Without a bound cache service or a playlist, the three items are hidden.
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					changed = true;
				}
	    	}
	    	if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					changed = true;
				}
	    	}
	    	if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					changed = true;
				}
	    	}
    	}
    	if (changed) {
    		invalidateOptionsMenu();
    	}
    }
    
    final void setCurrentTime(String text) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
    	}
    }
    
    final void resetProgress() {
    	// Unlike updateSeekBar, keeps an already found seek bar; then zeroes the bar and shows
    	// "0:00".
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
			seekBar.setProgress(0);
    	}
		setCurrentTime("0:00");
    }
    
    final void updateSeekBar() {
    	// Init seek bar
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// See if the displayed track is the active one
	    	boolean playing = false;
	    	if (playlist != null && playlist.hasId(audioService.getPlaylistId())) {
	    		playing = audioService.getTrackIndex() == currentTrack;
	    	}
			// Live progress is used only when the service is prepared and on this playlist's
			// displayed track; otherwise the stored position is shown.
			if (audioService.isPrepared() && playing) {
				// Show actual progress
				int max = audioService.getDuration();
				seekBar.setMax(max);
	    		int position = audioService.getPosition();
	    		if (position > 0) {
	    			int progress = position;
		    		seekBar.setProgress(progress);
		    		setCurrentTime(TimeFormatter.formatMillis(progress));
	    		} else {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
	    		}
	    		
	    		// Update total duration
	    		int totalDuration = audioService.getDuration();
	    		if (totalDuration > 0) {
	    			setTotalTime(TimeFormatter.formatMillis(totalDuration));
	    		} else {
		    		setTotalTime("0:00");
	    		}
				// The delayed refresh catches a total duration that is not yet known right after
				// playback starts.
				if (audioService.isPlaying()) {
		    		// Force total time update after delay
		    		seekBar.postDelayed(refreshRunnable, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if (audioCacheService != null && item != null) {
					// Show stored progress
					int progress = audioCacheService.getProgress(item.getUri());
		    		if (progress > 0) {
			    		seekBar.setProgress(progress);
			    		setCurrentTime(TimeFormatter.formatMillis(progress));
		    		} else {
		    			seekBar.setProgress(0);
		    			setCurrentTime("0:00");
		    		}
				} else {
					// Show empty seek bar
					seekBar.setProgress(0);
				}
			}

			// Update seek bar change listener
	    	seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));
			
	    	// Update play and pause button visibility
	    	updatePlayButtons(audioService.isPlaying() && playing);
		}
    }
	
	final void pauseTicker() {
		// Pause the progress ticker
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
    
	final void resumeTicker() {
		// Resume the progress ticker
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void onBackPressed() {
    	// Call lifecycle handler
    	LifecycleTracker.onBackPressed(this);
	    	
		// Finishes directly after the lifecycle tracker instead of calling the superclass handler.
		finish();
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
    	// Ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
    	// cancel, 14 stream, 15 play in preferred mode, 16 pause, 17 stop, 18 rewind, 19 delete.
    	switch (item.getItemId()) {
    	case 11:
    		// With a bound cache service the download is requested directly; otherwise a DOWNLOAD
    		// intent carries the file and AUTOPLAY flag so the service can start itself.
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFile(), false, true);
    		} else {
		     	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
		    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
		    	startService(serviceIntent);
    		}
        	Analytics.trackEventWithLabel("Podcast Episode",
        			"Play",
        			"Podcast13515");
    		break;
    	case 12:
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFile(), false, false);
    		} else {
		     	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
		    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
		    	startService(serviceIntent);
    		}
	    	break;
    	case 13:
	    	if (audioCacheService != null) {
    			audioCacheService.cancelDownload(getCurrentFile());
    		}
    		break;
    	case 14:
    		playWithMode(PlayMode.STREAM);
        	Analytics.trackEventWithLabel("Podcast Episode",
        			"Play",
        			"Podcast13515");
    		break;
    	case 15:
			playWithMode(playMode);
        	Analytics.trackEventWithLabel("Podcast Episode",
        			"Play",
        			"Podcast13515");
			break;
    	case 16:
    		// pausePlayback repeats this check, so the outer test only keeps the call from running
    		// for another track.
    		if (isCurrentTrackActive()) {
	    		pausePlayback();
    		}
    		break;
    	case 17:
    		// Stop is sent only when the service plays from this playlist.
    		if (isPlaylistPlaying()) {
		    	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		    	startService(serviceIntent);
    		}
    		break;
    	case 18:
    		// Rewind
    		if (isPlaylistPlaying()) {
    			// Rewinds the service's own current item, which need not be the displayed one, and
    			// clears its stored progress.
    			audioService.seekTo(0);
    			
    			// Set progress back to 0
    			if (audioCacheService != null && playlist != null) {
    				AudioItem playlistItem = playlist.getCurrentItem();
    				if (playlistItem != null) {
    					audioCacheService.setProgress(playlistItem.getUri(), 0);
    				}
    			}
    			// The visible bar is reset only when the displayed track is the active one; e.g.
    			// with track 2 playing and track 4 shown, only track 2's stored progress is
    			// cleared.
    			if (getSeekBar() != null && isCurrentTrackActive()) {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
    			}
    		}
    		break;
    	case 19:
    		if (audioCacheService != null) {
    			audioCacheService.deleteItem(getCurrentFile());
    		} else {
    	    	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    	    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
    	    	startService(serviceIntent);
    		}
    		break;
    	default:
    		handled = super.onContextItemSelected(item);
    	}
    	return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13515);
	
    	// Start tracking analytics
    	Analytics.init(this);

        // Set status text color
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            try {
            	// A color the parser rejects is ignored, so the status text keeps its layout
            	// color.
            	status.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ex) {
            	// Intentionally blank
            }
        }
        
        // Create play button
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	// Registering the play, pause and buttons views lets a long press open the menu built
        	// in onCreateContextMenu.
        	registerForContextMenu(playButton);
        }
        
        // Create pause button
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }
        
        // Register buttons view for context menu
        if (buttonsView == null) {
        	buttonsView = (View) findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }

        // Looked up only once per instance, as the field starts at -1.
        if (themeIndex == -1) {
        	themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13515");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
        	if (themeIndex >= 0) {
        		ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeIndex));
        	} else {
	        	ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
        	}
        }
        
    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13515_background_image);
    	}
    	
    	// Resume show item state
    	if (savedInstanceState != null)
    	{
	    	// Restores the track saved in onSaveInstanceState; the track is shown here only if a
	    	// playlist is already set.
	    	currentTrack = savedInstanceState.getInt("Track");
    		if (playlist != null && currentTrack != -1) {
	    		showTrack(currentTrack);
    		}
    	}
    	
    	// Resume show item from incoming intent
    	if (playlist != null && currentTrack == -1) {
	    	Intent startedIntent = this.getIntent();
	    	if (startedIntent != null) {
		    	int newTrack = startedIntent.getIntExtra("TRACK_INDEX", -1);
		    	// The playlist is replaced from the manager before showing the track from the
		    	// intent.
		    	playlist = (Podcast13515_PlaylistManager.getCurrentPlaylist());
		    	showTrack(newTrack);
	    	}
    	}
    	
    	// Call lifecycle handler
    	LifecycleTracker.onCreate(this);
    	
    	// Hardware volume keys adjust the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	if (menu != null) {
    		menu.setHeaderTitle(R.string.audio_context_menu_title);
    		if (audioCacheService != null && playlist != null) {
    			AudioItem audioItem = playlist.getItem(currentTrack);
    			// Remote files not yet cached get download and stream options; local or cached
    			// files get plain play options.
    			if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(getCurrentFile())) {
    				// Remote audio file
    		    	if (cacheEnabled && canDownload(getCurrentFile())) {
    		    		addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
    					addMenuItem(menu, 12, R.string.audio_context_menu_download);
    		    	}
    		    	if (isQueuedOrDownloading(getCurrentFile())) {
    		    		addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
    		    	}
    				String filename = getCurrentFile();
    				CacheStatus status;
    				// Stream is offered unless the cache status is STREAMING, DOWNLOADING,
    				// DOWNLOADED, PLAYING or PAUSED.
    				boolean streaming = audioCacheService != null && ((status = audioCacheService.getStatus(filename)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
    				if (streaming) {
    					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
    				}
    				if (isCurrentTrackActive() && audioService.isPlaying()) {
    					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
    				}
	    			if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    			}
    			} else {
    				// Local or cached audio file
    				if (audioService != null) {
	    				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
    					}
	    				if (isCurrentTrackActive() && audioService.isPlaying()) {
	    					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	    				}
	    				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    				}
    				} else {
	    				// With audioService null, isCurrentTrackActive returns false, so the
	    				// condition is true before audioService is touched and play is offered.
	    				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
    					}
    				}
    			}
				// Rewind is offered only when the seek bar shows a position past zero.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
    		}
    	}
    }
    
    @SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    	case 0:
    		// Dialog id 0 is built and later prepared by DialogFactory; other ids go to the
    		// superclass.
    		dialog = DialogFactory.createDialog(this);
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    	// The item references are kept for updateGotoItem, updateDownloadItems and
    	// onPrepareOptionsMenu.
    	gotoItem = menu.findItem(R.id.goto_current_track);
    	downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	deleteItem = menu.findItem(R.id.delete);
    	
		// Show or hide sharing features
		if (shareMenuEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		ShareActionProvider providerObject = (ShareActionProvider) shareItem.getActionProvider();
	    		if (providerObject != null) {
	    			providerObject.a("share_history.xml");
	    	    	String subject = "";
	    	    	String title = getTitle().toString();
	    	    	if (playlist != null) {
	    	    		AudioItem audioItem = playlist.getItem(currentTrack);
	    	    		if (audioItem != null) {
	    	    			String auditionTitle = audioItem.getTitle();
	    	    			String subtitle = audioItem.getDescription();
	    	    			String author = audioItem.getArtist();
	    	    			String pubDate = audioItem.getDate();
	    	    			boolean hasSubtitle = subtitle != null && subtitle.length() > 0;
	    	    			boolean hasAuthor = author != null && author.length() > 0;
	    	    			boolean hasPubDate = pubDate != null && pubDate.length() > 0;
	    	    			// The subject is the title, any present details in parentheses, then
	    	    			// the URI. Example: title "Ep 1", subtitle "Intro" and author "Host"
	    	    			// without a date give "Ep 1 (Intro, Host) " followed by the URI.
	    	    			if (hasSubtitle || hasAuthor || hasPubDate) {
	    	    				auditionTitle += " (";
	    	    				if (hasSubtitle) {
	    	    					auditionTitle += subtitle;
	    	    					if (hasAuthor) {
	    	    						auditionTitle += ", " + author;
	    	    					}
	    	    					if (hasPubDate) {
	    	    						Date dateValue = DateParser.parse(pubDate);
	    	    						if (dateValue != null) {
	    	    							auditionTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    	    						}
	    	    					}
	    	    				} else if (hasAuthor) {
	    	    					auditionTitle += author;
	    	    					if (hasPubDate) {
	    	    						Date dateValue = DateParser.parse(pubDate);
	    	    						if (dateValue != null) {
	    	    							auditionTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    	    						}
	    	    					}
	    	    				}
	    	    				if (hasPubDate) {
	    	    					Date dateValue = DateParser.parse(pubDate);
	    	    					if (dateValue != null) {
	    	    						auditionTitle += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    	    					}
	    	    				}
	    	    				auditionTitle += ")";
	    	    			}
	    	    			subject += auditionTitle + " ";
	    	    			subject += audioItem.getUri();
	    	    		}
	    	    	} else {
	    	    		// Without a playlist the activity title is shared; with a playlist but no
	    	    		// item at currentTrack the subject stays empty.
	    	    		subject = title;
	    	    	}
	    	    	Intent intent = new Intent(Intent.ACTION_SEND);
	    	    	intent.setType("text/plain");
	    	    	intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
	    	    	providerObject.a(intent);
	    		}
	    	}
		} else {
	    	// With sharing off, the share item is removed from the inflated menu.
	    	menu.removeItem(R.id.share);
		}
    	
    	ActionBarHelper.addMenuItems(inflater, menu);
    	
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	// Call lifecycle handler
    	LifecycleTracker.onDestroy(this);
    	
    	super.onDestroy();
    	
        if (backgroundImage != null) {
        	// Drawables are released after the superclass teardown so the background image can be
        	// freed with the activity.
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	if (intent != null) {
	    	// Obtain requested track
	    	setIntent(intent);
	    	Playlist currentPlaylist = Podcast13515_PlaylistManager.getCurrentPlaylist();
	    	// The playlist is replaced only when the manager has one, and an intent without
	    	// TRACK_INDEX leaves the shown track alone.
	    	if (currentPlaylist != null) {
	    		playlist = currentPlaylist;
	    	}
	    	int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (newTrack != -1) {
	    		showTrack(newTrack);
	    	}
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop:
    		if (isPlaylistPlaying()) {
		    	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		    	startService(serviceIntent);
    		}
			return true;
		case R.id.preferences:
			{
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				return true;
			}
		case R.id.download:
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFile(), false, false);
    		} else {
		     	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
		    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
		    	startService(serviceIntent);
    		}
	    	return true;
		case R.id.cancel_download:
	    	if (audioCacheService != null) {
    			audioCacheService.cancelDownload(getCurrentFile());
    		}
			return true;
		case R.id.goto_current_track:
			{
				if (playlist != null) {
					// Jumps to the playlist's current index; -1 means nothing is current, which
					// shows a toast.
					int track = playlist != null ? playlist.getCurrentIndex() : -1;
					if (track != -1) {
				    	showTrack(track);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			return true;
		case R.id.rewind:
    		// Rewind
    		if (isPlaylistPlaying()) {
    			// Rewinds the service's current item, and the visible bar only if the displayed
    			// track is active, as in context menu id 18.
    			audioService.seekTo(0);
    			
    			// Set progress back to 0
    			if (audioCacheService != null && playlist != null) {
    				AudioItem playlistItem = playlist.getCurrentItem();
    				if (playlistItem != null) {
    					audioCacheService.setProgress(playlistItem.getUri(), 0);
    				}
    			}
    			if (getSeekBar() != null && isCurrentTrackActive()) {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
    			}
    		}
    		return true;
		case R.id.delete:
    		if (audioCacheService != null) {
    			audioCacheService.deleteItem(getCurrentFile());
    		} else {
    	    	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    	    	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
    	    	startService(serviceIntent);
    		}
    		return true;
		default:
			if (ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
				return true;
			}
			return false;
		}
    }

    @Override
	protected void onPause() {
    	// Call lifecycle handler
    	LifecycleTracker.onPause(this);
		super.onPause();
	}

    @SuppressWarnings("deprecation")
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
    	if (gotoItem != null) {
	    	if (playlist != null && audioService != null) {
	    		// Recomputed each time the menu is prepared; goto is visible when the service
	    		// plays from this playlist and its current index is set and differs from the
	    		// displayed track.
	    		boolean playing = playlist.hasId(audioService.getPlaylistId());
	    		int newTrack = playlist.getCurrentIndex();
	    		boolean match = newTrack != currentTrack;
	    		boolean gotoEnabled = playing && newTrack != -1 && match;
	    		gotoItem.setVisible(gotoEnabled);
	    	} else {
	    		gotoItem.setVisible(false);
	    	}
    	}
    	// Download items also require cacheEnabled; cancel here is offered for QUEUED as well as
    	// DOWNLOADING.
    	if (cacheEnabled && audioCacheService != null && playlist != null) {
			String filename = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrack);
			boolean downloadable = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(filename);
	    	if (downloadItem != null) {
	    		downloadItem.setVisible(downloadable && canDownload(filename));
	    	}
	    	if (cancelDownloadItem != null) {
	    		cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(filename));
	    	}
	    	if (deleteItem != null) {
	    		deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentFile()));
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
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
    	// Call lifecycle handler
    	LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object value = super.onRetainNonConfigurationInstance();
		return value;
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
    	// Read back under the same key in onCreate.
    	state.putInt("Track", currentTrack);
	}
	
	@Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        
    	// Maintain latest version of playlist
    	if (playlist == null) {
	    	playlist = Podcast13515_PlaylistManager.getCurrentPlaylist();
	    	playlist = Podcast13515_PlaylistManager.getCurrentPlaylist();
    	}
    	if (playlist != null) {
    		// Get latest track information
    		if (currentTrack != -1) {
	    		showTrack(currentTrack);
    		} else {
		    	Intent startedIntent = getIntent();
		    	if (startedIntent != null) {
			    	int newTrack = startedIntent.getIntExtra("TRACK_INDEX", -1);
			    	if (newTrack != -1) {
			    		showTrack(newTrack);
			    	}
		    	}
    		}
    	}
    	
    	// Retrieve default play mode
    	playMode = PodcastPreferences.getPlayMode(this);

    	// Both flags are checked, so a bind still in progress is not repeated.
    	if (!audioServiceBound && !audioServiceBinding) {
    		// Bind to service
    		audioServiceBinding = true;
        	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
        	serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
        	bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

    	if (!audioCacheBound && !audioCacheBinding) {
    		audioCacheBinding = true;
	    	Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
    		bindService(serviceIntent, audioCacheConnection, BIND_AUTO_CREATE);
    	}
    	
        // Monitor playback state changes and track selection
    	if (audioServiceReceiver == null) {
    		IntentFilter stateChangeFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
    		stateChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Podcast13515_Episode$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, stateChangeFilter);
    		}
    	}
    	
    	// Monitor state of content file downloader
    	if (fileDownloaderReceiver == null) {
    		IntentFilter stateChangeFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
    		stateChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		fileDownloaderReceiver = new Podcast13515_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, stateChangeFilter);
			}
    	}
    	
    	// Monitor state of audio cache
    	if (audioCacheReceiver == null) {
    		IntentFilter stateChangeFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
    		stateChangeFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
    		stateChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioCacheReceiver = new Podcast13515_Episode$AudioCacheServiceReceiver(this);
    		if (audioCacheReceiver != null) {
    			registerReceiver(audioCacheReceiver, stateChangeFilter);
    		}
    	}
    	
    	// Update audio seekbar (if applicable)
    	updateSeekBar();
    	
    	Analytics.onScreenView(this, "Podcast Episode");
    }
    
    @Override
	protected void onStop() {
    	super.onStop();

		if (audioCacheService != null) {
			// The cache is saved under the same name that the cache receiver's LOADED branch
			// matches.
			audioCacheService.saveCache("Podcast13515_cache.dat");
		} else {
			Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13515_cache.dat");
			startService(serviceIntent);
		}
    	
        // Unbind from audio service
        if (audioServiceBound) {
        	unbindService(audioServiceConnection);
        	// Both flags are reset so the next onStart binds again.
        	audioServiceBound = false;
        	audioServiceBinding = false;
        	audioService = null;
        }
        
        // Unbind from audio cache service
        if (audioCacheBound) {
        	unbindService(audioCacheConnection);
        	audioCacheBound = false;
        	audioCacheBinding = false;
        	audioCacheService = null;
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

        // Cleared so the next lookups find the views again instead of holding old references.
        statusView = null;
        seekBar = null;

    	// Call lifecycle handler
    	LifecycleTracker.onStop(this);
    	
    	// Stop analytics tracking
    	Analytics.onStop(this);
    }
}
