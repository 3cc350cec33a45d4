/*
 * Activity that shows one podcast episode from the current playlist and controls its playback and
 * download. onStart fetches the playlist, shows the track, binds AudioService and
 * AudioCacheService and registers three broadcast receivers. onStop saves the cache, unbinds both
 * services, unregisters the receivers and drops its cached view references. The receivers work
 * directly on this class's package-private fields and helpers. showTrack fills the views for one
 * index and lines them up with the player's state, and playWithMode chooses between playing a
 * local or cached file, streaming, and starting a download. Context-menu and options-menu actions
 * use the bound cache service when it is available, and otherwise send intents to
 * AudioCacheService.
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

public class Podcast13533_Episode extends SherlockActivity {
	/**
	 * Bound cache service; null before it is attached and set back to null in onStop, so every use
	 * is null-checked.
	 */
	AudioCacheService audioCache;
	boolean cacheServiceAttached;
	/**
	 * Playlist from Podcast13533_PlaylistManager, taken in onStart and onNewIntent. Most methods
	 * do nothing while it is null.
	 */
	Playlist playlist;
	/**
	 * Bound audio service; set to null in onStop when the binding is released.
	 */
	AudioService audioService;
	boolean audioServiceBound;
	/**
	 * Set just before bindService is called, so onStart does not bind again while a connection is
	 * pending. It is cleared in onStop only when the service was bound.
	 */
	private boolean audioServiceBinding;
	boolean audioCacheServiceBound;
	private boolean audioCacheServiceBinding;
	/**
	 * -1 until onCreate looks it up; a negative result makes the action bar fall back to app_name.
	 */
	int appTitleId = -1;
	/**
	 * Playlist index of the track on show, or -1 for none. It is saved under "Track" in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;
	/**
	 * Defaults to STREAM and is replaced in onStart from PodcastPreferences; the plain play action
	 * (15) uses it.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	private static ThemeHelper themeHelper;
	static {
		themeHelper = new ThemeHelper();
		
	}
	
	private Podcast13533_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13533_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast13533_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	private ImageView backgroundImage;
	
	/**
	 * Gates the download entries of the context menu and the download items of the options menu.
	 */
	private static boolean downloadEnabled = true;
		
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private TextView statusText;
	
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
		
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;	
	
	/**
	 * Package-private so the receivers can look the bar up lazily and hide or fill it.
	 */
	ProgressBar downloadProgressBar;
		
	/**
	 * Created with the activity, and used by AudioCacheServiceReceiver to post the delayed status
	 * refresh after a delete.
	 */
	final Handler handler = new Handler();

	/**
	 * Both listeners are swapped on the buttons container by updatePlayPauseButtons to match the
	 * playing state.
	 */
	private EpisodeResumeClickListener playClickListener = new EpisodeResumeClickListener(this, (byte) 0);
	private EpisodePauseClickListener pauseClickListener = new EpisodePauseClickListener(this, (byte) 0);	
	
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection4(this);		
	private ServiceConnection audioCacheServiceConnection = new EpisodeCacheServiceConnection2(this);
	
	
	/**
	 * Ticks are routed through EpisodeVisibilityRunnable; start and stop are called from the
	 * playback-state branches in showTrack and AudioServiceReceiver.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(new EpisodeVisibilityRunnable(this));
	
	/**
	 * Posted on the seek bar 1000 ms ahead by updateProgressDisplay while the service is playing.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable(this);
	
	/**
	 * Finds the seek bar on first use and keeps it in seekBar; onStop clears the field, so the
	 * next call finds the view again.
	 */
	final SeekBar getSeekBar() {
		
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * The cache's status for the file wins unless it is NONE. For example, cache DOWNLOADED with
	 * trackStatus PLAYING gives DOWNLOADED; with no cache, or with NONE, it gives PLAYING.
	 */
	final CacheStatus resolveStatus(String fileName, CacheStatus trackStatus) {
		CacheStatus fileStatus = CacheStatus.NONE;
		if (audioCache != null) {
			fileStatus = audioCache.getStatus(fileName);
		}
		return fileStatus != CacheStatus.NONE ? fileStatus : trackStatus;				
	}
		
	/**
	 * Does nothing, not even changing trackIndex, unless the playlist exists and has an item at
	 * the index. Otherwise it fills every view for that item, restores saved progress, refreshes
	 * both menus and applies the service's current playback state.
	 */
	void showTrack(int trackIndex) {
		
		if (this.playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			
			if (item != null) {
				this.trackIndex = trackIndex;
				
				String title = item.getTitle();
				String description = item.getDescription();
					
				String formattedDate = "";
				
				// A parsable date is shown as a relative span rounded to minutes; text that cannot
				// be parsed is shown as it is. A missing or empty date hides the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
	
					if (date != null) {
						CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 
								DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						formattedDate = relativeDate.toString();
					}
					else {
						formattedDate = item.getDate();
					}					
				}
								
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);			
				}		
				
				
				String formattedTrack = "";
				TextView trackText = (TextView) findViewById(R.id.track_text);
				
				
				if (this.trackIndex != -1 && playlist != null) {
					
					// The position is 1-based; for example, trackIndex 0 in a ten-item playlist
					// passes 1 and 10 to x_of_y.
					formattedTrack = getString(R.string.x_of_y, this.trackIndex + 1, 
							playlist.size());
					if (trackText != null) {
						trackText.setText(formattedTrack);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else { 
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				TextView dateText = (TextView) findViewById(R.id.date_text);
				
				
				if (formattedDate != null && formattedDate.length() > 0) {
					if (dateText != null) {
						dateText.setText(formattedDate);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {

					if (description != null) {
						descriptionText.setText(description);
					}
					else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}			
				
				
				String artistName = "";
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				
				// With artistName empty, the else branch runs and hides the heading, line and text
				// for the artist.
				if (artistName.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artistName);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);					
				}
									
				// The status starts from the cache; the playback-state branches further down may
				// replace it.
				refreshStatus(item.getUri());
				
				// The seek bar max is set first, from the item's duration in seconds; the saved
				// position is restored afterwards.
								
				
				if (item.getDuration() > 0) {					

					
					setTimeTotal(TimeFormatter.formatSeconds(item.getDuration()));
					
					if (getSeekBar() != null) {
						// The duration is in seconds but positions are in milliseconds, so a
						// 90-second item gives a max of 90000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				
					
				// Only a saved position above zero moves the bar, so a zero leaves the bar where
				// it was.
				updateSavedProgress(item.getUri());
				updateGotoItem();
				updateDownloadMenu();
					
				// These branches match AudioServiceReceiver's STATE_CHANGED handling, so opening a
				// track shows the same state a broadcast would.
				if (audioService != null) {
					
					updatePlayPauseButtons(audioService.isPlaying());
													
					PlaybackState state = audioService.getState();
					if (state == PlaybackState.Playing) {
						updateProgressDisplay();
						stopProgressTicker();
						
						String url1 = getCurrentUrl();
						showStatus(resolveStatus(url1, CacheStatus.PLAYING));
					}
					else if (state == PlaybackState.Paused) {
						startProgressTicker();						
						showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						// A stopped player resets the bar to zero and stops the ticker, the
						// same as AudioServiceReceiver does for Stopped.
						resetProgress();
						stopProgressTicker();						
						
						String url2 = getCurrentUrl();
						showStatus(resolveStatus(url2, CacheStatus.STOPPED));						
					}
					else if (state == PlaybackState.Preparing) {
						stopProgressTicker();	
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(this.trackIndex);
							
							if (item2 != null && item2.isDownloadable()) {
								
								if (audioCache == null || !audioCache.isCached(item2.getUri())) {									
									setStatusMessage(getString(R.string.buffering));	
								}
							}
							 
						}
					}
					
				}									
				
				String playlistName = ActionBarHelper.getTitle(this, appTitleId);
				
				// The event category carries the playlist title, and the label carries the track
				// title.
				Analytics.trackEventWithLabel(
						"Podcast (" + playlistName + ")", 
						"Show Track", 
						title);
			}
		}		
	}	

	/**
	 * Starts the service every time so the intent's action is delivered. It binds only when not
	 * already bound and marks the binding as pending; when the service is already bound, the
	 * progress display is refreshed straight away.
	 */
	void startAndBindAudioService(Intent i) {
		startService(i);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateProgressDisplay();
		}
	}	
	
	/**
	 * Adds an item only if none with this id is present, so each id appears at most once in the
	 * menu.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
		}
	}
	
	/**
	 * STOPPED and READY clear the status text; every other status shows its label.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				
				
				String statusString = status.getLabel(this);				
				statusText.setText(statusString);
			}
			else {
				statusText.setText("");
			}
		}
	}
	
	
	/**
	 * Needs a playlist with a valid trackIndex. A bound service is first given the playlist, reset
	 * and made active. Then a local file or live stream plays at once. A cached downloadable item
	 * plays from the cache. An uncached one streams when force is STREAM, and otherwise starts a
	 * download.
	 */
	void playWithMode(PlayMode force) {
				
		if (this.playlist != null && playlist.isValidIndex(this.trackIndex)) {
			if (audioService != null) {						
				audioService.setPlaylist(playlist);
				
				// Reset the player
				audioService.refresh();
				audioService.setActive(true);
			}				
		
			
			AudioItem item = this.playlist.getItem(trackIndex);
			if (item != null) {
				
				if (item.isLocalFile() || item.isLiveStream()) {							
					Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							
					// The seek bar position in milliseconds becomes the start point and is also
					// stored as the item's saved progress before playback starts.
					int seekPosition = getSeekPosition();						
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
							
					if (audioCache != null) {
						audioCache.setProgress(item.getUri(), seekPosition);
					}

					showStatus(CacheStatus.PLAYING);							
					startAndBindAudioService(intent);	
				}
				else if (item.isLiveStream()) {
  
				}														
				else if (item.isDownloadable()) {
					
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							
							int seekPosition = getSeekPosition();						
							intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
							
							audioCache.setProgress(item.getUri(), seekPosition);

							
							// The label reads STREAMING if the service is already streaming this
							// same file, and PLAYING otherwise.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							}
							else {
								showStatus(CacheStatus.PLAYING);
							}							
							startAndBindAudioService(intent);							
						}
						else {
							if (force == PlayMode.STREAM) {
								Intent msg = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								msg.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
								msg.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
								
								int seekPosition = getSeekPosition();						
								msg.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
								
								audioCache.setProgress(item.getUri(), seekPosition);
								
								// The label reads PLAYING if the service is already playing this
								// file locally, and STREAMING otherwise.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
									showStatus(CacheStatus.PLAYING);
								}
								else {
									showStatus(CacheStatus.STREAMING);
								}
								startAndBindAudioService(msg);
								
							}
							else {
								if (canDownload(item.getUri())) {
									String url = item.getUri();
									
									if (url != null && url.length() > 0) {
										
										
										if (StorageUtils.isExternalStorageAvailable()) {									
											audioCache.setProgress(item.getUri(), getSeekPosition());
											
											// Uses the same arguments as the download-and-play
											// menu action. A false return means the download did
											// not start, which is reported with a toast.
											boolean downloadStarted = audioCache.download(url, false, true);										
											if (!downloadStarted) {
												Toast.makeText(this, R.string.error_unable_to_start_download, 
														Toast.LENGTH_LONG).show();										
											}
										}
										else {
											// Downloads need external storage; without it only a
											// toast is shown.
											Toast.makeText(this, R.string.error_external_storage_not_available, 
													Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}												
				}
			}									
		}
	}	

	/**
	 * Shows exactly one of the two buttons and sets the buttons container's click to the opposite
	 * action, pause while playing and play otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}		
		
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}		
		if (pauseButton != null) {
			pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * False without a cache. Otherwise true for any status other than QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, including NONE.
	 */
	private boolean canDownload(String url) {
		boolean canDownload = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				canDownload = true;
			}
		}
		return canDownload;
	}
	
	/**
	 * True when the bound service's playlist id belongs to this playlist, whatever track or state
	 * the service is in.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
	}
	
	/**
	 * False without a cache; true only for QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean queued = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				queued = true;
			}
		}
		return queued;
	}	
	
	/**
	 * Also requires the service's track to be the one on show. It does not check whether the
	 * service is playing or paused, so callers test that separately.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null &&
			playlist.hasId(audioService.getPlaylistId())
			&&  audioService.getTrackIndex() == trackIndex;
	}	
	
	
	final boolean isCurrentFile(String fileName) {
		// An empty name never matches, even though getCurrentUrl returns "" when no track is
		// shown.
		return fileName != null && fileName.length() > 0 
				&& fileName.equals(this.getCurrentUrl());
	}	
		
	/**
	 * Acts only when the shown track is the one the service holds. PAUSED is written to the cache
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {		
		if (audioService != null && playlist != null && 			
				playlist.hasId(audioService.getPlaylistId()) &&  			
				audioService.getTrackIndex() == trackIndex) {
			
			if (audioCache != null) {
				audioCache.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}
			
			Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
						
			startService(i);			
		}		
	}	
	
    /**
     * Shows free text in the status view, unlike showStatus, which shows the label of a
     * CacheStatus.
     */
    final void setStatusMessage(String message) {
    	if (statusText == null) {
    		statusText = (TextView) findViewById(R.id.status_text);    		
    	}
    	if (statusText != null) {
    		statusText.setText(message);
    	}
    }	
    
    /**
     * Milliseconds from the seek bar, or 0 when the bar cannot be found.
     */
    private int getSeekPosition() {
		int seekPosition = 0;
		if (getSeekBar() != null) {
			seekPosition = seekBar.getProgress();						
		}	    	
    	
		return seekPosition;
    }
    
	/**
	 * Without a cache the status text is left unchanged.
	 */
	final void refreshStatus(String fileName) {
		if (audioCache != null) {		
			showStatus(audioCache.getStatus(fileName));
		}
	}		
	
	
	final String getCurrentUrl() {
		// Returns "" when there is no playlist or no item at trackIndex.
		AudioItem item = playlist != null ? playlist.getItem(this.trackIndex) : null;
		return item != null ? item.getUri() : "";
	}
	
	/**
	 * A saved position of zero or less leaves the seek bar and the time label untouched.
	 */
	final void updateSavedProgress(String url) {
		if (audioCache != null) {
			int savedProgress = audioCache.getProgress(url);
			if (savedProgress > 0 && getSeekBar() != null) {					
				seekBar.setProgress(savedProgress);
				setTimeCurrent(TimeFormatter.formatMillis(savedProgress));
			}
		}					
	}		
	    
    /**
     * The item is visible only when a service is bound, a track is shown, the service is playing
     * this playlist, and the playlist's current index differs from the shown track. The menu is
     * rebuilt only when the visibility actually changes.
     */
    final void updateGotoItem() {
		if (gotoTrackItem != null) {
		
			boolean visibility = gotoTrackItem.isVisible();
			boolean playing = audioService != null && trackIndex != -1;
			
			if (playing) {
				playing = isPlaylistPlaying();
				
				if (playing) {					
					Playlist currentPlaylist = playlist;
					
					int currentTrack = currentPlaylist.getCurrentIndex();
					
					int thisTrack = trackIndex;					
					playing = currentTrack != thisTrack;														
				}
			}
			
			Playlist currentPlaylist = playlist;
			AudioService service = audioService;
			if (visibility != playing) {			
				gotoTrackItem.setVisible(playing);
				invalidateOptionsMenu();
			}
		}			
	}
    
	private void setTimeTotal(String value) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(value);
		}
	}		

	
	/**
	 * Brings the three download items up to date after a cache or download event. Download shows
	 * for a downloadable, uncached item that canDownload allows. Cancel shows for an uncached item
	 * whose status is DOWNLOADING. Delete shows for a downloadable, cached item. Without a cache
	 * or playlist all three are hidden, and the menu is rebuilt only if some visibility changed.
	 */
	final void updateDownloadMenu() {
		boolean menuChanged = false;
		
		if (audioCache != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			
			AudioItem item = playlist.getItem(trackIndex);
			boolean canDownload = item != null && item.isDownloadable() && !audioCache.isCached(currentUrl);
			
			if (downloadItem != null) {
				boolean visibility = downloadItem.isVisible();
				if (visibility != (canDownload && this.canDownload(currentUrl))) {
					downloadItem.setVisible(canDownload && this.canDownload(currentUrl));
					menuChanged = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean cancelEnabled = audioCache != null && audioCache.getStatus(currentUrl) == CacheStatus.DOWNLOADING;
								
				boolean visibility = cancelDownloadItem.isVisible();
				if (visibility != (canDownload && cancelEnabled)) {
					cancelDownloadItem.setVisible(canDownload && cancelEnabled);
					menuChanged = true;
				}
			}
			
			if (deleteItem != null) {
				boolean visibility = deleteItem.isVisible();
				if (visibility != (item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl()))) {
					deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl()));
					menuChanged = true;
				}
			}
			
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}			
		}
		if (menuChanged) {
			invalidateOptionsMenu();
		}
	}	
    
	
    final void setTimeCurrent(String value) {
    	if (currentTimeText == null) {
    		currentTimeText = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeText != null) {
    		currentTimeText.setText(value);
    	}
    }

    /**
     * Sets the bar to zero and the current time to "0:00".
     */
    final void resetProgress() {
    	if (seekBar == null) {			
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}	  
		setTimeCurrent("0:00");   	
    }    
    
    /**
     * Does nothing without a bound service. When the service is prepared on this track, the bar
     * takes its duration and position, and the next update is scheduled while playing. Otherwise
     * the cache's saved progress for the shown item is used, falling back to zero. The seek bar
     * lookup is repeated on every call.
     */
    final void updateProgressDisplay() {

    	seekBar = (SeekBar) findViewById(R.id.seekbar);   	
    	if (seekBar != null && audioService != null) {
    		
    		boolean playing = playlist != null && playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex;    		
    		
    		if (audioService.isPrepared() && playing) {

    			seekBar.setMax(audioService.getDuration());
	    		
    			int progress = audioService.getPosition();
    			if (progress > 0) {    				
    				seekBar.setProgress(progress);
    				setTimeCurrent(TimeFormatter.formatMillis(progress));
    			}    			    			    			
    			else {
    				seekBar.setProgress(0);
    				setTimeCurrent("0:00");
    			}
    			
    			
    			int totalTime = audioService.getDuration();
    			if (totalTime > 0) {
    				setTimeTotal(TimeFormatter.formatMillis(totalTime));
    			}
    			else {
    				setTimeTotal("0:00");
    			}
    			
	    		if (audioService.isPlaying()) {
	    			
	    			// Schedule the next position update while playing
	    			seekBar.postDelayed(progressUpdater, 1000);	    			
	    		}	     
    		}
    		else {
    			int progress = 0;
    			
    			AudioItem item = null;
    			if (playlist != null) {
    				item = playlist.getItem(this.trackIndex);
    			}
    			if (audioCache != null && item != null) {     				    			
    				progress = audioCache.getProgress(item.getUri());
	    			if (progress > 0) {
	    				seekBar.setProgress(progress);
	    				setTimeCurrent(TimeFormatter.formatMillis(progress));
	    			}
	    			else {
	    				seekBar.setProgress(0);
	    				setTimeCurrent("0:00");
	    			}
    			}
    			else {
    				seekBar.setProgress(0);
    			}
    		}
    		    		    		    		
    		// A new listener is attached on every call, replacing the previous one.
    		seekBar.setOnSeekBarChangeListener(
	    		new EpisodeSeekBarListener3(this));
    		
    		updatePlayPauseButtons(audioService.isPlaying() && playing);    		
    	}     
    }    
       
    /**
     * Playback has stopped moving, so the ticker blinks the time label until stopProgressTicker.
     */
    final void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
    }
    
    /**
     * The ticker stops only once the current-time view has been looked up, since that view is
     * made visible here.
     */
    final void stopProgressTicker() {
    	if (progressTicker != null) {
    		if (currentTimeText != null) {
    			progressTicker.stop();
    			currentTimeText.setVisibility(View.VISIBLE);
    		}
    	} 
    }	    	

	@Override
	public void onBackPressed() {		
		LifecycleTracker.onBackPressed(this);
		
		// Calls finish directly after notifying the lifecycle tracker, without calling the
		// superclass.
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 11 to 19 are the ones onCreateContextMenu adds; any other id goes to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		// 11 downloads and then plays, and 12 only downloads. The two differ only in the last
		// download argument or in the AUTOPLAY extra.
		case 11:
			if (this.audioCache != null) {
				audioCache.download(getCurrentUrl(), false, true);
			}
			else {				
	 			// Without a bound cache the request goes to AudioCacheService as an intent; its
	 			// DOWNLOADED broadcast later reads AUTOPLAY to decide whether to start playback.
	 			Intent intent = new Intent(
	 				"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
	 				getApplicationContext(), AudioCacheService.class);
	
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
	 			startService(intent);
			}
 			
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13533");
			break;
		
		case 12:
			if (this.audioCache != null) {
				this.audioCache.download(getCurrentUrl(), false, false);							
			}
			else {
	 			Intent intent = new Intent(
	 				"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
	 				getApplicationContext(), AudioCacheService.class);
	
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
	 			startService(intent);
			}								
			
			break;
			
		// 14 always streams, while 15 uses the mode from preferences.
		case 14:
			playWithMode(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13533");
			break;			
			
		case 13:
			if (this.audioCache != null) {
				this.audioCache.cancelDownload(getCurrentUrl());
			}
			break;			
			
		case 15:
			playWithMode(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13533");
			break;
			
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
			
		case 17:
			if (isPlaylistPlaying()) {				
				Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(i);
			}
			break;
			
		// Seeks the service to 0 and clears the saved progress of the playlist's current item. The
		// bar resets only when that item is the one on show.
		case 18:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				
				if (audioCache != null) {
					if (playlist != null) {
						AudioItem trackItem = playlist.getCurrentItem();					
						if (trackItem != null) {
							audioCache.setProgress(trackItem.getUri(), 0);
						}
					}
				}				
				
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
			}
			break;			
			
		case 19:
			if (this.audioCache != null) {
				this.audioCache.deleteItem(getCurrentUrl());
			}
			else {				
	 			Intent intent = new Intent(
	 				"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
	 				getApplicationContext(), AudioCacheService.class);
	
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
	 			startService(intent);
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
		setContentView(R.layout.podcast_episode_podcast13533);
		Analytics.init(this);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// If the color cannot be parsed, the status text keeps its default color.
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));				
			}
			catch (IllegalArgumentException e) {
				
			}			
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);			
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing the play button, the pause button or the buttons container opens the
			// audio context menu.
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
		
		if (appTitleId == -1) {
			appTitleId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13533");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			
			
			
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
			
			if (appTitleId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, appTitleId));
			}
			else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13533_background_image);
		}
		
		if (savedInstanceState != null) {
			// A track restored from the bundle is shown only if a playlist is already set.
			trackIndex = savedInstanceState.getInt("Track");					
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}		
		
		if (playlist != null && trackIndex == -1) {
			Intent i = this.getIntent();
			if (i != null) {
				// This local index only feeds showTrack, which sets the trackIndex field when the
				// playlist has that item.
				int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13533_PlaylistManager.getCurrentPlaylist();

				
				showTrack(trackIndex);				
			}
		}
		
		
		LifecycleTracker.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCache != null && playlist != null) {
												
				AudioItem item = playlist.getItem(trackIndex);												
				// Items that are missing, not downloadable or already cached get only the play,
				// pause and stop entries. Other items get the download, cancel, stream, pause and
				// stop entries.
				boolean restricted = item == null ||
						!item.isDownloadable() || // Don't allow download options if file can't be downloaded
						audioCache.isCached(getCurrentUrl()); // If it's already in cache, don't allow download options

				
				if (!restricted) {
										
					if (downloadEnabled && canDownload(getCurrentUrl())) {
			
						addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);

						addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
					}		
					
					String url = getCurrentUrl();
					// Streaming is offered only when the file is not streaming, downloading,
					// downloaded, playing or paused.
					boolean streamEnabled = false;
					if (audioCache != null) {
						CacheStatus status = audioCache.getStatus(url);
	
						// Don't stream the following cases
						if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && 
							status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
							streamEnabled = true;
						}
					}					
					
					if (streamEnabled) {
	
						addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
					}	
					
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackPlaying() && 
							(audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {

					if (audioService != null) {					
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
						}
						
						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
						}
						
						if (isCurrentTrackPlaying() && 
								(audioService.isPlaying() || audioService.isPaused())) {
							addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else {
						// Here audioService is null, so isCurrentTrackPlaying is false, the second
						// test is never evaluated, and Play is always added.
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
						}										
					}
				}
				
				// The seekBar field is null after onStop until it is looked up again, so rewind is
				// offered only once the bar has been found and has moved.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);					
				}					
				
				// Delete is offered for any cached file, whichever branch ran above.
				if (audioCache.isCached(getCurrentUrl())) {
					addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
				}				
			}						
					
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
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
		MenuInflater inflater = getSupportMenuInflater();		
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
			
		// These references are used by updateGotoItem, updateDownloadMenu and
		// onPrepareOptionsMenu, and stay null until the menu has been created.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
				if (share != null) {
					share.a("share_history.xml");
					
					String s = "";					
					String activityTitle = getTitle().toString();
					
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(trackIndex);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							
							// For example, artist "A", no album and a parsable date give "Title
							// (A, <date>) url". An unparsable date is left out.
							boolean showArtist = artist != null && artist.length() > 0;
							boolean showAlbum = album != null && album.length() > 0;
							boolean showDate = date != null && date.length() > 0;
													
							if (showArtist || showAlbum || showDate) {
								// Builds "Title (Artist, Album, Date)", leaving out the missing parts
								title += " (";
								if (showArtist) {
									title += artist; 									
									if (showAlbum) {
										title += ", " + album;
									}
									if (showDate) {
										Date mDate = DateParser.parse(date);
										if (mDate != null) {
											title += ", " + DateUtils.formatDateTime(this, mDate.getTime(), 								
												DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}								
								else if (showAlbum) {									
									title += album;
									if (showDate) {
										Date mDate = DateParser.parse(date);
										if (mDate != null) {
											title += ", " + DateUtils.formatDateTime(this, mDate.getTime(), 								
												DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
										}								
									}
								}
								else if (showDate) {
									Date mDate = DateParser.parse(date);
									if (mDate != null) {
										// With only a date there is nothing before it, so no comma
										// is added.
										title += DateUtils.formatDateTime(this, mDate.getTime(), 								
											DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
									}									
								}
								title += ")";
							}							
							s = title + " ";

							String url = item.getUri();
																
							s += url;
						}
					}
					else {
						// Without a playlist, the share text is just the activity title.
						s = activityTitle;
					}
											
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, s));
					
					share.a(shareIntent);								
				}
			}
		}
		else {
			// When sharing is disabled the share item is removed from the menu entirely.
			menu.removeItem(R.id.share);
		}
		
        ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {		
		LifecycleTracker.onDestroy(this);
				
		super.onDestroy();

		// Drops the background drawables after super.onDestroy so the activity stops holding the
		// image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}		
	}	

	@Override
	protected void onNewIntent(Intent intent) {
		
		if (intent != null) {
			
			// setIntent makes later getIntent calls, as in onStart, see this intent.
			setIntent(intent);									
			
			// The playlist is replaced only when the manager has one. A missing or -1 index leaves
			// the shown track as it is.
			Playlist newPlaylist = Podcast13533_PlaylistManager.getCurrentPlaylist();								
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);				
			}						
		}
		
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		
		case R.id.stop:
			if (isPlaylistPlaying()) {				
				Intent i = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(i);
			}
			break;			
		case R.id.preferences:
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			break;
		case R.id.download:
			if (this.audioCache != null) {
				this.audioCache.download(getCurrentUrl(), false, false);							
			}
			else {
	 			Intent intent = new Intent(
	 				"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
	 				getApplicationContext(), AudioCacheService.class);
	
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
	 			startService(intent);
			}
			 			
			break;
			
		case R.id.cancel_download:
			if (this.audioCache != null) {
				this.audioCache.cancelDownload(getCurrentUrl());
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentTrackIndex = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, which is reported with a toast.
				if (currentTrackIndex != -1) {
					showTrack(currentTrackIndex);
				}
				else {					
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}											
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
						
		case R.id.rewind:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				
				if (audioCache != null) {
					if (playlist != null) {
						AudioItem trackItem = playlist.getCurrentItem();					
						if (trackItem != null) {
							audioCache.setProgress(trackItem.getUri(), 0);
						}
					}
				}
				
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}				
			}
			break;
			
		case R.id.delete:
			if (this.audioCache != null) {
				this.audioCache.deleteItem(getCurrentUrl());
			}
			else {				
	 			Intent intent = new Intent(
	 				"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
	 				getApplicationContext(), AudioCacheService.class);
	
	 			intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
	 			startService(intent);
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
		boolean enabled;
		// Visibility is worked out from scratch each time the menu is prepared. The goto item
		// needs the service on this playlist with a current index that is neither -1 nor the shown
		// track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				enabled = playlist.hasId(audioService.getPlaylistId());
				
				enabled = enabled && playlist.getCurrentIndex() != -1 && 
					playlist.getCurrentIndex() != trackIndex;
					
				gotoTrackItem.setVisible(enabled);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		if (downloadEnabled && audioCache != null && playlist != null) {
			
			String currentUrl = getCurrentUrl();
			
			AudioItem item = playlist.getItem(trackIndex);
			boolean canDownload = item != null && item.isDownloadable() && !audioCache.isCached(currentUrl);
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && this.canDownload(currentUrl));
			}
			
			if (cancelDownloadItem != null) {				
				// Here cancel shows for QUEUED as well as DOWNLOADING, through
				// isQueuedOrDownloading.
				cancelDownloadItem.setVisible(canDownload && this.isQueuedOrDownloading(currentUrl));	
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl()));
			}
										
		}
		else {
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
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState); // Always call the superclass so it can restore the view hierarchy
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
	public void onSaveInstanceState(Bundle savedState) {		
		super.onSaveInstanceState(savedState); // Always call the superclass so it can save the view hierarchy state
		
		// Read back as "Track" in onCreate.
		savedState.putInt("Track", trackIndex);
	}	

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
									
		Intent intent;
				
		// The playlist is fetched only when none is set, so one set in onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast13533_PlaylistManager.getCurrentPlaylist();						
									
			playlist = (Podcast13533_PlaylistManager
					.getCurrentPlaylist());			
			
			Playlist currentPlaylist = playlist;
		}

	
		if (playlist != null) {						
			
			// A known trackIndex takes priority; otherwise the launching intent's TRACK_INDEX is
			// used, and -1 shows nothing.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {			
			
				Intent i = this.getIntent();
				if (i != null) {
					int mTrackIndex = i.getIntExtra("TRACK_INDEX", -1);
					
					if (mTrackIndex != -1) {
						showTrack(mTrackIndex);				
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// The binding flag is set before bindService, so a second onStart before the connection
		// arrives does not bind twice.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;

			intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// The START intent carries the same player type 2 as the PLAY intents, which
			// AudioServiceReceiver tests for.
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		if (!audioCacheServiceBound && !audioCacheServiceBinding) {
			audioCacheServiceBinding = true;

			intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			this.bindService(intent, audioCacheServiceConnection,
					BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Each receiver is registered only if the field is null; onStop unregisters it and
			// clears the field, so each start registers it once.
			audioServiceReceiver = new Podcast13533_Episode$AudioServiceReceiver(this);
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
			
			fileDownloaderReceiver = new Podcast13533_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}		
		
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");					
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);						
			
			audioCacheReceiver = new Podcast13533_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		
		// Changes nothing while audioService is still null, which holds here until the new binding
		// connects.
		updateProgressDisplay();		
		Analytics.onScreenView(this, "Podcast Episode");
	}
	
	/**
	 * Saves the cache under the same file name that the LOADED branch checks for, through the
	 * bound cache or else by intent. It then unbinds both services, clears their flags and
	 * references, and unregisters all three receivers so no broadcast reaches the stopped screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCache != null) {
			audioCache.saveCache("Podcast13533_cache.dat");
		}
		else {
			Intent i = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13533_cache.dat");
			
			this.startService(i);
		}
		
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
						
			audioService = null;
		}
		
		if (audioCacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			audioCacheServiceBound = false;
			audioCacheServiceBinding = false;
			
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

		// Cleared so that after a restart these views are looked up again rather than reused.
		statusText = null;
		seekBar = null;		
		
		
		LifecycleTracker.onStop(this);
		
		Analytics.onStop(this);
	}
}
