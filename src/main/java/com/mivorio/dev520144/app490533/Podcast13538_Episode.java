/*
 * Activity that shows one playlist episode and controls its playback and offline caching. onStart
 * takes the playlist from Podcast13538_PlaylistManager, shows the chosen track with playTrack,
 * binds AudioService and AudioCacheService, and registers three receivers. onStop saves the cache
 * file, unbinds, unregisters and drops cached views. Buttons and menus act through startPlayback,
 * pausePlayback and the cache. When a service is unbound, the same requests go out as startService
 * intents. The status text, seek bar and menu visibility are recomputed from service and cache
 * state whenever a receiver or callback fires. currentTrack is the shared playlist index that
 * every step reads, and it survives recreation under "Track".
 */
package com.mivorio.dev520144.app490533;

import android.app.Dialog;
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

public class Podcast13538_Episode extends SherlockActivity {
	/**
	 * Set when a bind to AudioService has been requested and cleared in onStop. Together with
	 * audioBound, it keeps onStart and startAudioService from binding twice.
	 */
	private boolean audioBinding;
	boolean audioBound;
	/**
	 * -1 means not yet looked up; onCreate resolves it once. A negative result after lookup makes
	 * the title fall back to app_name.
	 */
	int actionBarIconId = -1;
	AudioCacheService audioCache;
	private ServiceConnection cacheConnection;
	private Podcast13538_Episode$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Same role as audioBinding, for the AudioCacheService bind.
	 */
	private boolean cacheBinding;
	boolean cacheReady;
	boolean cacheBound;
	/**
	 * Index into playlist of the shown episode. -1 means none chosen, and onStart then takes the
	 * index from the launching intent.
	 */
	int currentTrack = -1;
	TextView currentTimeText;
	AudioService audioService;
	private ServiceConnection audioConnection;
	private Podcast13538_Episode$AudioServiceReceiver audioReceiver;
	private Podcast13538_Episode$FileDownloaderReceiver downloaderReceiver;
	/**
	 * Looked up on first use by the receivers. It stays null if the layout has no
	 * download_progress view, and every use checks for that.
	 */
	ProgressBar downloadProgress;
	/**
	 * The download, cancel, delete and go-to menu items are captured in onCreateOptionsMenu. The
	 * methods that toggle them skip any that are still null.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity. The cache receiver uses it for its delayed post.
	 */
	final Handler handler;
	/**
	 * The share item is filled in only when this is true; otherwise onCreateOptionsMenu removes
	 * it.
	 */
	private boolean hasShareProvider;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private PlayClickListener3 playClickListener;
	private ToggleClickListener pauseClickListener;
	private ProgressTicker progressTimer;
	/**
	 * Starts as STREAM and is reloaded from the preferences on every onStart. The context menu's
	 * play item (15) passes it to startPlayback.
	 */
	PlayMode playMode;
	Playlist playlist;
	private ImageView backgroundImage;
	private TextView statusText;
	private TextView totalTimeText;
	/**
	 * Cached seek bar, cleared in onStop. refreshProgress always looks it up again, while the
	 * other methods go through getSeekBar or resetProgress.
	 */
	SeekBar seekBar;
	/**
	 * Posted on the seek bar 1000 ms after refreshProgress finds the service playing the shown
	 * track.
	 */
	Runnable positionUpdater;

	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean showDownloadOptions = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Listeners, service connections and runnables are built once here around this activity, so
	 * onStart, onStop and the view setup share the same instances for the activity's life.
	 */
	public Podcast13538_Episode() {
		this.audioBinding = false;
		this.audioBound = false;
		this.actionBarIconId = -1;
		this.cacheBinding = false;
		this.currentTrack = -1;
		this.hasShareProvider = false;
		this.playMode = PlayMode.STREAM;
		this.handler = new Handler();
		this.playClickListener = new PlayClickListener3(this);
		this.pauseClickListener = new ToggleClickListener(this);
		this.audioConnection = new EpisodePlayerConnection(this);
		this.cacheConnection = new EpisodeCacheConnection(this);
		this.progressTimer = new ProgressTicker(new EpisodeBlinkRunnable(this));
		this.positionUpdater = new ProgressUpdateRunnable2(this);
	}

	final SeekBar getSeekBar() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}

		return this.seekBar;
	}

	/**
	 * Example: if the cache says DOWNLOADED, that status is returned. If it says NONE, or the
	 * cache is unbound, the given default such as PLAYING is returned.
	 */
	final CacheStatus statusFor(String file, CacheStatus defaultStatus) {
		CacheStatus status = this.audioCache != null?this.audioCache.getStatus(file):CacheStatus.NONE;
		if(status == CacheStatus.NONE) {
			status = defaultStatus;
		}

		return status;
	}

	/**
	 * Makes trackIndex the shown track and fills the title, position, date, description, times,
	 * seek bar and status from the item, the cache and the audio service. Nothing changes when
	 * there is no playlist or getItem returns null. currentTrack is set first because
	 * getCurrentFile, the menu updates and the status calls below read it.
	 */
	final void playTrack(int trackIndex) {
		if(this.playlist != null) {
			AudioItem item = this.playlist.getItem(trackIndex);
			if(item != null) {
				this.currentTrack = trackIndex;
				String name = item.getTitle();
				String subTitle = item.getDescription();
				String publishDate = "";
				if(item.getDate() != null && item.getDate().length() > 0) {
					Date pubDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if(pubDate != null) {
						// The date is shown relative to now with a one-minute (60000 ms) minimum
						// resolution. A date the parser cannot read is shown as its raw string.
						publishDate = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), 60000L, 327680).toString();
					} else {
						publishDate = item.getDate();
					}
				}

				TextView trackText2 = (TextView)this.findViewById(R.id.title_text);
				if(trackText2 != null) {
					trackText2.setText(name);
				}

				TextView trackLength = (TextView)this.findViewById(R.id.track_text);
				String trackCountStringGroup;
				if(this.currentTrack != -1 && this.playlist != null) {
					// The position is 1-based. For example, currentTrack 2 in a 10-item playlist
					// gives the arguments 3 and 10.
					trackCountStringGroup = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.currentTrack + 1), Integer.valueOf(this.playlist.size())});
					if(trackLength != null) {
						trackLength.setText(trackCountStringGroup);
						trackLength.setVisibility(0);
					}
				} else if(trackLength != null) {
					trackLength.setVisibility(8);
				}

				TextView artistHeading1 = (TextView)this.findViewById(R.id.date_text);
				if(publishDate != null && publishDate.length() > 0) {
					if(artistHeading1 != null) {
						artistHeading1.setText(publishDate);
						artistHeading1.setVisibility(0);
					}
				} else if(artistHeading1 != null) {
					artistHeading1.setVisibility(8);
				}

				TextView trackText1 = (TextView)this.findViewById(R.id.description_text);
				if(trackText1 != null) {
					if(subTitle != null) {
						trackText1.setText(subTitle);
					} else {
						trackText1.setText(this.getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.findViewById(R.id.artist_text);
				// The string is emptied here, so the else branch always hides the artist heading,
				// line and text.
				trackCountStringGroup = "";
				if(trackCountStringGroup.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(0);
					}

					if(artistLine != null) {
						artistLine.setVisibility(0);
					}

					if(artistText != null) {
						artistText.setText(trackCountStringGroup);
						artistText.setVisibility(0);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(8);
					}

					if(artistLine != null) {
						artistLine.setVisibility(8);
					}

					if(artistText != null) {
						artistText.setVisibility(8);
					}
				}

				// Cache status is applied before the duration and the saved position after it, so a
				// track without duration still shows where it was left.
				this.updateCacheStatus(item.getUri());
				// The duration is in seconds, and the seek bar runs in milliseconds. For example,
				// 90 sets a max of 90000 and shows formatSeconds(90). A duration of 0 leaves the
				// old total and max in place.
				if(item.getDuration() > 0) {
					String durStr = TimeFormatter.formatSeconds(item.getDuration());
					this.setTotalTimeText(durStr);
					if(this.getSeekBar() != null) {
						this.seekBar.setMax(item.getDuration() * 1000);
					}
				}
				this.updateProgressFromCache(item.getUri());

				this.updateGotoMenuItem();
				this.updateDownloadMenuItems();
				// Repeats the STATE_CHANGED handling for the service's current state, so reopening
				// the screen mid-playback shows the right buttons and status. It does not check
				// that the service is on this track.
				if(this.audioService != null) {
					this.setPlayPauseVisible(this.audioService.isPlaying());
					PlaybackState state = this.audioService.getState();
					if(state == PlaybackState.Playing) {
						this.refreshProgress();
						this.startProgressTimer();
						this.setStatusText(this.statusFor(this.getCurrentFile(), CacheStatus.PLAYING));
					} else if(state == PlaybackState.Paused) {
						this.stopProgressTimer();
						this.setStatusText(CacheStatus.PAUSED);
					} else if(state == PlaybackState.Stopped) {
						this.resetProgress();
						this.startProgressTimer();
						this.setStatusText(this.statusFor(this.getCurrentFile(), CacheStatus.STOPPED));
					} else if(state == PlaybackState.Preparing) {
						this.startProgressTimer();
						if(this.playlist != null) {
							AudioItem currentItem = this.playlist.getItem(this.currentTrack);
							if(currentItem != null && currentItem.isRemote() && (this.audioCache == null || !this.audioCache.isCached(currentItem.getUri()))) {
								this.showStatus(this.getString(R.string.buffering));
							}
						}
					}
				}

				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, this.actionBarIconId) + ")", "Show Track", name);
			}
		}
	}

	/**
	 * Starts the service so it runs independently of the binding, then binds if not yet bound.
	 * When already bound, it refreshes the seek bar from the service right away.
	 */
	void startAudioService(Intent intent) {
		this.startService(intent);
		if(!this.audioBound) {
			this.audioBinding = true;
			this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			this.refreshProgress();
		}

	}

	/**
	 * Skips an id that is already in the menu, so building the menu again does not duplicate
	 * entries.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringResId) {
		if(menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, stringResId);
		}

	}

	/**
	 * STOPPED and READY show a blank status; every other status shows its label.
	 */
	void setStatusText(CacheStatus status) {
		if(this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}

		if(this.statusText != null) {
			if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				this.statusText.setText(status.getLabel(this));
			} else {
				this.statusText.setText("");
			}
		}

	}

	/**
	 * Does nothing unless currentTrack is a valid playlist index. A bound service is first given
	 * this playlist and set active. Local files and live streams play directly. A remote item
	 * plays from the cache if it is cached, streams in STREAM mode, and otherwise is downloaded
	 * when canDownload allows it. A remote item needs a bound cache, or a toast is shown.
	 */
	void startPlayback(PlayMode mode) {
		if(this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
			if(this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.refresh();
				this.audioService.setActive(true);
			}

			AudioItem item = this.playlist.getItem(this.currentTrack);
			if(item != null) {
				Intent intent;
				int seekPos;
				if(!item.isLocalFile() && !item.isLiveStream()) {
					if(!item.isLiveStream() && item.isRemote()) {
						if(this.audioCache != null) {
							if(this.audioCache.isCached(item.getUri())) {
								intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.currentTrack);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
								// The seek bar's position goes out as SEEK_TO and is stored as the
								// cache progress, so playback starts where the bar sits.
								seekPos = this.getSeekPosition();
								intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
								this.audioCache.setProgress(item.getUri(), seekPos);
								// When the service is streaming this same file, the status says
								// STREAMING even though a cached copy exists.
								if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
									this.setStatusText(CacheStatus.STREAMING);
								} else {
									this.setStatusText(CacheStatus.PLAYING);
								}

								this.startAudioService(intent);
							} else if(mode == PlayMode.STREAM) {
								intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.currentTrack);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
								seekPos = this.getSeekPosition();
								intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
								this.audioCache.setProgress(item.getUri(), seekPos);
								if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocalFile()) {
									this.setStatusText(CacheStatus.PLAYING);
								} else {
									this.setStatusText(CacheStatus.STREAMING);
								}

								this.startAudioService(intent);
							} else if(this.canDownload(item.getUri())) {
								String url = item.getUri();
								if(url != null && url.length() > 0) {
									if(StorageUtils.isExternalStorageAvailable()) {
										this.audioCache.setProgress(item.getUri(), this.getSeekPosition());
										// Same arguments as the download-and-play context item
										// (11), whose service intent sets AUTOPLAY to true. A
										// false result means the download could not start.
										boolean result = this.audioCache.download(url, false, true);
										if(!result) {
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
					intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.currentTrack);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					seekPos = this.getSeekPosition();
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
					if(this.audioCache != null) {
						this.audioCache.setProgress(item.getUri(), seekPos);
					}

					this.setStatusText(CacheStatus.PLAYING);
					this.startAudioService(intent);
				}

			}
		}
	}

	/**
	 * true means playing: the pause button is shown, the play button is hidden (8 is GONE), and
	 * tapping the buttons area goes to the pause listener instead of the play listener.
	 */
	void setPlayPauseVisible(boolean visible) {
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
			this.buttonsView.setOnClickListener(visible?this.pauseClickListener:this.playClickListener);
		}

		if(this.playButton != null) {
			this.playButton.setVisibility(visible?8:0);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setVisibility(visible?0:8);
		}

	}

	/**
	 * Returns false while the cache is unbound. Otherwise any status except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING allows a download; for example, NONE and PAUSED both return true.
	 */
	private boolean canDownload(String file) {
		boolean ready = false;
		if(this.audioCache != null) {
			CacheStatus status = this.audioCache.getStatus(file);
			ready = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}

		return ready;
	}

	/**
	 * True when the bound service holds the same playlist, whatever track it is on.
	 */
	private boolean isServicePlayingPlaylistTrack() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String file) {
		boolean result = false;
		if(this.audioCache != null) {
			CacheStatus status = this.audioCache.getStatus(file);
			result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}

		return result;
	}

	/**
	 * Adds the requirement that the service's track index equals the shown track.
	 */
	private boolean isCurrentTrackActive() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
	}

	/**
	 * Null and empty names never match, so an empty current file is never treated as current.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(this.getCurrentFile());
	}

	final void pausePlayback() {
		// Same test as isCurrentTrackActive. The cache is marked PAUSED before the PAUSE intent
		// goes out.
		if(this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack)) {
			if(this.audioCache != null) {
				this.audioCache.setStatus(this.getCurrentFile(), CacheStatus.PAUSED);
			}

			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
			this.startService(intent);
		}

	}

	final void showStatus(String message) {
		if(this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}

		if(this.statusText != null) {
			this.statusText.setText(message);
		}

	}

	/**
	 * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		return this.getSeekBar() != null?this.seekBar.getProgress():0;
	}

	final void updateCacheStatus(String file) {
		if(this.audioCache != null) {
			this.setStatusText(this.audioCache.getStatus(file));
		}

	}

	/**
	 * Returns "" rather than null when there is no playlist or no item at currentTrack, so callers
	 * can call equals and length without null checks.
	 */
	final String getCurrentFile() {
		if(this.playlist != null) {
			AudioItem item = this.playlist.getItem(this.currentTrack);
			return item != null?item.getUri():"";
		}

		return "";
	}

	/**
	 * Only positive saved positions are applied. A 0 leaves the seek bar and time text as they
	 * are.
	 */
	final void updateProgressFromCache(String file) {
		if(this.audioCache != null) {
			int pos = this.audioCache.getProgress(file);
			if(pos > 0 && this.getSeekBar() != null) {
				this.seekBar.setProgress(pos);
				this.setCurrentTimeText(TimeFormatter.formatMillis(pos));
			}
		}

	}

	final void updateGotoMenuItem() {
		if(this.gotoTrackItem != null) {
			boolean originalVisibleState = this.gotoTrackItem.isVisible();
			// Visible only when a track is shown, the service holds this playlist, and the
			// playlist's current index is a different track. The menu is invalidated only when the
			// visibility actually changes.
			boolean newVisibleState = this.audioService != null && this.currentTrack != -1 && this.isServicePlayingPlaylistTrack() && (this.playlist == null || this.playlist.getCurrentIndex() != this.currentTrack);
			Playlist pl = this.playlist;
			AudioService svc = this.audioService;
			if(originalVisibleState != newVisibleState) {
				this.gotoTrackItem.setVisible(newVisibleState);
				this.invalidateOptionsMenu();
			}
		}

	}

	private void setTotalTimeText(String text) {
		if(this.totalTimeText == null) {
			this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
		}

		if(this.totalTimeText != null) {
			this.totalTimeText.setText(text);
		}

	}

	final void updateDownloadMenuItems() {
		boolean invalidateMenu = false;
		boolean newVisibleState;
		if(this.audioCache != null && this.playlist != null) {
			String downloadItem = this.getCurrentFile();
			AudioItem currentItem = this.playlist.getItem(this.currentTrack);
			// True when the current item is remote and not yet cached. Download also needs
			// canDownload, and cancel also needs DOWNLOADING. Delete instead requires remote and
			// cached. Without a cache or playlist, all three are hidden.
			boolean originalVisibleState = currentItem != null && currentItem.isRemote() && !this.audioCache.isCached(downloadItem);
			if(this.downloadItem != null) {
				newVisibleState = this.downloadItem.isVisible();
				boolean newVisibleState1 = originalVisibleState && this.canDownload(downloadItem);
				if(newVisibleState != newVisibleState1) {
					invalidateMenu = true;
					this.downloadItem.setVisible(newVisibleState1);
				}
			}

			if(this.cancelDownloadItem != null) {
				newVisibleState = this.cancelDownloadItem.isVisible();
				boolean deleteItem = originalVisibleState && this.audioCache != null && this.audioCache.getStatus(downloadItem) == CacheStatus.DOWNLOADING;
				if(newVisibleState != deleteItem) {
					invalidateMenu = true;
					this.cancelDownloadItem.setVisible(deleteItem);
				}
			}

			if(this.deleteItem != null) {
				newVisibleState = this.deleteItem.isVisible();
				boolean newVisibleState2 = currentItem != null && currentItem.isRemote() && this.audioCache.isCached(this.getCurrentFile());
				if(newVisibleState != newVisibleState2) {
					invalidateMenu = true;
					this.deleteItem.setVisible(newVisibleState2);
				}
			}
		} else {
			if(this.downloadItem != null && this.downloadItem.isVisible()) {
				invalidateMenu = true;
				this.downloadItem.setVisible(false);
			}

			if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				invalidateMenu = true;
				this.cancelDownloadItem.setVisible(false);
			}

			if(this.deleteItem != null && this.deleteItem.isVisible()) {
				invalidateMenu = true;
				this.deleteItem.setVisible(false);
			}
		}

		// The menu is rebuilt once, and only if at least one item's visibility changed.
		if(invalidateMenu) {
			this.invalidateOptionsMenu();
		}

	}

	final void setCurrentTimeText(String text) {
		if(this.currentTimeText == null) {
			this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.currentTimeText != null) {
			this.currentTimeText.setText(text);
		}

	}

	final void resetProgress() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}

		if(this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.setCurrentTimeText("0:00");
	}

	final void refreshProgress() {
		// The seek bar is looked up again on every call, so this works after onStop has cleared
		// the field. Nothing happens while audioService is null.
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if(this.seekBar != null && this.audioService != null) {
			boolean isCurrentPlaylistTrack = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
			// When the service is prepared on the shown track, its duration and position (in ms)
			// drive the bar. Otherwise the position saved in the cache is restored, or the bar is
			// set to 0.
			if(this.audioService.isPrepared() && isCurrentPlaylistTrack) {
				this.seekBar.setMax(this.audioService.getDuration());
				int text = this.audioService.getPosition();
				if(text > 0) {
					this.seekBar.setProgress(text);
					this.setCurrentTimeText(TimeFormatter.formatMillis(text));
				} else {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}

				int dur = this.audioService.getDuration();
				if(dur > 0) {
					this.setTotalTimeText(TimeFormatter.formatMillis(dur));
				} else {
					this.setTotalTimeText("0:00");
				}

				if(this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.positionUpdater, 1000L);
				}
			} else {
				AudioItem text1 = null;
				if(this.playlist != null) {
					text1 = this.playlist.getItem(this.currentTrack);
				}

				if(this.audioCache != null && text1 != null) {
					int dur1 = this.audioCache.getProgress(text1.getUri());
					if(dur1 > 0) {
						this.seekBar.setProgress(dur1);
						this.setCurrentTimeText(TimeFormatter.formatMillis(dur1));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
				} else {
					this.seekBar.setProgress(0);
				}
			}

			// The listener and the button state are set again on each call, using the service's
			// playing state only if it is on this track.
			this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			this.setPlayPauseVisible(this.audioService.isPlaying() && isCurrentPlaylistTrack);
		}

	}

	final void stopProgressTimer() {
		if(this.progressTimer != null) {
			this.progressTimer.start();
		}

	}

	final void startProgressTimer() {
		// Needs currentTimeText to have been looked up already. While it is null, nothing happens,
		// including the visibility change.
		if(this.progressTimer != null && this.currentTimeText != null) {
			this.progressTimer.stop();
			this.currentTimeText.setVisibility(0);
		}

	}

	public void onBackPressed() {
		// The tracker is notified first, then the activity is finished explicitly.
		LifecycleTracker.onBackPressed(this);
		this.finish();
	}

	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
		// cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Download and delete
		// fall back to service intents when the cache is unbound, but cancel then does nothing.
		switch(item.getItemId()) {
			case 11:
				if(this.audioCache != null) {
					this.audioCache.download(this.getCurrentFile(), false, true);
				} else {
					Intent len3 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					len3.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
					len3.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
					this.startService(len3);
				}

				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13538");
				return true;
			case 12:
				if(this.audioCache != null) {
					this.audioCache.download(this.getCurrentFile(), false, false);
				} else {
					Intent len2 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					len2.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
					len2.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					this.startService(len2);
				}

				return true;
			case 13:
				if(this.audioCache != null) {
					this.audioCache.cancelDownload(this.getCurrentFile());
				}

				return true;
			case 14:
				// Stream (14) always streams, whatever the preference, while play (15) uses the
				// playMode loaded in onStart.
				this.startPlayback(PlayMode.STREAM);
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13538");
				return true;
			case 15:
				this.startPlayback(this.playMode);
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13538");
				return true;
			case 16:
				if(this.isCurrentTrackActive()) {
					this.pausePlayback();
				}

				return true;
			case 17:
				if(this.isServicePlayingPlaylistTrack()) {
					Intent len1 = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					this.startService(len1);
				}

				return true;
			case 18:
				if(this.isServicePlayingPlaylistTrack()) {
					// Rewinds the service, clears the saved progress of the playlist's current
					// item, and resets the bar only when the shown track is the one the service is
					// on.
					this.audioService.seekTo(0);
					if(this.audioCache != null && this.playlist != null) {
						AudioItem audioItem = this.playlist.getCurrentItem();
						if(audioItem != null) {
							this.audioCache.setProgress(audioItem.getUri(), 0);
						}
					}

					if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
				}

				return true;
			case 19:
				if(this.audioCache != null) {
					this.audioCache.deleteItem(this.getCurrentFile());
				} else {
					Intent len = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					len.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
					this.startService(len);
				}

				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.podcast_episode_podcast13538);
		Analytics.init(this);
		TextView statusText2 = (TextView)this.findViewById(R.id.status_text);
		if(statusText2 != null) {
			try {
				// A color that fails to parse is ignored, and the layout's color stays.
				statusText2.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				;
			}
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// The play and pause buttons and the buttons area are registered for the context menu,
			// so a long press opens the menu built in onCreateContextMenu.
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

		if(this.actionBarIconId == -1) {
			this.actionBarIconId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13538");
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, Podcast13538_Episode.themeHelper.resolve(this, "classic"));
			if(this.actionBarIconId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.actionBarIconId));
			} else {
				ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			}
		}

		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if(this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast13538_background_image);
		}

		if(savedInstanceState != null) {
			// A saved "Track" value replaces -1. playTrack runs here only if a playlist already
			// exists; otherwise onStart shows the track.
			this.currentTrack = savedInstanceState.getInt("Track");
			if(this.playlist != null && this.currentTrack != -1) {
				this.playTrack(this.currentTrack);
			}
		}

		if(this.playlist != null && this.currentTrack == -1) {
			Intent intent = this.getIntent();
			if(intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast13538_PlaylistManager.getCurrentPlaylist();
				this.playTrack(trackIndex);
			}
		}

		LifecycleTracker.onCreate(this);
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
		this.setVolumeControlStream(3);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Items are offered only with a bound cache and a playlist. A remote item that is not
			// cached gets download, cancel and stream entries. Cached or local items get play,
			// pause and stop depending on the service state.
			if(this.audioCache != null && this.playlist != null) {
				AudioItem item = this.playlist.getItem(this.currentTrack);
				if(item != null && item.isRemote() && !this.audioCache.isCached(this.getCurrentFile())) {
					if(showDownloadOptions && this.canDownload(this.getCurrentFile())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if(this.isQueuedOrDownloading(this.getCurrentFile())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String canDownloadFile = this.getCurrentFile();
					CacheStatus canDownloadStatus = CacheStatus.NONE;
					if(this.audioCache != null) {
						canDownloadStatus = this.audioCache.getStatus(canDownloadFile);
					}

					// Stream is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED,
					// PLAYING or PAUSED.
					boolean canDownloadFile1 = canDownloadStatus != CacheStatus.STREAMING && canDownloadStatus != CacheStatus.DOWNLOADING && canDownloadStatus != CacheStatus.DOWNLOADED && canDownloadStatus != CacheStatus.PLAYING && canDownloadStatus != CacheStatus.PAUSED;
					if(canDownloadFile1) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if(this.audioService != null) {
					if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				// Uses the cached seek bar field, so rewind is offered only after the bar was
				// looked up and has progress above 0.
				if(this.seekBar != null && this.seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if(this.audioCache.isCached(this.getCurrentFile())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}

		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 0:
				// Dialog id 0 comes from DialogFactory, and onPrepareDialog refreshes it through
				// the same factory.
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// References are kept so the update methods can toggle these items without reinflating the
		// menu.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if(this.hasShareProvider) {
			MenuItem shareTitle = menu.findItem(R.id.share);
			if(shareTitle != null) {
				ShareActionProvider linkUrl = (ShareActionProvider)shareTitle.getActionProvider();
				if(linkUrl != null) {
					linkUrl.a("share_history.xml");
					String shareTitle1 = "";
					String pub = this.getTitle().toString();
					if(this.playlist != null) {
						AudioItem still_cal = this.playlist.getItem(this.currentTrack);
						if(still_cal != null) {
							String title = still_cal.getTitle();
							String titleWithDate = title;
							String artist = still_cal.getArtist();
							String composer = still_cal.getArtist();
							String pubDate = still_cal.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasComposer = composer != null && composer.length() > 0;
							boolean hasPubDate = pubDate != null && pubDate.length() > 0;
							// Example: title "T" with only a date that parses gives "T (" + the
							// formatted date + ")". If the date does not parse, the text is "T
							// ()". The URI is then appended after a space.
							if(hasArtist || hasComposer || hasPubDate) {
								titleWithDate = title + " (";
								if(hasArtist) {
									titleWithDate = titleWithDate + artist;
									if(hasComposer) {
										titleWithDate = titleWithDate + ", " + composer;
									}

									if(hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if(date != null) {
											titleWithDate = titleWithDate + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
										}
									}
								} else if(hasComposer) {
									titleWithDate = titleWithDate + composer;
									if(hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if(date != null) {
											titleWithDate = titleWithDate + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
										}
									}
								} else if(hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if(date != null) {
										titleWithDate = titleWithDate + DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}

								titleWithDate = titleWithDate + ")";
							}

							String shareString1 = titleWithDate + " ";
							shareTitle1 = shareString1 + still_cal.getUri();
						}
					} else {
						// Without a playlist, the share text is just the activity title.
						shareTitle1 = pub;
					}

					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					shareIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, new Object[]{shareTitle1}));
					linkUrl.a(shareIntent);
				}
			}
		} else {
			// Without a share provider, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// After super.onDestroy, the image and background drawables and the view reference are
		// dropped.
		if(this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}

	}

	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			// The new intent replaces the old one for later reads in onStart. The playlist is
			// replaced only by a non-null one, and a missing index (-1) keeps the shown track.
			this.setIntent(intent);
			Playlist emptyPlaylist = Podcast13538_PlaylistManager.getCurrentPlaylist();
			if(emptyPlaylist != null) {
				this.playlist = emptyPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if(trackIndex != -1) {
				this.playTrack(trackIndex);
			}
		}

	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		switch(menuItem.getItemId()) {
			case R.id.stop:
				if(this.isServicePlayingPlaylistTrack()) {
					Intent len3 = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					this.startService(len3);
				}
				break;
			case R.id.preferences:
				this.startActivity(new Intent(this, PodcastPreferences.class));
				break;
			// The options-menu download never autoplays: the cache call passes false, and the
			// fallback intent sets AUTOPLAY to false.
			case R.id.download:
				if(this.audioCache != null) {
					this.audioCache.download(this.getCurrentFile(), false, false);
				} else {
					Intent len2 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					len2.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
					len2.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					this.startService(len2);
				}
				break;
			case R.id.cancel_download:
				if(this.audioCache != null) {
					this.audioCache.cancelDownload(this.getCurrentFile());
				}
				break;
			case R.id.goto_current_track:
				if(this.playlist != null) {
					int intent1 = this.playlist.getCurrentIndex();
					// An index of -1 means the playlist has no current track, so a toast is shown
					// instead.
					if(intent1 != -1) {
						this.playTrack(intent1);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if(this.isServicePlayingPlaylistTrack()) {
					this.audioService.seekTo(0);
					if(this.audioCache != null && this.playlist != null) {
						AudioItem len1 = this.playlist.getCurrentItem();
						if(len1 != null) {
							this.audioCache.setProgress(len1.getUri(), 0);
						}
					}

					if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
				}
				break;
			case R.id.delete:
				if(this.audioCache != null) {
					this.audioCache.deleteItem(this.getCurrentFile());
				} else {
					Intent len = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					len.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", this.getCurrentFile());
					this.startService(len);
				}
				break;
			default:
				if(!ActionBarHelper.handleMenuItem(this, menuItem)) {
					result = super.onOptionsItemSelected(menuItem);
				}
		}

		return result;
	}

	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case 0:
				DialogFactory.prepareDialog(dialog);
			default:
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if(this.gotoTrackItem != null) {
			// Recomputed each time the menu is shown. Go-to is visible when the service holds this
			// playlist and its current index is set and differs from the shown track.
			if(this.playlist != null && this.audioService != null) {
				boolean deleteVisible = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentPlaylistTrack = this.playlist.getCurrentIndex();
				this.gotoTrackItem.setVisible(deleteVisible && currentPlaylistTrack != -1 && currentPlaylistTrack != this.currentTrack);
			} else {
				this.gotoTrackItem.setVisible(false);
			}
		}

		boolean deleteVisible1;
		if(showDownloadOptions && this.audioCache != null && this.playlist != null) {
			String downloadFile = this.getCurrentFile();
			AudioItem currentItem = this.playlist.getItem(this.currentTrack);
			boolean canDownload = currentItem != null && currentItem.isRemote() && !this.audioCache.isCached(downloadFile);
			if(this.downloadItem != null) {
				deleteVisible1 = canDownload && this.canDownload(downloadFile);
				this.downloadItem.setVisible(deleteVisible1);
			}

			if(this.cancelDownloadItem != null) {
				// Here cancel also shows for QUEUED, while updateDownloadMenuItems shows it only
				// for DOWNLOADING.
				deleteVisible1 = canDownload && this.isQueuedOrDownloading(downloadFile);
				this.cancelDownloadItem.setVisible(deleteVisible1);
			}

			if(this.deleteItem != null) {
				deleteVisible1 = currentItem != null && currentItem.isRemote() && this.audioCache.isCached(this.getCurrentFile());
				this.deleteItem.setVisible(deleteVisible1);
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

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so rotation or recreation keeps the shown track.
		outState.putInt("Track", this.currentTrack);
	}

	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		Intent intent;
		Intent audioService;
		// The playlist is fetched from Podcast13538_PlaylistManager only while none is set;
		// onNewIntent may already have replaced it.
		if(this.playlist == null) {
			this.playlist = Podcast13538_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast13538_PlaylistManager.getCurrentPlaylist();
			Playlist currentServicePlaylist = this.playlist;
		}

		if(this.playlist != null) {
			// A restored currentTrack wins over the launching intent's TRACK_INDEX extra.
			if(this.currentTrack != -1) {
				this.playTrack(this.currentTrack);
			} else {
				intent = this.getIntent();
				if(intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackIndex != -1) {
						this.playTrack(trackIndex);
					}
				}
			}
		}

		this.playMode = PodcastPreferences.getPlayMode(this);
		// The binding flags stop a second bind while an earlier one is still pending. onStop
		// clears both flags together with the unbind.
		if(!this.audioBound && !this.audioBinding) {
			this.audioBinding = true;
			audioService = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			audioService.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			this.bindService(audioService, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(!this.cacheBound && !this.cacheBinding) {
			this.cacheBinding = true;
			intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			this.bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered only when null, and onStop unregisters and clears
		// them, so each start registers exactly one of each.
		if(this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Podcast13538_Episode$AudioServiceReceiver(this);
			if(this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, filter);
			}
		}

		if(this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.downloaderReceiver = new Podcast13538_Episode$FileDownloaderReceiver(this);
			if(this.downloaderReceiver != null) {
				this.registerReceiver(this.downloaderReceiver, filter);
			}
		}

		if(this.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.cacheReceiver = new Podcast13538_Episode$AudioCacheServiceReceiver(this);
			if(this.cacheReceiver != null) {
				this.registerReceiver(this.cacheReceiver, filter);
			}
		}

		// If the services are not bound yet, audioService is null and this call does nothing. The
		// service callbacks and later broadcasts update the bar.
		this.refreshProgress();
		Analytics.onScreenView(this, "Podcast Episode");
	}

	protected void onStop() {
		super.onStop();
		if(this.audioCache != null) {
			// Saved under the same file name that the cache receiver's LOADED branch checks. When
			// the cache is unbound, the save is requested through a service intent.
			this.audioCache.saveCache("Podcast13538_cache.dat");
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13538_cache.dat");
			this.startService(cacheIntent);
		}

		// Unbinding clears the service fields, so later code never calls a service it no longer
		// holds.
		if(this.audioBound) {
			this.unbindService(this.audioConnection);
			this.audioBound = false;
			this.audioBinding = false;
			this.audioService = null;
		}

		if(this.cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
			this.cacheBinding = false;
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

		// Cached views are dropped so that the next onStart looks them up again.
		this.statusText = null;
		this.seekBar = null;
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
}
