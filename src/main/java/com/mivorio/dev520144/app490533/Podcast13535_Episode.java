/*
 * Displays one podcast episode from the shared playlist and lets the user play, pause, stream,
 * download, delete or rewind it. onStart binds to an audio playback service and an audio cache
 * service and registers three broadcast receivers. onStop saves the cache, unbinds what is bound
 * and unregisters the receivers, so the service references are null after a stop until the
 * connections restore them. Most actions call the bound service directly or, when it is not bound,
 * send the same request as an intent. currentTrackIndex selects the item, and getCurrentFile's URI
 * is the key for cache status and resume progress.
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

public class Podcast13535_Episode extends SherlockActivity  {
	/**
	 * Private and only ever true in this class, so the download entries depend only on the other
	 * checks.
	 */
	private static boolean downloadEnabled = true;
	private Podcast13535_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13535_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast13535_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * -1 until onCreate asks ActionBarHelper for this activity's index. A negative result makes
	 * the action bar show the app name instead.
	 */
	int appIndex = -1;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Created on the main thread with the activity, so runnables posted to it, such as the one
	 * from the cache receiver's DELETED branch, run there.
	 */
	final Handler handler = new Handler();
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	
	/**
	 * Set while a bind to the audio service is pending so onStart does not bind a second time;
	 * onStop clears it after unbinding.
	 */
	private boolean audioServiceBinding;

	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
		
	/**
	 * Package-visible and filled lazily by the receivers through findViewById; onStop does not
	 * reset it.
	 */
	ProgressBar downloadProgress;
	
	private ImageView backgroundImage;
	
	private boolean shareEnabled = false;
	
	/**
	 * Taken from Podcast13535_PlaylistManager in onStart and onNewIntent. While it is null,
	 * playback and the cache menu items do nothing.
	 */
	Playlist playlist;
	/**
	 * -1 means no track is shown. The value is saved under "Track" in onSaveInstanceState and read
	 * back in onCreate.
	 */
	int currentTrackIndex = -1;
	AudioService audioService;
	boolean audioServiceBound;
	AudioCacheService audioCache;
	boolean audioCacheBinding;
	/**
	 * Guards onStart against binding the cache service twice; onStop resets it together with
	 * audioCacheBound after unbinding.
	 */
	private boolean audioCacheBindingDone;
	boolean audioCacheBound;
	
	/**
	 * Replaced in each onStart by the stored preference. The plain Play action (context id 15)
	 * uses it to choose between streaming and downloading an uncached remote item.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * setPlayPauseButtons swaps these two listeners onto the buttons container according to the
	 * playing state.
	 */
	private PlayClickListener8 playClickListener = new PlayClickListener8(this, (byte) 0);
	private PauseClickListener13 pauseClickListener = new PauseClickListener13(this, (byte) 0);
	
	/**
	 * Lazy lookup, because onStop nulls seekBar; the result is null if the layout has no seekbar
	 * view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Example: the cache reports DOWNLOADED, so DOWNLOADED is returned; with the cache unbound or
	 * reporting NONE, defaultStatus is returned.
	 */
	final CacheStatus resolveStatus(String fromUri, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		
		if (audioCache != null) {
			status = audioCache.getStatus(fromUri);
		}
		
		if (status == CacheStatus.NONE)
			status = defaultStatus;
		
		return status;
	}
	
	/**
	 * Shows the track at the given playlist index.
	 */
	void showTrack(int index) {
		// An unknown index returns before currentTrackIndex changes, so the previously shown track
		// stays on screen.
		if (playlist == null)
			return;
		AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
		
		// Set before the views are filled, because getCurrentFile, refreshMenuItems and the state
		// block below all read it.
		currentTrackIndex = index;
		
		String titleText = item.getTitle();
		String descriptionText = item.getDescription();
		String dateText = "";
		
		// A parsable date is shown relative to now with minute resolution and abbreviated units;
		// an unparsable date string is shown as it is.
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date pubDate = DateParser.parse(item.getDate());
			Date currentDate = new Date();
			if (pubDate != null) {
				dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), 
			              DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = item.getDate();
			}
		}
		
		TextView textView = (TextView) findViewById(R.id.title_text);
		if (textView != null)
			textView.setText(titleText);
		
		textView = (TextView) findViewById(R.id.track_text);
		// The display is 1-based: index 0 in a 12-item playlist passes 1 and 12 to the x_of_y
		// string.
		if (currentTrackIndex != -1 && playlist != null) {
			String trackString = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
			if (textView != null) {
				textView.setText(trackString);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null)
				textView.setVisibility(View.GONE);
		}
		
		textView = (TextView) findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (textView != null) {
				textView.setText(dateText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null)
				textView.setVisibility(View.GONE);
		}
		
		// A null description shows the no_description string, so text from a previously shown
		// track is never left behind.
		textView = (TextView) findViewById(R.id.description_text);
		if (textView != null) {
			if (descriptionText != null) {
				textView.setText(descriptionText); 
			} else {
				textView.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		textView = (TextView) findViewById(R.id.artist_text);
		String artistDisplay = "";
		
		// With artistDisplay empty, the artist heading, separator line and text are all hidden.
		if (artistDisplay.length() > 0) {
			if (artistLabel != null)
				artistLabel.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (textView != null) {
				textView.setText(artistDisplay);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistLabel != null)
				artistLabel.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}
		
		
		// Status is restored first, and the saved resume point after the duration is applied, so a
		// new track starts at its last known position.
		refreshStatus(item.getUri());
				
		// The duration is in seconds here. An 1800 s item gives the seek bar a max of 1800000,
		// which matches the millisecond positions that updateSeekBar and the position broadcasts
		// use.
		if (item.getDuration() > 0) {
			setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null)
				seekBar.setMax(item.getDuration() * 1000);
		}
		restoreProgress(item.getUri());
		
		refreshGotoItem();
		
		// now check the playing state and update our own state
		refreshMenuItems();
		// The same per-state steps as the audio receiver's STATE_CHANGED branch, but applied
		// without its player and playlist match test.
		if (audioService != null) {
			setPlayPauseButtons(audioService.isPlaying());
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				updateSeekBar();
				stopTimer();
				setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
			} else if (state == PlaybackState.Paused) {
				startTimer();
				setStatus(CacheStatus.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetSeekBar();
				stopTimer();
				setStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				stopTimer();
				if (playlist != null) {
					AudioItem preparingItem = playlist.getItem(currentTrackIndex);
					if (preparingItem != null && preparingItem.isRemote()) {
						if (audioCache == null || !audioCache.isCached(preparingItem.getUri()))
							showStatus(getString(R.string.buffering));
					}
				}
			}
		}
		
		// The event label combines the action bar title for appIndex with the episode title.
		Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, appIndex) + ")", "Show Track", titleText);
	}
	
	/**
	 * startService makes the service a started one, which Android keeps alive after unbind. The
	 * bind happens once, and later calls only refresh the seek bar.
	 */
	void startAudioService(Intent i) {
		startService(i);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(i, audioConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Skips ids already present, so building the menu again does not duplicate entries; group and
	 * order are both 0.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, title);
	}
	
	/**
	 * STOPPED and READY clear the text; any other status shows its getLabel text.
	 */
	void setStatus(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	// Plays the current track in the given mode: local items and cached files are played
	// directly, remote files are either streamed or downloaded first
	void playTrack(PlayMode playMode) {
		// Does nothing without a playlist or when the playlist rejects currentTrackIndex.
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			// A bound service is given this playlist and activated before the PLAY intent below
			// carries TRACK_INDEX. Without a bound service, only the intent is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item == null)
				return;
			if (item.isLocalFile() || item.isLiveStream()) {
				Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
				i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
				
				// The seek bar's progress is the resume point. It is sent as SEEK_TO and stored in
				// the cache so restoreProgress finds it later.
				int seekTo = getSeekProgress();
				i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
				if (audioCache != null)
					audioCache.setProgress(item.getUri(), seekTo);
				
				CacheStatus status = CacheStatus.PLAYING; 
				setStatus(status);
				startAudioService(i);
			} else if (item.isLiveStream()) {
					
			} else if (item.isRemote()) {
				if (audioCache == null) {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				} else if (audioCache.isCached(item.getUri())) {
					Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
					i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					
					int seekTo = getSeekProgress();
					i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
					audioCache.setProgress(item.getUri(), seekTo);
					
					CacheStatus status = CacheStatus.STREAMING; 
					if (audioService != null && 
							isCurrentFile(audioService.getCurrentItem().getUri())&&
							audioService.isStreaming()) {
						status = CacheStatus.STREAMING;
					} else {
						status = CacheStatus.PLAYING;
					}
					
					setStatus(status);
					startAudioService(i);
				} else {
					// An uncached remote item in stream mode shows PLAYING only when the service
					// already plays this file from a local file; otherwise it shows STREAMING.
					if (PlayMode.STREAM == playMode) {
						Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
						i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
						
						int seekTo = getSeekProgress();
						i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
						audioCache.setProgress(item.getUri(), seekTo);
						
						CacheStatus status = CacheStatus.STREAMING; 
						if (audioService != null && 
								isCurrentFile(audioService.getCurrentItem().getUri())&&
								audioService.isPlayingLocalFile()) {
							status = CacheStatus.PLAYING;
						} else {
							status = CacheStatus.STREAMING;
						}
						
						setStatus(status);
						startAudioService(i);
					} else {
						// Download mode requests a download only when isDownloadable allows it and
						// external storage is present. The arguments are the same as those of the
						// download-and-play menu entry (id 11).
						if (isDownloadable(item.getUri())) {
							String fromUri = item.getUri();
							if (fromUri != null && fromUri.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									// The resume point is stored before the download is requested.
									audioCache.setProgress(item.getUri(), getSeekProgress());
									boolean started = audioCache.download(fromUri, false, true);
									// download reports whether the request was accepted; a false
									// result only shows a toast.
									if (!started)
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. The container gets the pause listener while
	 * playing and the play listener otherwise.
	 */
	void setPlayPauseButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * False when the cache is unbound or the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
	 * PAUSED or ERROR, for example, still count as downloadable.
	 */
	private boolean isDownloadable(String fromUri) {
		boolean downloadable = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(fromUri);
			if (status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING)
				downloadable = true;
		}
		return downloadable;
	}
	
	/**
	 * True whenever the bound service holds the same playlist, whatever track it is on.
	 */
	private boolean isServiceOnPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	private boolean isQueuedOrDownloading(String fromUri) {
		boolean queued = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(fromUri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
				queued = true;
		}
		return queued;
	}
	
	/**
	 * A true result implies audioService is non-null, which the context menu relies on before
	 * calling audioService methods.
	 */
	private boolean isCurrentTrackActive() {
		final boolean currentPlaylist = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		boolean currentItem = false;
		if (currentPlaylist) {
			currentItem = (audioService.getTrackIndex() == currentTrackIndex);
		}
		return currentItem && currentPlaylist;
	}
	
	/**
	 * getCurrentFile returns "" when there is no track, so the length check keeps an empty name
	 * from matching it.
	 */
	final boolean isCurrentFile(String file) {
		return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
	}
	
	/**
	 * Same test as isCurrentTrackActive. The cache records PAUSED before the PAUSE intent goes to
	 * the service.
	 */
	final void pausePlayback() {
		boolean currentPlaylist = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		boolean currentItem = false;
		if (currentPlaylist) {
			currentItem = (audioService.getTrackIndex() == currentTrackIndex);
		}
		if (currentItem && currentPlaylist) {
			if (audioCache != null)
				audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			
			startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	
	/**
	 * Shows free text, unlike setStatus, which maps a CacheStatus to its label.
	 */
	final void showStatus(String status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(status);
	}
	
	/**
	 * 0 when there is no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekProgress() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Does nothing while the cache is unbound, leaving the previous status text.
	 */
	final void refreshStatus(String fromUri) {
		if (audioCache != null) {
			setStatus(audioCache.getStatus(fromUri));
		}
	}
	
	/**
	 * Returns "" when there is no playlist or no item at currentTrackIndex.
	 */
	final String getCurrentFile() {
		AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
		return (item != null) ? item.getUri() : "";
	}

	/**
	 * Only a positive resume point is applied; 0 leaves the seek bar where it is.
	 */
	final void restoreProgress(String fromUri) {
		if (audioCache != null) {
			int resumePoint = audioCache.getProgress(fromUri);
			if (resumePoint > 0 && getSeekBar() != null) {
				seekBar.setProgress(resumePoint);
				setCurrentTimeText(TimeFormatter.formatMillis(resumePoint));
			}
		}
	}
	
	/**
	 * Visible when the service is on this playlist but the playlist's current index is another
	 * track, for example track 4 playing while track 2 is shown. The menu is invalidated only when
	 * visibility actually changes.
	 */
	final void refreshGotoItem() {
		if (goToTrackItem != null) {
			boolean visible = goToTrackItem.isVisible();
			boolean onCurrentTrack = false;
			if (audioService != null && 
					currentTrackIndex != -1 &&
					isServiceOnPlaylist() && playlist != null && playlist.getCurrentIndex() == currentTrackIndex)
				onCurrentTrack = true;
			final boolean makeVisible; 
			makeVisible = this.audioService != null && 
					this.currentTrackIndex != -1 &&
					isServiceOnPlaylist() && !onCurrentTrack;
			if (visible != makeVisible) {
				goToTrackItem.setVisible(makeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}
	
	/**
	 * Recomputes the download, cancel and delete items and invalidates the menu once, only if any
	 * of them changed. Cancel needs DOWNLOADING here, while onPrepareOptionsMenu also accepts
	 * QUEUED.
	 */
	final void refreshMenuItems() {
		boolean needsInvalidate = false;
		if (audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean downloadable = (item != null && item.isRemote() && !audioCache.isCached(currentFile));
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean makeVisible = downloadable && isDownloadable(currentFile);
				if (visible != makeVisible) {
					downloadItem.setVisible(makeVisible);
					needsInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean makeVisible = downloadable && (audioCache != null && audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING);
				if (visible != makeVisible) {
					cancelDownloadItem.setVisible(makeVisible);
					needsInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean makeVisible = item != null && item.isRemote() && audioCache.isCached(getCurrentFile());
				if (visible != makeVisible) {
					deleteItem.setVisible(makeVisible);
					needsInvalidate = true;
				}
			}
		} else {
			// Without a cache or a playlist, all three items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsInvalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsInvalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsInvalidate = true;
			}
		}
		if (needsInvalidate)
			invalidateOptionsMenu();
	}
		
	final void setCurrentTimeText(String text) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(text);
	}
	
	final void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Always looks the bar up again. For a prepared service on this track, max and position come
	 * from the service; otherwise the cached resume point is shown. The seek listener is
	 * reinstalled on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean currentPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean currentItem = false;
			if (currentPlaylist) {
				currentItem = (audioService.getTrackIndex() == currentTrackIndex);
			}
			
			if (audioService.isPrepared() && currentItem) {
				seekBar.setMax(audioService.getDuration());
				int currentPos = audioService.getPosition();
				if (currentPos > 0) {
					seekBar.setProgress(currentPos);
					setCurrentTimeText(TimeFormatter.formatMillis(currentPos));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// seekUpdater runs 1000 ms later on the seek bar's queue, and only while
					// playing.
					seekBar.postDelayed(seekUpdater, 1000);
				}
			} else {
				// Not prepared, or on another track: the cache's resume point for the shown item
				// is used. Without a cache or an item, the time text is left unchanged.
				AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
				if (audioCache != null && item != null) {
					int resumePoint = audioCache.getProgress(item.getUri());
					if (resumePoint > 0) {
						seekBar.setProgress(resumePoint);
						setCurrentTimeText(TimeFormatter.formatMillis(resumePoint));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new SeekListener3(this));
			
			setPlayPauseButtons(audioService.isPlaying() && currentItem);
		}
	}
	
	/**
	 * Does nothing if the ticker is null.
	 */
	final void startTimer() {
		if (playbackTicker != null)
			playbackTicker.start();
	}
	
	/**
	 * The stop is skipped while currentTimeText has not been looked up yet, because the text view
	 * is made visible in the same step.
	 */
	final void stopTimer() {		
		if (playbackTicker != null && currentTimeText != null) {
			playbackTicker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets up the layout, the click and context-menu hooks, the action bar and the background
	 * image; playlist and services are attached later in onStart.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast13535);

		Analytics.init(this);
		
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// An unparsable color is ignored and the layout's own text color stays.
			try {
				int textColor = ColorParser.parseColor("#bebebe"); 
				statusText.setTextColor(textColor);
			} catch (IllegalArgumentException iae) {
				
			}
		}

		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// ActionBarHelper looks up this activity's index by name; the result decides the action
		// bar title below.
		if (appIndex == -1) {
			appIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13535");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, 
					true,  
					themeHelper.resolve(this, "classic"));
				if (appIndex >= 0) {
					ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, appIndex));
				} else {
					ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
				}
		}
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13535_background_image);
		
		// The saved index is drawn here only if a playlist is already present; otherwise onStart
		// draws it.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}
		
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13535_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		
		LifecycleTracker.onCreate(this);

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Items use ids 11 to 19, the same ids handled in onContextItemSelected.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				// Download, cancel and stream entries are offered only for a remote item that is
				// not yet cached.
				boolean downloadable = (item != null && item.isRemote() && !audioCache.isCached(getCurrentFile()));
				if (downloadable) {
					if (downloadEnabled && isDownloadable(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					// Streaming is offered only when the file is not already streaming,
					// downloading, downloaded, playing or paused.
					boolean canStream = false;
					String currentFile = getCurrentFile();
					if (audioCache != null) {
						CacheStatus status = audioCache.getStatus(currentFile);
						canStream = status != CacheStatus.STREAMING &&
								status != CacheStatus.DOWNLOADING &&
								status != CacheStatus.DOWNLOADED &&
								status != CacheStatus.PLAYING &&
								status != CacheStatus.PAUSED;
					}
					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					// isCurrentTrackActive is true only with a bound service, so audioService is
					// non-null whenever the right side runs.
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
					if (isCurrentTrackActive() && 
							(audioService.isPlaying() || 
									audioService.isPaused())) 
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				} else {
					// not downloadable
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						if (isCurrentTrackActive() && audioService.isPlaying())
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						if (isCurrentTrackActive() && 
									(audioService.isPlaying() || 
											audioService.isPaused())) 
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					} else {
						// With no service, isCurrentTrackActive is false, so the || stops before
						// audioService is touched and Play is added.
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Rewind is offered only when the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		// Ids 11 and 12 differ only in the autoplay flag. Without a bound cache, the same request
		// goes to AudioCacheService as a DOWNLOAD intent.
		switch (item.getItemId()) {
		case 11:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, true);
			} else {
				Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
				i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
				startService(i);
			}
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13535");
			break;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
				i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(i);
			}
			break;
		// Cancelling needs the bound cache; otherwise nothing happens.
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;
		case 14:
			playTrack(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13535");
			break;
		// Id 15 follows the preferred playMode, while id 14 always streams.
		case 15:
			playTrack(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13535");
			break;
		case 16:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case 17:
			if (isServiceOnPlaylist()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		// Seeks the service to 0 and clears the resume point of the playlist's current item, which
		// may differ from the shown one. The seek bar resets only when the shown track is the
		// active one.
		case 18:
			if (isServiceOnPlaylist()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						audioCache.setProgress(currentItem.getUri(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 19:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFile());
				startService(i);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Dialog id 0 is built by DialogFactory and filled in onPrepareDialog; other ids go to the
	 * superclass.
	 */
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.podcast_episode_options_menu, menu);

		// These four references let refreshMenuItems, refreshGotoItem and onPrepareOptionsMenu
		// toggle the items later.
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// With shareEnabled false, the share item is removed instead.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();  
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					
					String shareSubject = "";
					
					String title = getTitle().toString();
					if (playlist == null) {
						shareSubject = title;
					} else {
						AudioItem episode = playlist.getItem(currentTrackIndex);
						if (episode != null) {
							String trackName = episode.getTitle();
							String artist = episode.getArtist();
							String album = episode.getAlbum();
							boolean hasArtist = false;
							boolean hasAlbum = false;
							boolean hasDate = false;
							String pubDate = episode.getDate();
							if (artist != null && artist.length() > 0)
								hasArtist = true;
							if (album != null && album.length() > 0)
								hasAlbum = true;
							if (pubDate != null && pubDate.length() > 0)
								hasDate = true;
							// Example: title "Ep", artist "A", album "B" and a parsable date give
							// "Ep (A, B, <date>)". With only a date, the result is "Ep (<date>)"
							// with no leading comma.
							if (hasArtist || hasAlbum || hasDate) {
								trackName = trackName + " (";
								if (hasArtist) {
									trackName += artist;
									if (hasAlbum)
										trackName += ", " + album;
									if (hasDate) {
										Date d = DateParser.parse(pubDate);
										if (d != null)
											trackName += ", " + DateUtils.formatDateTime(this, d.getTime(), 
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (hasAlbum) { 
									trackName += album;
									if (hasDate) {
										Date d = DateParser.parse(pubDate);
										if (d != null)
											trackName += ", " + DateUtils.formatDateTime(this, d.getTime(), 
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (hasDate) {
									Date d = DateParser.parse(pubDate);
									if (d != null)
										trackName += DateUtils.formatDateTime(this, d.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
								trackName += ")";
								
							}
							
							// The episode URI follows the title after a single space.
							shareSubject = trackName + " ";
							shareSubject = shareSubject + episode.getUri();
						}
					}
					
					// Create the share Intent
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareSubject));
					
					// Set the share Intent
					shareActionProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(mi, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		// The drawables are detached so the activity's image is no longer referenced by the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	protected void onNewIntent(Intent intent) {
		// The new intent replaces getIntent so later onStart calls read its TRACK_INDEX.
		if (intent != null) {
			setIntent(intent);
		
			Playlist p = Podcast13535_PlaylistManager.getCurrentPlaylist();
			if (p != null)
				this.playlist = p;
			
			// A missing TRACK_INDEX leaves the shown track unchanged.
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		// The options-menu download never autoplays, like context id 12.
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
		case R.id.stop:
			if (isServiceOnPlaylist()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		// Jumps to the playlist's current index; -1 means nothing is current, so a toast is shown
		// instead.
		case R.id.goto_current_track:
			if (playlist != null) {
				int track = playlist.getCurrentIndex();
				if (track != -1) {
					showTrack(track);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Same steps as context id 18.
			if (isServiceOnPlaylist()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						audioCache.setProgress(currentItem.getUri(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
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
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}
	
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
		// The item is shown when the service is on this playlist and the playlist's current index
		// is set and differs from the shown track, for example index 4 while track 2 is shown.
		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean onCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int track = playlist.getCurrentIndex();
				goToTrackItem.setVisible(onCurrentPlaylist && track != -1 && track != currentTrackIndex);
			} else {
				goToTrackItem.setVisible(false);
			}
		}
		// Recomputes the three download items each time the menu is prepared.
		if (downloadEnabled && audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean downloadable = (item != null && item.isRemote() && !audioCache.isCached(currentFile));
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(currentFile));
			}
			if (cancelDownloadItem != null) {
				// Unlike refreshMenuItems, a QUEUED file also shows the cancel item here.
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentFile));
				
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentFile()));
			}
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	
	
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
	
	public void onSaveInstanceState(Bundle aBundle) {
		super.onSaveInstanceState(aBundle);
		// onCreate reads this key back.
		aBundle.putInt("Track", currentTrackIndex);
	}
	
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		
		// The playlist is fetched only if none is held, so one set by onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast13535_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast13535_PlaylistManager.getCurrentPlaylist();
		}
		
		// An index restored from state wins over the launching intent's TRACK_INDEX.
		if (playlist != null) {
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
		
		
		// The preference is read on every start, so a change made in PodcastPreferences applies
		// when this screen returns.
		playMode = PodcastPreferences.getPlayMode(this);
		
		// The START intent carries PLAYER_TYPE 2, the same value as every PLAY intent this screen
		// sends.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent startService = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
			startService.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(startService, audioConnection, BIND_AUTO_CREATE);
		}
		if (!audioCacheBound && !audioCacheBindingDone) {
			audioCacheBindingDone = true;
			Intent startService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(startService, audioCacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start; onStop unregisters it and nulls
		// the field, so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13535_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast13535_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, filter);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13535_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}
		
		// With no bound service, this does nothing beyond looking up the seek bar.
		updateSeekBar();
		
		Analytics.onScreenView(this, "Podcast Episode");
	}
	
	protected void onStop() {
		super.onStop();
		// The cache is saved under the file name that the cache receiver's LOADED branch matches.
		// Without a bound cache, the save goes as a SAVE_CACHE intent.
		if (audioCache != null) {
			audioCache.saveCache("Podcast13535_cache.dat");
		} else {
			Intent i = 
					new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", 
							null, 
							getApplicationContext(), 
							AudioCacheService.class);
			i.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13535_cache.dat");
			startService(i); }
		// Unbinding resets the flags together, so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBindingDone = false;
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
		
		// These views are dropped here; getSeekBar, setStatus and showStatus look them up again
		// after a restart.
		statusText = null;
		seekBar = null;
		
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		// Back finishes the activity directly, after LifecycleTracker is told.
		finish();
	}
	
	/**
	 * Field initializers run when the activity is constructed, so the ticker exists before
	 * startTimer or stopTimer can be called.
	 */
	private ProgressTicker playbackTicker = new ProgressTicker(new TickerCallback3(this));
	
	/**
	 * updateSeekBar posts this runnable one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdater3(this);
	
	/**
	 * The same connection instance is passed to bindService in onStart or startAudioService and to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection4(this);
}
