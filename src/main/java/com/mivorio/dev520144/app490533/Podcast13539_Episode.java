/*
 * Displays one track of the Podcast13539 playlist with play/pause controls, a seek bar and a
 * status line, plus download, cancel, delete, rewind and stop actions offered in both an options
 * menu and a context menu. onStart loads the playlist, binds the playback service and the audio
 * cache service through two ServiceConnection objects, and registers three broadcast receivers.
 * onStop saves the cache file, unbinds both services, clears their references and unregisters the
 * receivers. The receivers and listeners call back into the package-visible methods here
 * (showTrack, showStatus, updateOptionsMenu, bindSeekBar) to keep the views in step. Playback is
 * requested by starting AudioService with action intents; downloads go to AudioCacheService by
 * direct call when it is bound, or by intent when it is not.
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

public class Podcast13539_Episode extends SherlockActivity {

	/**
	 * Static switch: while it is false, onPrepareOptionsMenu hides the download, cancel and delete
	 * items, and the context menu omits its two download entries.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	Playlist playlist;
	/**
	 * Position of this screen in ActionBarHelper's list, looked up in onCreate. While it is
	 * negative, the app name is used as the action bar title.
	 */
	int activityIndex = -1;
	/**
	 * Index into playlist of the shown track; -1 means none. It is saved under "Track" in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int currentTrackIndex = -1;
	
	/**
	 * Only ever false here, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	
	private TextView totalTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	AudioService audioService;
	/**
	 * serviceBinding marks a bind request in progress, so onStart and startAudioService do not
	 * bind twice; onStop clears both flags together.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	private Podcast13539_Episode$AudioServiceReceiver audioServiceReceiver;
	
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private Podcast13539_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	private Podcast13539_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created with the activity; AudioCacheServiceReceiver posts its delayed status reset through
	 * it.
	 */
	final Handler handler = new Handler();

	boolean seeking;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView statusText;
	/**
	 * Looked up lazily by the receivers the first time they need it, then reused.
	 */
	ProgressBar downloadProgress;
	
	/**
	 * setPlayControls reuses these two listener instances to switch what a tap on the buttons area
	 * does.
	 */
	private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte) 0);

	private PauseClickListener2 pauseClickListener = new PauseClickListener2(this, (byte) 0);
	
	private ServiceConnection serviceConnection = new AudioServiceConnection2(this);
	
	private ServiceConnection audioCacheConnection = new AudioCacheConnection2(this);

	/**
	 * Runs PulseTask while playback is paused; startPulse and stopPulse drive it.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(new PulseTask(this));
	
	/**
	 * These options menu items are cached in onCreateOptionsMenu and stay null until the menu
	 * exists, which every visibility update checks for.
	 */
	private MenuItem downloadItem;
	
	private MenuItem cancelDownloadItem;
	
	private MenuItem deleteItem;
	
	private MenuItem gotoCurrentTrackItem;

	/**
	 * bindSeekBar posts this on the seek bar one second later when the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater6(this);
	
	/**
	 * Lazily finds and caches the seek bar. Callers test the return value and then use the seekBar
	 * field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Example: if the cache reports NONE, or no cache service is bound, a default of PLAYING gives
	 * PLAYING; if the cache reports DOWNLOADED, the result is DOWNLOADED.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus defaultStatus) {
		CacheStatus result = (audioCacheService != null) ? audioCacheService.getStatus(url) : CacheStatus.NONE; 
		
		// If the status for the item is NONE...
		if (result == CacheStatus.NONE) {
			// ...use the defaultStatus instead
			result = defaultStatus;
		}
		
		return result;
	}

	/**
	 * Makes trackIndex the shown track and refills the title, position, date, description and
	 * artist views from its AudioItem. It then sets the status, duration, saved progress and
	 * menus, and, when the playback service is bound, the controls for the service's state. An
	 * index with no item leaves both the screen and currentTrackIndex unchanged.
	 */
	final void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem trackItem = playlist.getItem(trackIndex);
			
			if (trackItem != null) {
				currentTrackIndex = trackIndex;
				
				String title = trackItem.getTitle();
				String artist = "";
				String description = trackItem.getDescription();
				String dateText = "";
				
				// A date that DateParser can parse becomes relative, abbreviated text measured
				// against now; an unparsable one is shown as the raw string.
				if (trackItem.getDate() != null && trackItem.getDate().length() > 0) {
					Date date = DateParser.parse(trackItem.getDate());
					Date now = new Date();
					
					if (date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						dateText = trackItem.getDate();
					}
				}
				
				final TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				
				TextView trackView = (TextView) findViewById(R.id.track_text);
				
				if (currentTrackIndex != -1 && playlist != null) {
					// Example: index 0 in a 12-item playlist formats x_of_y with 1 and 12.
					String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else if (trackView != null) {
					trackView.setVisibility(View.GONE);
				}
				
				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateText);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else if (dateView != null) {
					dateView.setVisibility(View.GONE);
				}

				// Set the description
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					}
					else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}
				
				// Set the artist
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				
				// artist is always the empty string here, so the artist heading, line and text are
				// always hidden.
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
				}
				else {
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

				// Set the status
				refreshStatus(trackItem.getUri());

				// Set the duration
				if (trackItem.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(trackItem.getDuration()));
					
					if (getSeekBar() != null) {
						seekBar.setMax(trackItem.getDuration() * 1000);
					}
				}

				// Set the current progress
				restoreProgress(trackItem.getUri());

				updateGotoItem();
				updateOptionsMenu();
				
				// Same state handling as AudioServiceReceiver's STATE_CHANGED branch, but reading
				// the state directly from the bound service.
				if (audioService != null) {
					setPlayControls(audioService.isPlaying());
					PlaybackState clientState = audioService.getState();

					if (clientState == PlaybackState.Playing) {
						bindSeekBar();
						stopPulse();
						
						showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
					}
					else if (clientState == PlaybackState.Paused) {
						startPulse();
						
						showStatus(CacheStatus.PAUSED);
					}
					else if (clientState == PlaybackState.Stopped) {
						resetProgress();
						stopPulse();
						
						showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
					}
					else if (clientState == PlaybackState.Preparing) {
						stopPulse();
						
						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrackIndex);
							if (item != null) {
								if (item.isDownloadable()) {
									if (audioCacheService == null || !audioCacheService.isCached(item.getUri())) {
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				
				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, activityIndex) + ")", "Show Track", title);
			}
		}
	}
	
	/**
	 * Starting the service before binding means it stays started after onStop unbinds. A bind is
	 * issued only when none is held, and serviceBinding stops onStart from issuing a second one.
	 */
	void startAudioService(Intent serviceIntent) {
		startService(serviceIntent);
		
		if (!serviceBound) {
			serviceBinding = true;
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			bindSeekBar();
		}
	}
	
	/**
	 * Adds the item only if its id is not already present. For example, pause (16) can be reached
	 * from two branches but appears once.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleId);
		}
	}

	/**
	 * STOPPED and READY blank the status line; every other status shows its label.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				statusText.setText(status.getLabel(Podcast13539_Episode.this));
			} else {
				statusText.setText("");
			}
		}
	}
	
	/**
	 * Decides how to play the shown track. Local files and live streams play directly. A
	 * downloadable item plays from the cache when it is cached, is streamed in STREAM mode, and is
	 * otherwise downloaded with autoplay when canDownload allows. An invalid index does nothing,
	 * and a downloadable item with no cache service bound shows an error toast.
	 */
	void playTrack(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			// The PLAY intents below carry only a track index, so the bound service is given this
			// playlist first.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			if (currentItem != null) {
				if (currentItem.isLocalFile() || currentItem.isLiveStream()) {
					// Play the local file or external item
					Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
					serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					
					// Playback starts from the seek bar position, which is also stored as the
					// track's progress in the cache service.
					int seek = getSeekPosition();
					serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seek);
					if (audioCacheService != null) {
						audioCacheService.setProgress(currentItem.getUri(), seek);
					}
					
					showStatus(CacheStatus.PLAYING);
					
					startAudioService(serviceIntent);
				}
				else if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
					// Check whether the item is already stored in the cache
					if (audioCacheService != null) {
						if (audioCacheService.isCached(currentItem.getUri())) {
							// Play the locally cached copy
							Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
							serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	
							int seek = getSeekPosition();
							serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seek);
							audioCacheService.setProgress(currentItem.getUri(), seek);
							
							// The label shows STREAMING when the service is already streaming this
							// same track, and PLAYING otherwise.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							}
							else {
								showStatus(CacheStatus.PLAYING);
							}

							startAudioService(serviceIntent);
						}
						else if (playMode == PlayMode.STREAM) {
							// Stream the remote file
							Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
							serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	
							int seek = getSeekPosition();
							serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seek);
							audioCacheService.setProgress(currentItem.getUri(), seek);
							
							// In STREAM mode the label shows PLAYING only if the service is
							// already playing this track from a local file.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
								showStatus(CacheStatus.PLAYING);
							}
							else {
								showStatus(CacheStatus.STREAMING);
							}
							
							startAudioService(serviceIntent);
						}
						else if (canDownload(currentItem.getUri())) {
							String uri = currentItem.getUri();
							
							if (uri != null && uri.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									audioCacheService.setProgress(currentItem.getUri(), getSeekPosition());

									// Start download
									if (!audioCacheService.download(uri, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
	 * Shows exactly one of the play and pause buttons and makes a tap on the buttons area do the
	 * opposite action: pause while playing, play otherwise.
	 */
	void setPlayControls(boolean playing) {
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
			// Clicking on the buttons pauses audio if playing, or resumes audio if paused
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
	 * Returns false when no cache service is bound. Example: status NONE or CANCELLED gives true,
	 * while DOWNLOADED gives false.
	 */
	private boolean canDownload(String url) {
		boolean result = false;
		
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(url);
			
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				// Download is only allowed if the item is not Queued, Downloading, Downloaded, or Playing
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * True whenever the bound service holds this screen's playlist, whichever track it is on.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Gates the cancel entries; returns false when no cache service is bound.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean result = false;
		
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(url);
			
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				// Cancel is allowed if the item is Queued or Downloading
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Stricter than isPlayingPlaylist: the service's track index must also equal the shown track.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
	}

	/**
	 * A null or empty url never matches, even when getCurrentUrl returns "" because no playlist is
	 * loaded.
	 */
	final boolean isCurrentTrack(String url) {
		return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
	}

	/**
	 * Stores PAUSED in the cache before sending PAUSE, so resolveStatus reports PAUSED for this
	 * url afterwards.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}
			
			startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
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
	 * Returns the seek bar progress in milliseconds, or 0 when the seek bar is missing.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Does nothing while the cache service is unbound, so the previous status text stays.
	 */
	final void refreshStatus(String url) {
		if (audioCacheService != null) {
			showStatus(audioCacheService.getStatus(url));
		}
	}
	
	/**
	 * Returns "" when no playlist is loaded; otherwise the uri of the item at currentTrackIndex.
	 */
	final String getCurrentUrl() {
		return (playlist != null) ? playlist.getItem(currentTrackIndex).getUri() : "";
	}
	
	/**
	 * Only a positive saved progress is applied; 0 leaves the seek bar and time text unchanged.
	 */
	final void restoreProgress(String url) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(url);
			
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}
	
	/**
	 * Invalidates the menu only when visibility actually changes, so frequent state broadcasts do
	 * not rebuild it.
	 */
	final void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean oldVisible = gotoCurrentTrackItem.isVisible();
			boolean newVisible = false;

			// Current Track is visible if we are playing, the current
			// playlist is valid, the track index is valid, and the
			// currently playing track is NOT the current highlighted track
			if (audioService != null && currentTrackIndex != -1 && isPlayingPlaylist()) {
				if (playlist == null || playlist.getCurrentIndex() != currentTrackIndex) {
					newVisible = true;
				}
			}

			if (oldVisible != newVisible) {
				gotoCurrentTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Download and cancel are gated on isDownloadable, which requires the url
	 * to be uncached; delete on a downloadable item that is cached.
	 */
	final void updateOptionsMenu() {
		// Collects whether any item changed, so the menu is invalidated at most once per call.
		boolean doInvalidate = false;
		
		if (audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			
			boolean isDownloadable = (item != null && item.isDownloadable() && !audioCacheService.isCached(url));
	
			if (downloadItem != null) {
				boolean oldVisible = downloadItem.isVisible();
				boolean newVisible = (isDownloadable)? canDownload(url) : false;
				
				if (oldVisible != newVisible) {
					downloadItem.setVisible(newVisible);
					doInvalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean oldVisible = cancelDownloadItem.isVisible();
				boolean newVisible = (isDownloadable)? (audioCacheService != null && audioCacheService.getStatus(url) == CacheStatus.DOWNLOADING) : false;
				
				if (oldVisible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					doInvalidate = true;
				}
			}
			
			if (deleteItem != null) {
				boolean oldVisible = deleteItem.isVisible();
				boolean newVisible = (item != null && item.isDownloadable())? (audioCacheService.isCached(getCurrentUrl())) : false;
				
				if (oldVisible != newVisible) {
					deleteItem.setVisible(newVisible);
					doInvalidate = true;
				}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				doInvalidate = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				doInvalidate = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				doInvalidate = true;
			}
		}
		
		if (doInvalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Resets the seek bar and time text to the start, for example when playback stops.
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
	 * Always looks the seek bar up again. It fills the bar from the live service when the service
	 * is prepared and on this screen's track, and otherwise from the progress saved in the cache
	 * service. It then attaches the seek listener and sets the play controls. Nothing happens
	 * while the playback service is unbound.
	 */
	final void bindSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// isPlaying here means the service holds this playlist at the shown track, not that
			// audio is actually playing.
			boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
			if (audioService.isPrepared() && isPlaying) {

				seekBar.setMax(audioService.getDuration());
				
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);

					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTime("0:00");
				}

				// Position polling starts one second later, and only while audio is actually
				// playing.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				AudioItem item = (playlist != null)? playlist.getItem(currentTrackIndex) : null;
				
				if (audioCacheService != null && item != null) {
					int progress = audioCacheService.getProgress(item.getUri());
					
					if (progress > 0) {
						seekBar.setProgress(progress);
	
						// Display the time
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));

			setPlayControls(audioService.isPlaying() && isPlaying);
		}
	}
	
	/**
	 * Starts the time-display pulse; called when playback is paused.
	 */
	final void startPulse() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
	/**
	 * Stops the ticker only once the current-time view has been found, and then sets that view
	 * visible.
	 */
	final void stopPulse() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();

			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finishes directly instead of calling super, after notifying LifecycleTracker.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(Podcast13539_Episode.this);
		finish();
	}
	
	/**
	 * Ids match onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14 stream, 15
	 * play, 16 pause, 17 stop, 18 rewind, 19 delete.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case 14:
			playTrack(PlayMode.STREAM);

			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13539");
			
			break;
		// Play follows the play mode read in onStart, whereas stream (14) forces STREAM.
		case 15:
			playTrack(playMode);

			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13539");
			
			break;
		case 17:
			if (isPlayingPlaylist()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case 16:
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 11:
			// When the service is unbound, the fallback intent sets AUTOPLAY true, the extra
			// AudioCacheServiceReceiver checks on DOWNLOADED broadcasts.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, true);
			} else {
				Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
				startService(cacheService);
			}

			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13539");

			break;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			} else {
				Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(cacheService);
			}
			break;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 18:
			// Rewind also sets progress to 0
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				
				// Progress is reset for the playlist's current item, which may differ from the
				// shown track; the seek bar itself is reset only when they are the same.
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			} else {
				Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				startService(cacheService);
			}

			break;
			
		default:
			handled = super.onContextItemSelected(item);
			break;
	    }
		return handled;
	}

	/**
	 * Sets up the views, listeners, action bar and background image, then takes the track index
	 * from saved state or the launching intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast13539);

		// Initialize analytics
		Analytics.init(Podcast13539_Episode.this);
		
		// Set the status text color
		TextView textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
			// If parsing fails, the layout's own text colour is kept.
			try {
				textView.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ex) {
				// Leave the current color
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Play, pause and the buttons area all open the context menu built in onCreateContextMenu.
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

		if (activityIndex == -1) {
			activityIndex = ActionBarHelper.getActivityIndex(Podcast13539_Episode.this, "com.mivorio.dev520144.app490533.Podcast13539");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(Podcast13539_Episode.this, "classic"));
			
			if (activityIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, activityIndex));
			}
			else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name)); 
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13539_background_image);
		}

		// The restored index is shown here only if a playlist is already set; otherwise onStart
		// loads the playlist and shows it.
		if (savedInstanceState != null) {
			// Restore current track index from Bundle
			currentTrackIndex = savedInstanceState.getInt("Track");
			
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}
		
		// The launching intent's TRACK_INDEX is used only when no saved index was restored.
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX",  -1);
				
				playlist = Podcast13539_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}

		LifecycleTracker.onCreate(Podcast13539_Episode.this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the menu from the current cache and playback state, and adds nothing while the cache
	 * service or playlist is missing. An uncached downloadable item gets download entries when
	 * allowed, cancel while queued or downloading, and stream unless it is already streaming,
	 * downloading, downloaded, playing or paused. Any other item gets play, pause and stop. Rewind
	 * needs seek progress above 0, and delete needs a cached copy.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				
				if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUrl())) {
					if (downloadEnabled && canDownload(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
		
					String currentUrl = getCurrentUrl();
					CacheStatus status;
					boolean isStreamable = false;
					if (audioCacheService != null) {
						status = audioCacheService.getStatus(currentUrl);
						isStreamable = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
					}
					
					if (isStreamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					if (audioService != null) {
						if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
		
						if (isPlayingCurrentTrack() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
		
						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						// audioService is null on this branch, so isPlayingCurrentTrack is false
						// and play is always added.
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Rewind is offered only once the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCacheService.isCached(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	/**
	 * Dialog id 0 is built and later prepared by DialogFactory; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(Podcast13539_Episode.this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Caches the four state-dependent items so the update methods can change their visibility
	 * later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// When sharing is off, the share item is removed instead of hidden.
		if (shareEnabled) {
			// Get the menu item.
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				// Get the provider and hold onto it to set/change the share intent.
				ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (mShareActionProvider != null) {
					mShareActionProvider.a("share_history.xml");

					String extraText = "";
					String url = getTitle().toString();
					
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(currentTrackIndex);
						
						if (selectedItem != null) {
							String subtitle = selectedItem.getTitle();
							String artistName = selectedItem.getArtist();
							String authorName = selectedItem.getArtist();
							String pubDate = selectedItem.getDate();

							boolean hasArtistName = (artistName != null && artistName.length() > 0);
							boolean hasAuthorName = (authorName != null && authorName.length() > 0);
							boolean hasPubDate = (pubDate != null && pubDate.length() > 0);
							
							// The parenthesised part collects whichever of artist, author and date
							// are present, and the item uri follows after a space.
							if (hasArtistName || hasAuthorName || hasPubDate) {
								subtitle += " (";
								if (hasArtistName) {
									subtitle += artistName;
									if (hasAuthorName) {
										subtitle += ", " + authorName;
									}
									if (hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if (date != null) {
											String dateString = DateUtils.formatDateTime(Podcast13539_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											subtitle += ", " + dateString;
										}
									}
								}
								else if (hasAuthorName) {
									subtitle += authorName;
									if (hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if (date != null) {
											String dateString = DateUtils.formatDateTime(Podcast13539_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											subtitle += ", " + dateString;
										}
									}
								}
								if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										String dateString = DateUtils.formatDateTime(Podcast13539_Episode.this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										subtitle += dateString;
									}
								}
								subtitle += ")";
							}
							
							subtitle += " ";

							extraText = subtitle + selectedItem.getUri();
						}
					}
					else {
						// Without a playlist, the activity title is shared instead.
						extraText = url;
					}
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extraText));

					mShareActionProvider.a(shareIntent);

				}
			}
		}
		else {
			// Hide the share menu item
			menu.removeItem(R.id.share);
		}

		// Adds the shared action bar items after this screen's own items.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the background image drawables and reference after the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(Podcast13539_Episode.this);
		
		super.onDestroy();
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Reuses this activity for a new TRACK_INDEX. The playlist is replaced only when the manager
	 * has one, and -1 leaves the shown track as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			// Get the current playlist
			Playlist newList = Podcast13539_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				playlist = newList;
			}
			
			// Get the new track index
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}
	
	/**
	 * Mirrors the context menu actions. Unknown ids go to ActionBarHelper first, then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
	    switch (item.getItemId()) {
	    case R.id.stop:
			if (isPlayingPlaylist()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
	        break;

	    case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			} else {
				Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(cacheService);
			}
	    	break;
	    case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
	    	break;
	    	
	    // Jumps to the playlist's current index, with a toast when there is no current track or no
	    // playlist.
	    case R.id.goto_current_track:
			if (playlist != null) {
				int playlistIndex = playlist.getCurrentIndex();
		        
				if (playlistIndex != -1) {
					showTrack(playlistIndex);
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
	    	// Rewind also resets progress to 0
	    	if (isPlayingPlaylist()) {
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
	    	}
	    	break;
	    	
	    case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			} else {
				Intent cacheService = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				cacheService.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				startService(cacheService);
			}
	    	break;
	    	
	    case R.id.preferences:
	    	Intent intent = new Intent(this, PodcastPreferences.class);
	        startActivity(intent);
	        break;
	    default:
	    	if (!ActionBarHelper.handleMenuItem(this, item)) {
	    		handled = super.onOptionsItemSelected(item);
	    	}
	        break;
	    }
	    
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(Podcast13539_Episode.this);
		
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
	
	/**
	 * Recomputes each state-dependent item before the menu is shown. Goto is visible when the
	 * service holds this playlist and its current index is valid and differs from the shown track;
	 * for example, shown 2 and current 5 makes it visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean canShow = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistIndex = playlist.getCurrentIndex();
				boolean enable = canShow && playlistIndex != -1 && playlistIndex != currentTrackIndex;
				
				gotoCurrentTrackItem.setVisible(enable);
			}
			else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (!downloadEnabled) {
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
		else if (audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			
			boolean isDownloadable = (item != null && item.isDownloadable() && !audioCacheService.isCached(url));

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable ? canDownload(url) : false);
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable ? isQueuedOrDownloading(url) : false);
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() ? audioCacheService.isCached(getCurrentUrl()) : false);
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LifecycleTracker.onResume(Podcast13539_Episode.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The index saved here is read back in onCreate under the same "Track" key.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save current track index in Bundle
		savedInstanceState.putInt("Track", currentTrackIndex);
	}

	/**
	 * Loads the playlist if needed and shows the kept or intent track before binding services, so
	 * refreshStatus and restoreProgress do nothing until the cache service is bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(Podcast13539_Episode.this);
		
		if (playlist == null) {
			// Get the current playlist
			playlist = Podcast13539_PlaylistManager.getCurrentPlaylist();
			
			playlist = Podcast13539_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX",  -1);
					
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}

		// The play mode preference is read again on every start.
		playMode = PodcastPreferences.getPlayMode(this);
		
		// Each bind is guarded by its bound and binding flags, so repeated onStart calls issue one
		// bind per service.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent serviceIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;

			Intent cacheServiceIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheServiceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Receivers are created and registered only after onStop has cleared them, so each is
		// registered once.
		if (audioServiceReceiver == null) {
			IntentFilter clientFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			clientFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			clientFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			clientFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			clientFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			clientFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast13539_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, clientFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast13539_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, downloadFilter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast13539_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, downloadFilter);
			}
		}
		
		// Does nothing while audioService is still null.
		bindSeekBar();
		Analytics.onScreenView(this, "Podcast Episode");
	}

	/**
	 * Saves the cache under the filename the LOADED broadcast is matched against, using the bound
	 * service or a SAVE_CACHE intent. It then unbinds both services, unregisters the receivers and
	 * drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast13539_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13539_cache.dat");
			startService(intent);
		}
		
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		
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
		
		// Cleared so that showStatus, setStatusText and getSeekBar look the views up again after
		// the next start.
		statusText = null;
		seekBar = null;
		
		LifecycleTracker.onStop(Podcast13539_Episode.this);

		Analytics.onStop(Podcast13539_Episode.this);
	}
}
