/*
 * Shows one podcast episode from the shared playlist and lets the user play, stream, pause, stop,
 * rewind, download, cancel or delete it. onStart fetches the playlist, loads the shown track,
 * binds the audio and cache services and registers three broadcast receivers. onStop saves the
 * cache file, unbinds the services and unregisters the receivers, so bound services and receivers
 * exist only between those two calls. loadTrack fills the views for currentTrack. The static
 * helpers are how receivers and listeners in other classes reach the private UI methods. Menu and
 * context-menu contents are derived from the cache status of the current URL and from what the
 * audio service is playing.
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

public class Podcast13522_Episode extends SherlockActivity {
	/**
	 * Set once bindService has been called, so onStart and startAndBindService do not bind a
	 * second time before the connection reports; reset in onStop.
	 */
	private boolean audioBindRequested;
	private boolean cacheBindRequested;

	/**
	 * This class only reads these flags and clears them in onStop; nothing in it sets them to
	 * true.
	 */
	boolean audioBound;
	boolean cacheBound;
	
	private Podcast13522_Episode$AudioServiceReceiver audioReceiver;
	private Podcast13522_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast13522_Episode$AudioCacheServiceReceiver cacheReceiver;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Stays -1 until onCreate looks up the activity index; a negative result makes the action bar
	 * show the app name.
	 */
	int themeIndex = -1;
	/**
	 * Playlist index of the shown episode, or -1 for none; saved as "Track" in the instance state.
	 */
	int currentTrack = -1;

	/**
	 * Nulled in onStop, so any code that can run outside onStart–onStop has to expect null here.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	
	Playlist playlist;

	boolean loadingCache;
	private boolean shareEnabled = false;
	private static boolean downloadsEnabled = true;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView currentTimeText;

	/**
	 * Holds its default until onStart reads the preference; context item 15 plays with it.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Built together with the activity, so the runnables posted to it run on the main thread.
	 */
	final Handler handler = new Handler();

	private TextView totalTimeText;
	
	/**
	 * setPlaybackButtons switches the buttons container between these two listeners.
	 */
	private PlayClickListener12 playClickListener = new PlayClickListener12(this, (byte) 0);	
	private PauseClickListener6 pauseClickListener = new PauseClickListener6(this, (byte) 0);	
	private ServiceConnection audioConnection = new AudioConnection3(this);	
	private ServiceConnection cacheConnection = new CacheConnection2(this);

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	/**
	 * Looks the seek bar up lazily. onStop nulls the field, so the first call after a restart
	 * finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * A NONE status, or an unbound cache service, is replaced by ifNone. For example, an unbound
	 * service with ifNone PLAYING yields PLAYING.
	 */
	final CacheStatus getCacheStatus(String url,
			CacheStatus ifNone) {
		CacheStatus result;
		if (cacheService != null)
			result = cacheService.getStatus(url);
		else
			result = CacheStatus.NONE;
		if (result == CacheStatus.NONE)
			result = ifNone;
		return result;		
	}	
	
	/**
	 * Fills every view for the given playlist index and records it as currentTrack. If getItem
	 * returns null, both the screen and currentTrack are left unchanged. It then syncs cache
	 * status, saved progress and the menus. If the audio service is bound, it also syncs the
	 * play/pause UI to the service's state.
	 */
	private void loadTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				currentTrack = track;
				String title = item.getTitle();
				String text = item.getDescription();
				String date = "";
				// A parsable date becomes relative text at minute resolution. An unparsable date
				// is shown raw, and an empty one hides the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date when = DateParser.parse(item.getDate());
					Date now = new Date();
					if (when != null)
						date = DateUtils.getRelativeTimeSpanString(
								when.getTime(),
								now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_MONTH
										| DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					else
						date = item.getDate();
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText(title);
				TextView trackText = (TextView) findViewById(R.id.track_text);
				String trackTo = "";
				// Numbering is 1-based: index 0 in a 12-item playlist reads as 1 of 12.
				if (currentTrack != -1 && playlist != null)
					trackTo = getString(R.string.x_of_y, currentTrack + 1,
							playlist.size());
				if (trackText != null) {
					if (currentTrack != -1
							&& playlist != null) {
						trackText.setText(trackTo);
						trackText.setVisibility(View.VISIBLE);
					} else
						trackText.setVisibility(View.GONE);
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null)
						dateText.setVisibility(View.GONE);
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (text != null) {
						descriptionText.setText(text);
					} else
						descriptionText.setText(getString(R.string.no_description));
				}
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				// The artist text is always empty on this screen.
				String artistName = "";
				if (artistName.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artistName);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);					
				}
				updateCacheStatus(item.getUri());
				// The item duration is in seconds and the seek bar in milliseconds, so 1800 s
				// gives a max of 1800000. A zero duration keeps the previous max.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000); 
					}
				}		
				// Runs after setMax, so the saved position is not clamped to an older, smaller
				// max.
				updateProgressFromCache(item.getUri());
				updateGotoMenu();
				updateMenuItems();
				// Applies the same state handling as updatePlaybackState, so a freshly loaded
				// track reflects what the service is doing now.
				if (audioService != null) {
					setPlaybackButtons(audioService.isPlaying());
					PlaybackState audioState = audioService.getState();
					if (audioState == PlaybackState.Playing) {
						syncPlaybackUi();
						stopIndicator();
						setStatusText(getCacheStatus(getCurrentUrl(),
								CacheStatus.PLAYING));
					} else if (audioState == PlaybackState.Paused) {
						startIndicator();
						setStatusText(CacheStatus.PAUSED);
					} else if (audioState == PlaybackState.Stopped) {
						resetProgress();
						stopIndicator();
						setStatusText(getCacheStatus(getCurrentUrl(),
								CacheStatus.STOPPED));
					} else if (audioState == PlaybackState.Preparing) {
						stopIndicator();
						if (playlist != null) {
							AudioItem preparingItem = playlist.getItem(currentTrack);
							if (preparingItem != null) {
								// "Buffering" is shown only for a downloadable item that the cache
								// does not yet hold.
								if (preparingItem.isDownloadable()) {
									if (cacheService == null || !cacheService.isCached(preparingItem.getUri()))
										showStatus(getString(R.string.buffering));
								}
							}
						}
					}
				}
				Analytics
						.trackEventWithLabel("Podcast ("
								+ ActionBarHelper.getTitle(this, themeIndex)
								+ ")", "Show Track", title);
			}
		}
	}

	/**
	 * Always sends the intent with startService, so the command is delivered. It binds only when
	 * not yet bound; otherwise it immediately refreshes the seek bar and buttons from the bound
	 * service.
	 */
	private void startAndBindService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		} else
			syncPlaybackUi();
	}

	/**
	 * Skips ids that are already present, so repeated adds never duplicate an entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, title);
	}

	private TextView statusText;

	/**
	 * READY and STOPPED blank the status line; every other status shows its label.
	 */
	private void setStatusText(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheStatus.READY
					|| status == CacheStatus.STOPPED)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}
	
	/**
	 * Decides how to start the current track. Local files and live streams play at once, and items
	 * that cannot be downloaded do nothing. A downloadable item plays from the cache if cached,
	 * streams in STREAM mode, or else queues a download. Each playing path sends PLAY with the
	 * track index, player type 2 and the seek bar position, and stores that position in the cache
	 * service before starting.
	 */
	private void play(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// Hands this playlist to the bound service before PLAY, so that TRACK_INDEX refers to
			// it.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
							null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
							currentTrack);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
							2);
					// Resumes from wherever the seek bar sits, or from 0 when the bar is not
					// found.
					int resumePosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO",
							resumePosition);
					if (cacheService != null)
						cacheService.setProgress(item.getUri(), resumePosition);
					setStatusText(CacheStatus.PLAYING);
					startAndBindService(intent);
				} else if (item.isLiveStream() || !item.isDownloadable()) {
					// no-op
				} else {
					if (cacheService != null) {
						if (cacheService.isCached(item.getUri())) {
							Intent intent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
									2);
							int resumePosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO",
									resumePosition);
							cacheService.setProgress(item.getUri(), resumePosition);
							// If the service is already streaming this same file, the status stays
							// STREAMING instead of switching to PLAYING.
							if (audioService != null
									&& isCurrentFile(audioService
											.getCurrentItem().getUri())
									&& audioService.isStreaming())
								setStatusText(CacheStatus.STREAMING);
							else
								setStatusText(CacheStatus.PLAYING);
							startAndBindService(intent);
						} else if (playMode == PlayMode.STREAM) {
							Intent intent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
									2);
							int resumePosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO",
									resumePosition);
							cacheService.setProgress(item.getUri(), resumePosition);
							if (audioService != null
									&& isCurrentFile(audioService
											.getCurrentItem().getUri())
									&& audioService.isPlayingLocalFile())
								setStatusText(CacheStatus.PLAYING);
							else
								setStatusText(CacheStatus.STREAMING);
							startAndBindService(intent);
						} else if (canDownload(item.getUri())) {
							String dlFrom = item.getUri();
							if (dlFrom != null && dlFrom.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									cacheService.setProgress(item.getUri(), getSeekPosition());
									// download returns false when it cannot start, and the user
									// then gets a toast.
									if (!cacheService.download(dlFrom, false, true))
										Toast.makeText(this,
												R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(
											this,
											R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
							}
						}
					} else
						Toast.makeText(this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. While playing, a click on the container pauses;
	 * otherwise it plays.
	 */
	private void setPlaybackButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null)
			buttonsView.setOnClickListener(
					playing ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	} 
	
	/**
	 * True only when the cache service is bound and the status is not QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. For example, NONE, ERROR or CANCELLED allow a new download.
	 */
	private boolean canDownload(String uri) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			if (status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING)
				result = true;
		}
		return result;
	}	
	
	/**
	 * Checks only that the bound service holds the same playlist; the track index and play state
	 * are ignored.
	 */
	private boolean isCurrentTrackPlaying() {
		boolean currentTrackPlaying = false;
		if (audioService != null && playlist != null) {
			currentTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return currentTrackPlaying;
	}

	/**
	 * True only for QUEUED or DOWNLOADING; false when the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING)
				result = true;
		}
		return result;
	}
	
	/**
	 * Requires both the same playlist and the service's track index equal to currentTrack.
	 */
	private boolean isCurrentTrackActive() {
		boolean currentTrackPlaying = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrack)
				currentTrackPlaying = true;
		}
		return currentTrackPlaying;
	}	
	
	/**
	 * Null and empty URLs never match, so broadcasts without a file are ignored.
	 */
	final boolean isCurrentFile(String url) {
		return url != null && url.length() > 0
				&& url.equals(getCurrentUrl());
	}

	/**
	 * Acts only when the service is on this playlist and track. The cache status is set to PAUSED
	 * before PAUSE is sent.
	 */
	final void pausePlayback() {
		boolean currentTrackPlaying = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrack)
				currentTrackPlaying = true;
		}
		if (currentTrackPlaying) {
			if (cacheService != null)
				cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class));
		}
	}

	final void showStatus(String status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	private int getSeekPosition() {
		int resumePosition = 0;
		if (getSeekBar() != null)
			resumePosition = seekBar.getProgress();
		return resumePosition;
	}

	/**
	 * Does nothing while the cache service is unbound, leaving the previous status text.
	 */
	final void updateCacheStatus(String filename) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(filename);
			setStatusText(status);
		}
	}

	/**
	 * Returns an empty string without a playlist. With a playlist, it relies on getItem returning
	 * an item for currentTrack.
	 */
	final String getCurrentUrl() {
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	/**
	 * Only a stored position above 0 moves the seek bar; 0 leaves the bar where it is.
	 */
	final void updateProgressFromCache(String filename) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(filename);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}
	
	/**
	 * The "go to current track" item is shown when the service holds this playlist and the
	 * playlist's current index is another track. The menu is invalidated only when visibility
	 * actually changes.
	 */
	final void updateGotoMenu() {
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			boolean shouldBeVisible = false;
			if (audioService != null && currentTrack != -1) {
				if (isCurrentTrackPlaying()) {
					shouldBeVisible = !(playlist != null && playlist.getCurrentIndex() == currentTrack);
				}
			}
			if (visible != shouldBeVisible) {
				gotoCurrentTrackItem.setVisible(shouldBeVisible);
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
	 * Recomputes download, cancel and delete visibility for the current track, then invalidates
	 * the menu once, and only if an item changed. Without a cache service or playlist, all three
	 * are hidden.
	 */
	final void updateMenuItems() {
		boolean needsInvalidation = false;
		if (cacheService != null && playlist != null) {
			String currentUrl = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			// Remote means downloadable and not yet cached. Download is offered only for remote
			// files that canDownload accepts.
			boolean remoteFile = false;
			if (item != null
					&& item.isDownloadable() && !cacheService.isCached(currentUrl))
				remoteFile = true;
			if (downloadItem != null) {
				boolean currentlyVisible = downloadItem.isVisible();
				boolean shouldBeVisible = false;
				if (remoteFile) {
					shouldBeVisible = canDownload(currentUrl);
				}
				if (currentlyVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					needsInvalidation = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentlyVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = false;
				// Cancel is shown only while DOWNLOADING, whereas onPrepareOptionsMenu also shows
				// it while QUEUED.
				if (remoteFile
						&& cacheService != null
						&& cacheService.getStatus(currentUrl) == CacheStatus.DOWNLOADING)
					shouldBeVisible = true;
				if (currentlyVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					needsInvalidation = true;
				}
			}
			if (deleteItem != null) {
				boolean currentlyVisible = deleteItem.isVisible();
				boolean shouldBeVisible = false;
				if (item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl()))
					shouldBeVisible = true;
				if (currentlyVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					needsInvalidation = true;
				}
			}
		} else {
			// Hides only items that are currently visible, so an unchanged menu triggers no
			// invalidation.
			if (downloadItem != null
					&& downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsInvalidation = true;
			}
			if (cancelDownloadItem != null
					&& cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsInvalidation = true;
			}
			if (deleteItem != null
					&& deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsInvalidation = true;
			}
		}
		if (needsInvalidation)
			invalidateOptionsMenu();
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(time);
	}

	/**
	 * Zeroes the seek bar and the current-time text, for example after a stop.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Re-finds the seek bar on every call and does nothing while the audio service is unbound. If
	 * the service has prepared this very playlist and track, position and duration come from the
	 * service. Otherwise they come from the cache's stored progress for the item. A fresh seek
	 * listener is attached, and pause is shown only if the service is playing this track.
	 */
	final void syncPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean seekingPlayingTrack = false;
			if (playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.getTrackIndex() == currentTrack)
					seekingPlayingTrack = true;
			}
			// Service position and duration are treated as milliseconds, matching the seek bar max
			// that loadTrack sets.
			if (audioService.isPrepared() && seekingPlayingTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter
							.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter
							.formatMillis(duration));
				} else
					setTotalTime("0:00");
				if (audioService.isPlaying()) {
					// While playing, positionUpdater is scheduled one second later on the seek
					// bar's message queue.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				// For a track the service is not playing, the last stored position is shown, or
				// 0:00 when none is stored.
				AudioItem item = null;
				if (playlist != null)
					item = playlist.getItem(currentTrack);
				if (cacheService != null && item != null) {
					int progress = cacheService
							.getProgress(item.getUri());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter
								.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else
					seekBar.setProgress(0);
			}
			// A new SeekListener4 is attached on each sync, replacing any earlier one.
			seekBar.setOnSeekBarChangeListener(new SeekListener4(this));
			setPlaybackButtons(audioService.isPlaying() && seekingPlayingTrack);
		}
	}

	/**
	 * Ticker with ProgressCallback4; started while paused and stopped in the other playback
	 * states.
	 */
	private ProgressTicker progressIndicator = new ProgressTicker(
			new ProgressCallback4(this));

	final void startIndicator() {
		if (progressIndicator != null)
			progressIndicator.start();
	}

	/**
	 * Stops only once the current-time view has been found, and then makes that view visible
	 * again.
	 */
	final void stopIndicator() {
		if (progressIndicator != null && currentTimeText != null) {
			progressIndicator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	Runnable positionUpdater = new PositionUpdater5(this);

	// Entry points for the receivers and listeners living in other classes.
	static void showTrack(Podcast13522_Episode episode, int track) {
		episode.loadTrack(track);
	}

	/**
	 * The bar is visible only while progress is below max: 300 of 1000 shows it, and 1000 of 1000
	 * hides it.
	 */
	static void setDownloadProgress(Podcast13522_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar) episode
					.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max
					? View.VISIBLE : View.GONE);
		}
	}

	static void startAndBind(Podcast13522_Episode episode, Intent intent) {
		episode.startAndBindService(intent);
	}

	/**
	 * Playing syncs the seek bar and shows the cache status, falling back to PLAYING. Paused
	 * starts the ticker and shows PAUSED. Stopped resets progress to 0:00 and shows the cache
	 * status, falling back to STOPPED. Preparing shows "buffering" for a downloadable item that is
	 * not cached.
	 */
	static void updatePlaybackState(Podcast13522_Episode episode, PlaybackState state) {
		episode.setPlaybackButtons(state == PlaybackState.Playing);
		if (state == PlaybackState.Playing) {
			episode.syncPlaybackUi();
			episode.stopIndicator();
			episode.setStatusText(episode.getCacheStatus(episode.getCurrentUrl(),
					CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			episode.startIndicator();
			episode.setStatusText(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			episode.resetProgress();
			episode.stopIndicator();
			episode.setStatusText(episode.getCacheStatus(episode.getCurrentUrl(),
					CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			episode.stopIndicator();
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null && item.isDownloadable()
						&& (episode.cacheService == null || !episode.cacheService.isCached(item.getUri())))
					episode.showStatus(episode.getString(R.string.buffering));
			}
		}
	}

	static void showCacheStatus(Podcast13522_Episode episode, CacheStatus status) {
		episode.setStatusText(status);
	}

	static void startPlayback(Podcast13522_Episode episode, PlayMode mode) {
		episode.play(mode);
	}

	/**
	 * Needs a URL, a cache service and a playlist, otherwise does nothing. It stores the status at
	 * the service's playback position when the audio service is bound; without it, position stays
	 * -1 and only the status is stored.
	 */
	static void storeCacheStatus(Podcast13522_Episode episode, String url, CacheStatus status) {
		if (url != null && episode.cacheService != null && episode.playlist != null) {
			int position = -1;
			if (episode.audioService != null)
				position = episode.audioService.getPosition();
			if (position != -1)
				episode.cacheService.setStatusAt(url, position, status);
			else
				episode.cacheService.setStatus(url, status);
		}
	}

	/**
	 * Looks the bar up on first use, then hides it.
	 */
	static void hideDownloadProgress(Podcast13522_Episode episode) {
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar) episode
					.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null)
			episode.downloadProgress.setVisibility(View.GONE);
	}

	static void showPlayButton(Podcast13522_Episode episode) {
		episode.setPlaybackButtons(false);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel,
	 * 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19 delete. Download
	 * and delete fall back to a service intent when the cache service is unbound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 12:
			if (cacheService != null)
				cacheService.download(getCurrentUrl(),
						false, false);
			else {
				Intent intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentUrl());
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 11:
			if (cacheService != null)
				cacheService.download(getCurrentUrl(),
						false, true);
			else {
				Intent intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentUrl());
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEventWithLabel("Podcast Episode", "Play",
					"Podcast13522");
			break;
		case 13:
			if (cacheService != null)
				cacheService.cancelDownload(getCurrentUrl());
			break;
		case 15:
			play(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play",
					"Podcast13522");
			break;
		case 14:
			play(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play",
					"Podcast13522");
			break;
		case 16:
			if (isCurrentTrackActive())
				pausePlayback();
			break;
		case 17:
			if (isCurrentTrackPlaying()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP",
						null, getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			if (isCurrentTrackPlaying()) {
				// isCurrentTrackPlaying returns true only while audioService is bound.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem trackItem = playlist.getCurrentItem();
					if (trackItem != null)
						cacheService.setProgress(trackItem.getUri(), 0);
				}
				if (getSeekBar() != null) {
					// The on-screen bar is zeroed only when the shown track is the one the service
					// is on.
					if (isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case 19:
			if (cacheService != null)
				cacheService.deleteItem(getCurrentUrl());
			else {
				Intent intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Sets up the layout, the status colour, the action bar title and the background image. It
	 * also registers play, pause and the buttons container for the long-press context menu.
	 * Playlist loading and service binding happen in onStart.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.podcast_episode_podcast13522);

		Analytics.init(this);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// On a parse failure the layout's own text colour is kept.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
			}
		}

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		// Looked up once per instance; a negative index makes the action bar show the app name.
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getActivityIndex(
					this, "com.mivorio.dev520144.app490533.Podcast13522");
		ActionBar actionBar  = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true,
					themeHelper.resolve(this, "classic"));
			if (themeIndex >= 0)
				ActionBarHelper.setTitle(
						actionBar,
						ActionBarHelper.getTitle(this, themeIndex));
			else
				ActionBarHelper.setTitle(actionBar,
						getString(R.string.app_name));
		}
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13522_background_image);

		// The restored currentTrack is loaded by onStart, which fetches the playlist first.
		if (bundle != null) {
			currentTrack = bundle.getInt("Track");
			if (playlist != null) {
				if (currentTrack != -1)
					loadTrack(currentTrack);
			}
		}
		if (playlist != null) {
			if (currentTrack == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX",
							-1);
					playlist = Podcast13522_PlaylistManager.getCurrentPlaylist();
					loadTrack(track);
				}
			}
		}

		LifecycleTracker.onCreate(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Rebuilt on each long-press, and only when both the cache service and a playlist are present.
	 * A remote (downloadable, uncached) track can get download options, cancel while queued or
	 * downloading, stream, and pause or stop when this track is active. Other tracks get play,
	 * pause and stop from the service state. Rewind appears past position 0, and delete when the
	 * URL is cached.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				boolean remoteFile = false;
				if (item != null
						&& item.isDownloadable()
						&& !cacheService.isCached(getCurrentUrl()))
					remoteFile = true;
				if (remoteFile) {
					if (downloadsEnabled
							&& canDownload(getCurrentUrl())) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUrl()))
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					// Streaming is not offered while the URL is already STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED.
					CacheStatus status = cacheService.getStatus(getCurrentUrl());
					if (status != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING
							&& status != CacheStatus.PAUSED)
						addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					if (isCurrentTrackActive() && (audioService.isPlaying()
							|| audioService.isPaused()))
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					if (isCurrentTrackActive() && (audioService.isPlaying()
							|| audioService.isPaused()))
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
				} else {
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
				}
				// Uses the field as it is, without a lookup, so rewind is offered only after the
				// seek bar has been found.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				if (cacheService.isCached(getCurrentUrl()))
					addMenuItem(menu, 19,
							R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory; any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case 0: {
			result = DialogFactory.createDialog(this);
			break;
		}
		default: {
			result = super.onCreateDialog(id);
			break;
		}
		}
		return result;
	}

	/**
	 * Keeps references to the four toggled items, so updateMenuItems and updateGotoMenu can change
	 * them later without the Menu object.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentTrackItem = menu.findItem(
				R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(
				R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// Unless shareEnabled is set, the share item is removed from the inflated menu.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)
						shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					String shareText = "";
					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							title  = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							// Non-empty artist and album go in parentheses after the episode
							// title, and the URL follows after a space.
							if (hasArtist || hasAlbum || hasDate) {
								title += " (";
								if (hasArtist) {
									title += artist;
									if (hasAlbum)
										title += ", " + album;
									if (hasDate) {
										Date when = DateParser.parse(date);
										if (when != null)
											title += ", " + DateUtils.formatDateTime(this, when.getTime(),
													DateUtils.FORMAT_ABBREV_ALL | 
													DateUtils.FORMAT_SHOW_DATE);
									}
								} else if (hasAlbum) {
									title += album;
									if (hasDate) {
										Date when = DateParser.parse(date);
										if (when != null)
											title += ", " + DateUtils.formatDateTime(this, when.getTime(),
													DateUtils.FORMAT_ABBREV_ALL | 
													DateUtils.FORMAT_SHOW_DATE);
									}
								}
								if (hasDate) {
									Date when = DateParser.parse(date);
									if (when != null)
										title += DateUtils.formatDateTime(this, when.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | 
												DateUtils.FORMAT_SHOW_DATE);
								}
								title += ")";
							}
							title += " ";
							title += item.getUri();
							shareText = title;
						}
					} else
						shareText = title;
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, shareText));
					actionProvider.a(sendIntent);
				}		
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the background image view's drawables and reference when the activity is destroyed.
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
	 * Reuses this activity for a new track. The playlist is refreshed from the manager, and the
	 * old one is kept if the manager returns null. TRACK_INDEX is then loaded if present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast13522_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1)
				loadTrack(track);
		}
	}

	/**
	 * Options-menu twin of the context actions. Unknown ids go to ActionBarHelper first, then to
	 * the superclass, and false is returned only if both decline.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.download:
			if (cacheService != null)
				cacheService.download(getCurrentUrl(),
						false, false);
			else {
				Intent intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentUrl());
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null)
				cacheService.cancelDownload(getCurrentUrl());
			break;
		case R.id.preferences: {
			Intent intent = new Intent(this,
					PodcastPreferences.class);
			startActivity(intent);
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				// This local shadows the field; loadTrack sets the field to the playlist's current
				// index.
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					loadTrack(currentTrack);
				} else {
					Toast.makeText(this,
							R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.stop:
			if (isCurrentTrackPlaying()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP",
						null, getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.rewind:
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem trackItem = playlist.getCurrentItem();
					if (trackItem != null)
						cacheService.setProgress(trackItem.getUri(), 0);
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null)
				cacheService.deleteItem(getCurrentUrl());
			else {
				Intent intent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item))
					return false;
			}
			break;
		}
		return true;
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

	/**
	 * Recomputes visibility every time the menu is prepared. downloadsEnabled false hides all
	 * three download items, and cancel here covers QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int track = playlist.getCurrentIndex();
				// Visible only when the service holds this playlist and the playlist has a current
				// index other than the shown track.
				gotoCurrentTrackItem.setVisible(playlistPlaying && track != -1
						&& track != currentTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);									
			}
		}
		// Without a cache service or playlist, every download-related item is hidden.
		if (downloadsEnabled) {
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				String currentUrl = item != null ? item.getUri() : "";
				boolean remoteFile = false;
				if (item != null && item.isDownloadable() 
						&& !cacheService.isCached(currentUrl))
					remoteFile = true;
				if (downloadItem != null)
					downloadItem.setVisible(remoteFile
							&& canDownload(currentUrl));
				if (cancelDownloadItem != null)
					cancelDownloadItem.setVisible(remoteFile
							&& isQueuedOrDownloading(currentUrl));
				if (deleteItem != null)
					deleteItem.setVisible(item != null && item.isDownloadable()
							&& cacheService.isCached(getCurrentUrl()));
			} else {
				if (downloadItem != null)
					downloadItem.setVisible(false);
				if (cancelDownloadItem != null) 
					cancelDownloadItem.setVisible(false);
				if (deleteItem != null)
					deleteItem.setVisible(false);
			}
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
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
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
	 * Saves the shown index so that onCreate can restore it as currentTrack.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("Track", currentTrack);
	}

	/**
	 * Order matters here. The playlist is fetched before loadTrack, and the binds are requested
	 * once per start. Receivers are registered only if absent. syncPlaybackUi runs last and does
	 * nothing until the audio service is bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);
		
		if (playlist == null) {
			playlist = Podcast13522_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast13522_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A restored or earlier track takes precedence over the intent's TRACK_INDEX.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX",
							-1);
					if (track != -1)
						loadTrack(track);
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// The START intent with player type 2 is used only for binding; bindService creates the
		// service if needed but does not deliver the intent as a start command.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
					2);
			bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// and nulls them, so every onStart registers fresh ones.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast13522_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}
		if (fileDownloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast13522_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentFilter);
		}
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13522_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, intentFilter);
		}
		
		syncPlaybackUi();

		Analytics.onScreenView(this, "Podcast Episode");
	}

	/**
	 * Saves the cache under the file name that the cache receiver's LOADED branch watches,
	 * directly when the service is bound or through a SAVE_CACHE intent otherwise. It then unbinds
	 * both services and resets their flags, so onStart binds again, and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null)
			cacheService.saveCache("Podcast13522_cache.dat");
		else {
			Intent intent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME",
					"Podcast13522_cache.dat");
			startService(intent);
		}

		// Unbinds only what is bound, and clears the requested flag too, so the next onStart
		// requests a new bind.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropped so the lazy lookups find these views again after the next start.
		statusText = null;
		seekBar = null;

		LifecycleTracker.onStop(this);
		
		Analytics.onStop(this);
	}
}
