/*
 * Activity that shows one episode of the current podcast playlist and controls its playback
 * through AudioService and its download cache through AudioCacheService. currentTrack indexes
 * playlist, and getCurrentUri derives from both; most UI and service calls key on that URI.
 * onStart loads the track, binds both services and registers the three broadcast receivers, which
 * then drive the UI through package-visible helpers. onStop saves the cache, unbinds, unregisters
 * and drops cached views. audioService and cacheService are null whenever unbound, so nearly every
 * path checks them. View references are found lazily and kept in fields.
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

public class Podcast13536_Episode extends SherlockActivity {
	private static ThemeHelper themeProvider = new ThemeHelper();

	/**
	 * -1 until onCreate resolves the action bar title index; a negative value makes the app name
	 * the title.
	 */
	int titleId = -1;
	Playlist playlist;
	/**
	 * -1 means no track is loaded. loadTrack sets it only after finding an item at the new index.
	 */
	int currentTrack = -1;

	/**
	 * Gates the download items in both the context menu and onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of filling its send intent.
	 */
	private boolean shareEnabled = false;

	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
    
    /**
     * STREAM until onStart reads the preference; playTrack consults it for remote items that are
     * not cached.
     */
    PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created during construction on the main thread, so posted runnables, such as the status
	 * clear after a delete, run there.
	 */
	final Handler uiHandler = new Handler();

	AudioService audioService;
	/**
	 * The bound flags say a connection is live. The pending flags stop onStart from issuing a
	 * second bindService while one is in flight. onStop clears both after unbinding.
	 */
	boolean audioBound;
	private boolean audioBindPending;
	private Podcast13536_Episode$AudioServiceReceiver audioServiceReceiver;

	AudioCacheService cacheService;
	boolean cacheBound;
	private boolean cacheBindPending;
	boolean cacheReady;
	private Podcast13536_Episode$AudioCacheServiceReceiver cacheReceiver;

	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	ProgressBar downloadProgress;
	private Podcast13536_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private ImageView backgroundImage;

	private PlayClickListener19 playClickListener = new PlayClickListener19(this, (byte) 0);
	private PauseClickListener14 pauseClickListener = new PauseClickListener14(this, (byte) 0);

	private ServiceConnection audioConnection = new AudioServiceConnection23(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(
			this);

	private ProgressTicker progressTicker = new ProgressTicker(
			new TickerCallback4(this));

	/**
	 * Finds the seek bar once and caches it in the field; it returns null if the layout has none.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Prefers the cache service's status for the URI and uses the default only for NONE or when
	 * the cache is unbound. Example: a cached item reported as DOWNLOADED stays DOWNLOADED, while
	 * NONE with default PLAYING gives PLAYING.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		}
		return status == CacheStatus.NONE ? defaultStatus : status;
	}

	/**
	 * Shows the item at the given index: title, "x of y" label, date, description, status,
	 * duration and saved position. It then syncs the play state from a bound audio service. If
	 * there is no playlist or no item at that index, nothing changes, including currentTrack.
	 */
	void loadTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {

				// Set first, because getCurrentUri, resolveStatus and the menu updates below all
				// read it.
				currentTrack = track;

				String title = item.getTitle();
				String description = item.getDescription();
				String podcastDate = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					// A parseable date is shown relative to now with abbreviations, to the minute;
					// an unparseable one is shown as the raw string.
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
					if (date != null) {
						podcastDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
								now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE
										| DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						podcastDate = item.getDate();
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {

					// currentTrack is zero-based, so index 2 in a playlist of 10 passes 3 and 10
					// to the x_of_y string.
					String trackLabel = getString(R.string.x_of_y, currentTrack + 1, playlist.size());

					if (trackText != null) {
						trackText.setText(trackLabel);
						trackText.setVisibility(View.VISIBLE);
					}

				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (podcastDate == null || podcastDate.length() == 0) {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				} else {
					if (dateText != null) {
						dateText.setText(podcastDate);
						dateText.setVisibility(View.VISIBLE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artist = "";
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

				// Cache status and saved position are restored around the duration so the seek bar
				// shows the last position even before the service reports.
				refreshStatus(item.getUri());

				// The duration is in seconds while seek positions are milliseconds, so 90 s sets
				// max 90000. A zero duration leaves the previous max and total text unchanged.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if ((getSeekBar()) != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}

				}
				// A saved position is applied only after the max is set; otherwise a position
				// above the old max would be clamped.
				restoreProgress(item.getUri());

				updateGotoItem();
				updateDownloadMenu();

				// This repeats AudioServiceReceiver's state handling so a newly loaded track
				// reflects the player at once instead of waiting for the next broadcast.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState playerState = audioService.getState();
					if (playerState == PlaybackState.Playing) {
						syncProgressUi();
						stopTicker();
						updateStatus(resolveStatus(getCurrentUri(),
								CacheStatus.PLAYING));
					} else if (playerState == PlaybackState.Paused) {
						startTicker();
						updateStatus(CacheStatus.PAUSED);
					} else if (playerState == PlaybackState.Stopped) {
						resetProgress();
						stopTicker();
						updateStatus(resolveStatus(getCurrentUri(),
								CacheStatus.STOPPED));
					} else if (playerState == PlaybackState.Preparing) {
						stopTicker();
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(currentTrack);
							if (trackItem != null
									&& trackItem.isRemote()
									&& (cacheService == null || !cacheService
											.isCached(trackItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, titleId) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * startService keeps the player running independently of this activity's binding. The bind
	 * happens only if none is live; an existing binding just refreshes the seek bar and buttons.
	 */
	void startAndBind(final Intent playAudioIntent) {
		startService(playAudioIntent);
		if (!audioBound) {
			audioBindPending = true;
			bindService(playAudioIntent, audioConnection,
					BIND_AUTO_CREATE);
		} else {
			syncProgressUi();
		}
	}

	/**
	 * Adds the entry only when its id is absent, so rebuilding a menu that already holds it cannot
	 * duplicate it.
	 */
	private static void addMenuItem(final ContextMenu menu, final int itemId,
			final int textResourceId) {
		android.view.MenuItem item = menu.findItem(itemId);
		if (item == null) {
			menu.add(0, itemId, 0, textResourceId);
		}
	}

	/**
	 * STOPPED and READY blank the status line; every other status shows its label.
	 */
	void updateStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) Podcast13536_Episode.this
					.findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// statusText was looked up just above and may still be null if the layout lacks the
			// view.
			if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * Starts the shown track. Local files and live streams play directly. For remote items it
	 * needs the cache service: a cached copy plays, an uncached one streams in STREAM mode, and
	 * otherwise a download with autoplay is queued if the item is downloadable. Each play path
	 * sends the seek bar position as SEEK_TO and records it in the cache as the resume point.
	 */
	void playTrack(final PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// Pushing the playlist before the PLAY intent makes TRACK_INDEX refer to this
				// playlist in the service.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isLiveStream()) {
					Intent playAudioIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							Podcast13536_Episode.this.getApplicationContext(),
									AudioService.class);
					playAudioIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
					playAudioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
							2);

					int progress = getSeekProgress();
					playAudioIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO",
							progress);
					if (cacheService != null) {
						cacheService.setProgress(item.getUri(), progress);
					}

					updateStatus(CacheStatus.PLAYING);
					startAndBind(playAudioIntent);
				} else if (!item.isLiveStream() && item.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(item.getUri())) {
							Intent playAudioIntent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									Podcast13536_Episode.this
											.getApplicationContext(),
											AudioService.class);
							playAudioIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									currentTrack);
							playAudioIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
									2);

							int progress = getSeekProgress();
							playAudioIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
							cacheService.setProgress(item.getUri(), progress);

							// The label reflects how the service is already handling this file. If
							// it is streaming the same URI, STREAMING is shown even though a
							// cached copy exists.
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								updateStatus(CacheStatus.STREAMING);
							} else {
								updateStatus(CacheStatus.PLAYING);
							}
							startAndBind(playAudioIntent);
						} else if (playMode == PlayMode.STREAM) {
							Intent playAudioIntent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									Podcast13536_Episode.this
											.getApplicationContext(),
											AudioService.class);
							playAudioIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									currentTrack);
							playAudioIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
									2);

							int progress = getSeekProgress();
							playAudioIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
							cacheService.setProgress(item.getUri(), progress);

							// The reverse case: if the service is playing a local copy of this
							// file, PLAYING is shown instead of STREAMING.
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
								updateStatus(CacheStatus.PLAYING);
							} else {
								updateStatus(CacheStatus.STREAMING);
							}
							startAndBind(playAudioIntent);
						} else if (isDownloadable(item.getUri())) {
							// Download with autoplay
							String uri = item.getUri();
							if (uri != null && uri.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									// The position is saved before the download so playback can
									// resume there once the DOWNLOADED broadcast triggers
									// autoplay.
									cacheService.setProgress(item.getUri(),
											getSeekProgress());
									// A false return means the cache service did not start the
									// download, and the user is told with a toast.
									if (!cacheService.download(uri, false, true)) {
										Toast.makeText(
												Podcast13536_Episode.this,
												R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(
											Podcast13536_Episode.this,
											R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(Podcast13536_Episode.this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. The shared buttons container gets the listener for
	 * the opposite action, so tapping it while playing pauses.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView
					.setOnClickListener(playing ? pauseClickListener
							: playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Without a cache service nothing is downloadable. Otherwise QUEUED, DOWNLOADING, DOWNLOADED
	 * and PLAYING rule it out; NONE, for example, allows it.
	 */
	private boolean isDownloadable(final String uri) {
		boolean downloadable = false;

		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			downloadable = status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;
		}

		return downloadable;
	}

	/**
	 * True when the bound service holds this playlist, whatever track it is on.
	 */
	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(final String uri) {
		boolean isDownloading = false;

		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			isDownloading = status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING;
		}

		return isDownloading;
	}

	/**
	 * Stricter than isServicePlayingPlaylist: the service's track index must also equal the shown
	 * track.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Null and empty identifiers never match, even when getCurrentUri is also empty.
	 */
	final boolean isCurrentFile(final String identifier) {
		return identifier != null && identifier.length() > 0
				&& identifier.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is on this playlist and this track. PAUSED is stored in the cache
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null
				&& isServicePlayingPlaylist()
				&& audioService.getTrackIndex() == currentTrack) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null,
					Podcast13536_Episode.this.getApplicationContext(), AudioService.class));
		}
	}

	final void setStatusText(final String status) {
		if (statusText == null) {
			statusText = (TextView) Podcast13536_Episode.this
					.findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Reads the seek bar position in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekProgress() {
		int progress = 0;
		if ((getSeekBar()) != null) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	/**
	 * Does nothing while the cache service is unbound, leaving the previous status text.
	 */
	final void refreshStatus(final String uri) {
		if (cacheService != null) {
			updateStatus(cacheService.getStatus(uri));
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at currentTrack.
	 */
	final String getCurrentUri() {
		String uri = "";
		if (playlist != null && playlist.getItem(currentTrack) != null) {
			uri = playlist.getItem(currentTrack).getUri();
		}
		return uri;
	}

	/**
	 * Only a positive saved position is applied; 0 leaves the seek bar and time text as they are.
	 */
	final void restoreProgress(final String uri) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(uri);
			if (progress > 0) {
				if ((getSeekBar()) != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * The item shows when the service is bound, a track is shown, the service holds this playlist,
	 * and the playlist's current index differs from the shown track. The menu is invalidated only
	 * when visibility actually flips.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean current = gotoTrackItem.isVisible();
			boolean visible = audioService != null && currentTrack != -1
					&& isServicePlayingPlaylist()
					&& (playlist == null || playlist.getCurrentIndex() != currentTrack);
			if (current != visible) {
				gotoTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) this.findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility for the shown item, and hides all three
	 * when the cache or playlist is missing. The dirty flag limits invalidateOptionsMenu to real
	 * changes, avoiding a menu rebuild on every progress broadcast.
	 */
	final void updateDownloadMenu() {
		boolean dirty = false;

		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			// Only remote items not already cached can be downloaded or cancelled.
			boolean canCache = item != null && item.isRemote()
					&& !cacheService.isCached(uri);

			if (downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean visible = canCache && isDownloadable(uri);
				if (currentVisible != visible) {
					downloadItem.setVisible(visible);
					dirty = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				boolean visible = canCache
						&& cacheService != null
						&& cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
				if (currentVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					dirty = true;
				}
			}

			if (deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				// Delete is offered for remote items that are cached.
				boolean visible = item != null && item.isRemote() && cacheService.isCached(getCurrentUri());
				if (currentVisible != visible) {
					deleteItem.setVisible(visible);
					dirty = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}

		if (dirty) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(final String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) this.findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Puts the seek bar at 0 and the time text at "0:00".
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
	 * Redraws the seek bar, times and buttons from the bound audio service. It always re-finds the
	 * seek bar instead of using getSeekBar. If the service is prepared on this exact track, it
	 * copies its duration and position and schedules progressUpdater after 1000 ms while playing.
	 * Otherwise it shows the cache's saved position. Without a bound service it only re-finds the
	 * view.
	 */
	final void syncProgressUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.getTrackIndex() == currentTrack;

			if (audioService.isPrepared() && isCurrent) {
				// Duration and position from the service are both in milliseconds, matching the
				// seek bar.
				seekBar.setMax(audioService.getDuration());

				int seekPosition = audioService.getPosition();
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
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
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}

				if (cacheService != null && item != null) {
					int progress = cacheService.getProgress(item.getUri());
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

			// The change listener is re-attached on every sync, so a newly found seek bar always
			// has one.
			seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

			// Play is shown whenever the service is playing a different track or playlist.
			boolean playing = audioService.isPlaying() && isCurrent;
			updatePlayPauseButtons(playing);
		}
	}

	/**
	 * Declared below the methods but initialised with the other fields at construction, so it
	 * exists before any syncProgressUi call.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);

	final void startTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * This does nothing until setCurrentTime has cached currentTimeText; when it acts, it also
	 * makes the time text visible.
	 */
	final void stopTicker() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		this.finish();
	}

	/**
	 * Handles the context menu ids 11 to 19 added by onCreateContextMenu. The download and delete
	 * actions fall back to service intents when the cache service is unbound. Cancel, stop and
	 * rewind do nothing without their service.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 11:
            if (cacheService != null) {
                // The last argument matches the AUTOPLAY extra sent in the unbound fallback: true
                // here for download and play, false for plain download below.
                cacheService.download(getCurrentUri(), false, true);
            } else {
                Intent downloadIntent = new Intent(
                        "com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
                        null,
                        Podcast13536_Episode.this
                                .getApplicationContext(),
                        AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                        getCurrentUri());
                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
                        true);
                startService(downloadIntent);
            }
            Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13536");
            break;
		case 12:
            if (cacheService != null) {
                cacheService.download(getCurrentUri(), false, false);
            } else {
                Intent downloadIntent = new Intent(
                        "com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
                        null,
                        Podcast13536_Episode.this
                                .getApplicationContext(),
                        AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                        getCurrentUri());
                downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
                        false);
                startService(downloadIntent);
            }
            break;
		case 13:
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUri());
            }
            break;
		case 14:
            // 14 always streams, while 15 uses the preferred play mode.
            playTrack(PlayMode.STREAM);
            Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13536");
            break;
		case 15:
            playTrack(playMode);
            Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13536");
            break;
		case 16:
            if (isCurrentTrackActive()) {
                pausePlayback();
            }
            break;
		case 17:
            if (isServicePlayingPlaylist())
            {
                startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null,
                        Podcast13536_Episode.this
                                .getApplicationContext(), AudioService.class));
            }
            break;
		case 18:
            // Rewinds the service, clears the saved resume position of the playlist's current
            // item, and zeroes the seek bar only if this screen shows the active track.
            if (isServicePlayingPlaylist()) {
                audioService.seekTo(0);
                if(cacheService != null && playlist != null) {
                    final AudioItem currentItem = playlist.getCurrentItem();
                    if(currentItem != null) {
                        cacheService.setProgress(currentItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackActive()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
		case 19:
            if (cacheService != null) {
                cacheService.deleteItem(getCurrentUri());
            } else {
                Intent deleteIntent = new Intent(
                        "com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
                        Podcast13536_Episode.this
                                .getApplicationContext(),
                        AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                        getCurrentUri());
                startService(deleteIntent);
            }
            break;
		default:
            handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast13536);

		Analytics.init(this);
		
		// An IllegalArgumentException from parsing is ignored, leaving the layout's colour.
		TextView statusView = (TextView) this.findViewById(R.id.status_text);
		if (statusView != null) {
			try {
				statusView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-press on play, pause or the buttons area opens the context menu built in
			// onCreateContextMenu.
			this.registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			this.registerForContextMenu(buttonsView);
		}

		if (titleId == -1) {
			titleId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13536");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeProvider.resolve(this, "classic"));
	        // A negative index means no title was found, so the app name is used.
	        if (titleId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}	
		}

		// Load a background image
		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast13536_background_image);
		}

		// A new instance still has a null playlist here, so the restored index is loaded by
		// onStart, which calls loadTrack(currentTrack) once the playlist is fetched.
		if (savedInstanceState != null) {
			// Restore variables and UI elements
			currentTrack = savedInstanceState.getInt(EXTRA_TRACK);
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			// Load the track passed in the intent
			Intent intent = getIntent();
			if (intent != null) {
				int trackNumber = intent
						.getIntExtra("TRACK_INDEX",
								-1);
				// The playlist is fetched before loadTrack because loadTrack ignores the call
				// while playlist is null.
				playlist = Podcast13536_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackNumber);
			}
		}

		LifecycleTracker.onCreate(this);
		
		// Set the hardware buttons to control the music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The header is always set, but entries appear only while the cache service is bound and a
	 * playlist exists. Remote uncached items get download, cancel, stream, pause and stop entries.
	 * Other items get play, pause and stop. Rewind appears when the seek bar is past 0, and delete
	 * when the item is cached.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService == null || playlist == null) {
				return;
			}

			boolean current;

			AudioItem item = playlist.getItem(currentTrack);
			if (item != null
					&& item.isRemote()
					&& !cacheService.isCached(getCurrentUri())) {
				if (downloadsEnabled && isDownloadable(getCurrentUri())) {
					addMenuItem(menu, 11,
							R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, 13,
							R.string.audio_context_menu_cancel_download);
				}

				String uri = getCurrentUri();

				CacheStatus status;
				current = cacheService != null;
				if (current) {
					status = cacheService.getStatus(uri);
					// Stream is offered unless the cache already shows the item streaming,
					// downloading, downloaded, playing or paused.
					current = status != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING
							&& status != CacheStatus.PAUSED;
				}
				if (current) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				// isCurrentTrackActive is true only with a bound service, so the isPlaying call
				// cannot see a null audioService.
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isCurrentTrackActive()
						&& (audioService.isPlaying() || audioService
								.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// Play is offered unless this exact track is playing in the bound service.
				current = audioService == null
						|| !isCurrentTrackActive() || !audioService.isPlaying();
				if (current) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isCurrentTrackActive()
						&& (audioService.isPlaying() || audioService
								.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}

			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			// cacheService was checked non-null at the top, so this call is reached only while it
			// is bound.
			if (cacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}

	/**
	 * Caches the four menu items that updateGotoItem, updateDownloadMenu and onPrepareOptionsMenu
	 * toggle later. When sharing is enabled, it builds the plain-text send intent.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");

					String title = "";
					String activityTitle = this.getTitle().toString();
					// Without a playlist, the activity title is shared. With a playlist but no
					// item, the title stays empty.
					if (playlist == null) {
						title = activityTitle;
					} else {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							boolean artist = item.getArtist() != null && item
									.getArtist().length() > 0;
							boolean album = item.getAlbum() != null && item
									.getAlbum().length() > 0;
							boolean date = item.getDate() != null && item
									.getDate().length() > 0;

							// Title followed by "(artist, album, date)" where present
							title = item.getTitle();
							// Example without a date: title "Ep", artist "A" and album "B" give
							// "Ep (A, B)", followed by a space and the item URI.
							if (artist || album || date) {
								title += " (";
								if (artist) {
									title += item.getArtist();
									if (album) {
										title += ", " + item.getAlbum();
									}
									if (date) {
										Date dateObject = DateParser.parse(item
												.getDate());
										if (dateObject != null) {
											title += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	dateObject
																			.getTime(),
																	DateUtils.FORMAT_SHOW_DATE
																			| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (album) {
									title += item.getAlbum();
									if (date) {
										Date dateObject = DateParser.parse(item
												.getDate());
										if (dateObject != null) {
											title += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	dateObject
																			.getTime(),
																	DateUtils.FORMAT_SHOW_DATE
																			| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (date) {
									Date dateObject = DateParser.parse(item.getDate());
									if (dateObject != null) {
										title += DateUtils
												.formatDateTime(
														this,
														dateObject.getTime(),
														DateUtils.FORMAT_SHOW_DATE
																| DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
                            // The URI is appended whether or not any parenthesised details were
                            // added.
                            title += " " + item.getUri();
						}

					}
					// The shared text is the listening_to string formatted with the assembled
					// title.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(
							R.string.listening_to, title));
					shareProvider.a(sendIntent);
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

		// Releases the background image's drawables and reference when the activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);

			backgroundImage = null;
		}
	}

	/**
	 * The playlist is replaced only when the manager returns one. A TRACK_INDEX of -1, or a
	 * missing one, keeps the shown track.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast13536_PlaylistManager
					.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackNumber = intent.getIntExtra("TRACK_INDEX",
					-1);
			if (trackNumber != -1) {
				loadTrack(trackNumber);
			}
		}
	}

	/**
	 * Action bar counterpart of the context menu. Download here never autoplays, and unknown ids
	 * go to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (isServicePlayingPlaylist()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null,
						Podcast13536_Episode.this.getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(
					Podcast13536_Episode.this,
					PodcastPreferences.class));
			break;
		case R.id.download:
			if (cacheService != null) {
				cacheService.download(getCurrentUri(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
						null,
						Podcast13536_Episode.this
								.getApplicationContext(),
						AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
						false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// This local shadows the field and holds the playlist's current index; loadTrack
				// then updates the field.
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					loadTrack(currentTrack);
				} else {
					Toast.makeText(Podcast13536_Episode.this,
							R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast13536_Episode.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Same rewind steps as context item 18.
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
                if(cacheService != null && playlist != null) {
                    final AudioItem audioItem = playlist.getCurrentItem();
                    if(audioItem != null) {
                        cacheService.setProgress(audioItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentUri());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						Podcast13536_Episode.this
								.getApplicationContext(),
						AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			break;
		default:
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(final int dialogId, final Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * Unlike updateDownloadMenu, this sets every visibility from scratch each time the menu is
	 * prepared. It also honours downloadsEnabled and shows cancel for queued as well as
	 * downloading items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean serviceHasCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// The goto item shows when the service holds this playlist and its current index
				// is set and differs from the shown track.
				gotoTrackItem.setVisible(serviceHasCurrent && currentTrack != -1
						&& currentTrack != this.currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canCache = item != null && item.isRemote()
					&& !cacheService.isCached(uri);

			if (downloadItem != null) {
				downloadItem.setVisible(canCache && isDownloadable(uri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(uri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUri()));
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Always call the super so it can restore the view hierarchy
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

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back under the same key in onCreate; onStart then reloads that track.
		savedInstanceState.putInt(EXTRA_TRACK, currentTrack);
	}

	/**
	 * Runs on each return to the foreground. It fetches the playlist if needed and loads the saved
	 * or intent track, then reads the play mode. It binds both services unless already bound or
	 * pending, registers receivers that onStop unregistered, and redraws progress.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);

		if (playlist == null) {
			playlist = Podcast13536_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast13536_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A track already chosen, for example restored from the saved state, takes priority
			// over the intent's TRACK_INDEX.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				// Load the track passed in the intent
				Intent intent = this.getIntent();
				if (intent != null) {
					int trackNumber = intent
							.getIntExtra("TRACK_INDEX",
									-1);
					if (trackNumber != -1) {
						loadTrack(trackNumber);
					}
				}
			}
		}
        
        playMode = PodcastPreferences.getPlayMode(this);

		// Bind to the audio service
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;

			Intent startAudioIntent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.START", null,
					Podcast13536_Episode.this.getApplicationContext(),
					AudioService.class);
			startAudioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
					2);
			bindService(startAudioIntent, audioConnection,
					BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent bindIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.START", null,
					Podcast13536_Episode.this.getApplicationContext(),
					AudioCacheService.class);
			bindService(bindIntent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created only while its field is null, and onStop nulls it, so each
		// start registers it exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast13536_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast13536_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast13536_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Update UI
		syncProgressUi();

		Analytics.onScreenView(this, "Podcast Episode");
	}

	/**
	 * Saves the cache, unbinds whichever services are bound, unregisters all receivers and drops
	 * cached views, so the next onStart starts from a clean state.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			// This is the same file name the cache receiver's LOADED branch matches on.
			cacheService.saveCache("Podcast13536_cache.dat");
		} else {
			Intent saveCacheIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null,
					Podcast13536_Episode.this.getApplicationContext(),
					AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME",
					"Podcast13536_cache.dat");
			startService(saveCacheIntent);
		}

		// Clearing the flags and reference lets the next onStart bind again and keeps other code
		// from calling into a disconnected service.
		if (audioBound) {
			this.unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			this.audioService = null;
		}

		if (cacheBound) {
			this.unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			this.cacheService = null;
		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			this.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			this.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// These views are looked up again on next use.
		statusText = null;
		seekBar = null;

		LifecycleTracker.onStop(this);
		
		Analytics.onStop(this);
	}

	/**
	 * Bundle key for currentTrack in saved instance state.
	 */
	private static final String EXTRA_TRACK = "Track";
}
