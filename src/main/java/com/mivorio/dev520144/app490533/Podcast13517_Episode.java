/*
 * Shows one podcast episode from the current playlist and drives its playback and download.
 * onStart takes the playlist from the playlist manager, shows the track chosen by saved state or
 * the TRACK_INDEX extra, binds the audio and cache services and registers three receivers. onStop
 * saves the cache, unbinds the services and unregisters the receivers, so audioService and
 * audioCache can be null at other times and most methods check them first. showTrack fills the
 * views for trackIndex, playCurrent chooses between playing, streaming and downloading, and the
 * menu builders offer the actions that fit the file's cache status. Receivers and listeners in the
 * same package read and write the package-private fields directly.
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

public class Podcast13517_Episode extends SherlockActivity {

	/**
	 * Shared by all instances and used in onCreate to resolve the action bar theme.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Gates the download items in the context menu and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	
	private static final int OPTIONS_MENU_ITEM_TO_CURRENT_TRACK = R.id.goto_current_track;
	private static final int OPTIONS_MENU_ITEM_PREFERENCES = R.id.preferences;
	private static final int OPTIONS_MENU_ITEM_DOWNLOAD = R.id.download;
	private static final int OPTIONS_MENU_ITEM_STOP = R.id.stop;
	private static final int OPTIONS_MENU_ITEM_REWIND = R.id.rewind;
	private static final int OPTIONS_MENU_ITEM_CANCEL_DOWNLOAD = R.id.cancel_download;
	private static final int OPTIONS_MENU_ITEM_DELETE_ITEM = R.id.delete;
	
	/**
	 * Ids for items this class adds to the context menu itself and handles in
	 * onContextItemSelected; options menu items use resource ids instead.
	 */
	private static final int CONTEXT_MENU_ITEM_DOWNLOAD = 0x0000000B;
	private static final int CONTEXT_MENU_ITEM_ONLY_DOWNLOAD = 0x0000000C;
	private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD = 0x0000000D;
	private static final int CONTEXT_MENU_ITEM_PLAY = 0x0000000E;
	private static final int CONTEXT_MENU_ITEM_DOWNLOADED_ITEM = 0x0000000F;
	private static final int CONTEXT_MENU_ITEM_PAUSE = 0x00000010;
	private static final int CONTEXT_MENU_ITEM_STOP = 0x00000011;
	private static final int CONTEXT_MENU_ITEM_REWIND = 0x00000012;
	private static final int CONTEXT_MENU_ITEM_DELETE_ITEM = 0x00000013;

	/**
	 * Dialog id handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_LICENSE_SERVICE_ERROR = 0;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;

	/**
	 * Stays -1 until onCreate looks the index up from the activity name; a negative result gives
	 * the app name as the action bar title.
	 */
	int themeIndex = -1;
	
    /**
     * Index of the shown item in playlist, or -1 when none is shown; saved under Track when the
     * activity is recreated.
     */
    int trackIndex = -1;
	
	Playlist playlist = null;
	
	/**
	 * Replaced in onStart by the preference value and used by the downloaded-item context entry.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	private ImageView backgroundImage = null;
	
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	ProgressBar downloadProgress;
	private TextView statusText;
	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private View buttonsView;
    
    /**
     * Bound services; null until connected and set back to null in onStop.
     */
    AudioService audioService;
    boolean audioBound;
    /**
     * True from the bind request until onStop, so onStart does not bind again while a connection
     * is pending.
     */
    private boolean audioBinding;

    AudioCacheService audioCache;
    private boolean cacheBinding;
    boolean cacheBound;

    boolean seeking;
    
	/**
	 * The cache receiver posts its delayed status reset on this handler.
	 */
	final Handler handler = new Handler();

	private Podcast13517_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13517_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast13517_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	private ServiceConnection audioConnection = new AudioServiceConnection18(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

	/**
	 * Started when playback pauses and stopped for playing, stopped or preparing states.
	 */
	private ProgressTicker spinner = new ProgressTicker(new TickCallback(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable positionUpdater = new PositionUpdater4(this);

    /**
     * One listener of each kind, shared by the single buttons and by the buttons container, which
     * updatePlayPauseButtons switches between them.
     */
    private PlayClickListener15 playClickListener = new PlayClickListener15(this, (byte) 0);
    private PauseClickListener9 pauseClickListener = new PauseClickListener9(this, (byte) 0);

	
	/**
	 * Looks the seek bar up on first use, since onStop clears the stored reference.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Prefers the cache's recorded status; NONE or an unbound cache give defaultValue. E.g.
	 * stateOrDefault(file, PLAYING) returns DOWNLOADED when the cache holds that, and PLAYING when
	 * it holds NONE.
	 */
	final CacheStatus stateOrDefault(String file, CacheStatus defaultValue) {
		CacheStatus state = CacheStatus.NONE;
		if (audioCache != null) {
			state = audioCache.getStatus(file);
		}
		if (state == CacheStatus.NONE) {
			state = defaultValue;
		}
		return state;
	}
	
	/**
	 * Fills every view for the item at index and brings status, progress, menu items and play
	 * controls in line with it; an index with no item leaves everything unchanged, trackIndex
	 * included.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(
							item.getDate());
					Date now = new Date();
					if (d != null) {
						// Shown relative to now with a minimum resolution of one minute (60000
						// ms); a date the parser cannot read is shown as given.
						date = DateUtils.getRelativeTimeSpanString(
								d.getTime(),
								now.getTime(), 60000,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}
				String artist = "";
				String trackText = "";
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView tracknumText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Uses a one-based position and the list size, so index 2 in a 10-item
					// playlist passes 3 and 10 to the x_of_y template.
					trackText = getString(R.string.x_of_y, trackIndex + 1,
							playlist.size());
					if (tracknumText != null) {
						tracknumText.setText(trackText);
						tracknumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (tracknumText != null) {
						tracknumText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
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
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = (View) findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// artist is always empty here, so the artist heading, line and text are hidden.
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
				String file = item.getUri();
				refreshState(file);
				// The duration is in seconds and the seek bar counts milliseconds, so 90 seconds
				// gives a maximum of 90000.
				if (item.getDuration() > 0) {
					setTotalTime(
							TimeFormatter.formatSeconds(item
									.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				updateProgressFor(file);
				updateGoToTrackItem();
				updateDownloadMenuItems();
				// Same play/pause, spinner and status handling the service receiver applies to
				// state broadcasts, used here when the service is already bound.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						stopSpinner();
						updateStatusText(stateOrDefault(getCurrentFile(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startSpinner();
						updateStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopSpinner();
						updateStatusText(stateOrDefault(getCurrentFile(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopSpinner();
						if (playlist != null) {
							AudioItem spinnerItem = playlist.getItem(trackIndex);
							if (spinnerItem != null && spinnerItem.isRemote() 
									&& (audioCache == null || !audioCache.isCached(spinnerItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeIndex) + ")", "Show Track", item.getTitle());
			}
		}
	}
	
  	/**
  	 * startService runs first so the service does not depend on the binding; a bind is only
  	 * requested when none exists, otherwise the seek bar is refreshed right away.
  	 */
  	void startAndBindAudio(Intent intent) {
  		startService(intent);
  		if (!audioBound) {
  			audioBinding = true;
  			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
  		} else {
  			updateSeekBar();
  		}  		
  	}

	/**
	 * Keeps each context item unique when the menu already holds one with that id.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int id, int name) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, name);
		}
	}
  	
  	/**
  	 * STOPPED and READY clear the text; any other status shows its label.
  	 */
  	void updateStatusText(CacheStatus status) {
  		if (statusText == null) {
  			statusText = (TextView) findViewById(R.id.status_text);
  		}
  		if (statusText != null) {
  			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
  				statusText.setText("");
  			}
  			else {
  				statusText.setText(status.getLabel(this));
  			}
  		}
  	}
	
    /**
     * Does nothing unless trackIndex is valid. Local files and assets always play; remote items
     * that are not live play from the cache if cached, stream when mode is STREAM, and otherwise
     * are downloaded if canDownload allows; live streams get no action here. Each play path sends
     * the seek bar position as SEEK_TO and stores it in the cache.
     */
    void playCurrent(PlayMode mode) {
		if (playlist != null
    			&& playlist.isValidIndex(trackIndex)) {
	    	if (audioService != null) {
    			// Gives the service this playlist before it gets a PLAY intent holding a track
    			// index into it.
    			audioService.setPlaylist(playlist);
    			audioService.refresh();
	    		audioService.setActive(true);
	    	}		
			AudioItem playItem = playlist.getItem(Podcast13517_Episode.this.trackIndex);
			if (playItem != null) {
				if (playItem.isLocalFile() 
						|| playItem.isAsset()) {
					Intent resumeIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							getApplicationContext(),
							AudioService.class);
					resumeIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
					resumeIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					int progress = getSeekProgress();
					resumeIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
					if (audioCache != null) {
						audioCache.setProgress(playItem.getUri(), progress);
					}
					updateStatusText(CacheStatus.PLAYING);
					startAndBindAudio(resumeIntent);
				}
				else if (!playItem.isLiveStream() && playItem.isRemote()) {
					if (audioCache != null) {
						if (audioCache.isCached(playItem.getUri())) {
							Intent streamIntent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							streamIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									trackIndex);
							streamIntent.putExtra(
											"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
											2);
							int progress = getSeekProgress();
							streamIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
							audioCache.setProgress(playItem.getUri(), progress);
							if (audioService != null
									&& isCurrentFile(audioService
											.getCurrentItem().getUri()) && audioService.isStreaming()) {
								updateStatusText(CacheStatus.STREAMING);
							} else {
								updateStatusText(CacheStatus.PLAYING);
							}
							startAndBindAudio(streamIntent);
						} else if (mode == PlayMode.STREAM) {
							Intent streamIntent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							streamIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									trackIndex);
							streamIntent.putExtra(
											"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
											2);
							int progress = getSeekProgress();
							streamIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
							audioCache.setProgress(playItem.getUri(), progress);
							if (audioService != null
									&& isCurrentFile(audioService
											.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
								updateStatusText(CacheStatus.PLAYING);
							} else {
								updateStatusText(CacheStatus.STREAMING);
							}
							startAndBindAudio(streamIntent);
						} else if (canDownload(playItem.getUri())) {
							String trackUrl = playItem.getUri();
							if (trackUrl != null && trackUrl.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									// The position is stored before the download so
									// updateProgressFor and updateSeekBar can restore it later.
									audioCache.setProgress(playItem.getUri(), getSeekProgress());
									// Passes the same arguments as the download-and-play context
									// entry; a false result means the download could not be
									// started.
									if (!audioCache.download(
											trackUrl, false, true)) {
										Toast.makeText(
												Podcast13517_Episode.this,
												R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(
											Podcast13517_Episode.this,
											R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(Podcast13517_Episode.this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
			
	}

	/**
	 * Also points the buttons container's click listener at the pause listener while playing and
	 * at the play listener otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener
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
	 * False with no bound cache or when the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
	 * e.g. NONE or CANCELLED allow a new download.
	 */
	private boolean canDownload(String file) {
		boolean canDownload = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(file);
			canDownload = status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED 
					&& status != CacheStatus.PLAYING;
		}
		return canDownload;
	}
	
	/**
	 * True when the service is bound and plays this screen's playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.hasId(audioService.getPlaylistId());
	}

	private boolean isQueuedOrDownloading(String file) {
		boolean result = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(file);
			result = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		return result;
	}
	
	/**
	 * Like isPlaylistPlaying, but the service must also be on the shown track.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null
				&& playlist.hasId(audioService.getPlaylistId())
				&& audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Null and empty never match, so the empty string returned when no item is shown cannot match
	 * either.
	 */
	final boolean isCurrentFile(String file) {
		return file != null
				&& file.length() > 0 && file.equals(getCurrentFile());
	}

	/**
	 * The cache status is set to PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null
				&& playlist.hasId(audioService.getPlaylistId())
				&& audioService.getTrackIndex() == trackIndex) {
			if (audioCache != null) {
				audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			startService(new Intent(
					"com.mivorio.dev520144.app490533.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class));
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

	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void refreshState(String file) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(file);
			updateStatusText(status);
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * A saved position of zero or less leaves the seek bar as it is.
	 */
	final void updateProgressFor(String file) {
		if (audioCache != null) {
			int position = audioCache.getProgress(file);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));					
			}
		}
	}

	/**
	 * Visible when the service is bound, a track is shown, the service plays this playlist and the
	 * playlist's current index differs from the shown track; the menu is only invalidated when the
	 * visibility changes.
	 */
	final void updateGoToTrackItem() {
		if (goToTrackItem != null) {
			boolean wasVisible = goToTrackItem.isVisible();
			boolean visible = (audioService != null) && (trackIndex != -1)
					&& isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (wasVisible != visible) {
				goToTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			};
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Download shows for a remote item that is not cached when canDownload allows, cancel while
	 * the file is DOWNLOADING, delete for a remote item that is cached; without a cache or
	 * playlist all three are hidden. The menu is invalidated once at the end, and only if some
	 * item changed.
	 */
	final void updateDownloadMenuItems() {
		boolean update = false;
		boolean show = false;
		if (audioCache != null && playlist != null) {
			String file = getCurrentFile();
			boolean isDownloadable = false;
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isRemote()
					&& !audioCache.isCached(file)) {
				isDownloadable = true;
			}
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				show = isDownloadable && canDownload(file);
				if (visible != show) {
					downloadItem.setVisible(show);
					update = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				show = isDownloadable
						&& audioCache != null
						&& audioCache.getStatus(file) == CacheStatus.DOWNLOADING;
				if (visible != show) {
					cancelDownloadItem.setVisible(show);
					update = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				show = item != null && item.isRemote() && audioCache.isCached(getCurrentFile());
				if (visible != show) {
					deleteItem.setVisible(show);
					update = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				update = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				update = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				update = true;
			}
		}
		if (update) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);					
		}
	}

	/**
	 * Uses the same lazy lookup as getSeekBar on the field directly.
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
	 * Always looks the seek bar up again. When the service is prepared and on this track, the bar
	 * takes the service's duration and position and the position updater is scheduled; otherwise
	 * it shows the cached position of the shown item, or 0. Nothing happens unless both the seek
	 * bar and the service are present.
	 */
	final void updateSeekBar() {
    	this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (this.seekBar != null && audioService != null) {
    		boolean isCurrent = playlist != null && playlist.hasId(audioService.getPlaylistId())
    				&& audioService.getTrackIndex() == trackIndex;
        	if (audioService.isPrepared() && isCurrent) {
    	    	seekBar.setMax(audioService.getDuration());
    	    	int position = audioService.getPosition();
    	    	if (position > 0) {
    	    		seekBar.setProgress(position);
    				setCurrentTime(TimeFormatter.formatMillis(position));    	    		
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
    				// Posted only while the service is playing, to run one second later.
    				seekBar.postDelayed(positionUpdater, 1000);
    			}
        	} else {
    			AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
    			if (audioCache != null && item != null) {
    				int progress = audioCache.getProgress(item.getUri());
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
			// Each call sets a new listener, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
    		boolean isPlaying = (audioService.isPlaying() && isCurrent);
			updatePlayPauseButtons(isPlaying);
			
			
    	}				
	}
    
	final void startSpinner() {
	   if (this.spinner != null) {
		   this.spinner.start();
	   }
	}

	/**
	 * Acts only after the current time view has been looked up, and makes that view visible again.
	 */
	final void stopSpinner() {
	   if (this.spinner != null && currentTimeText != null) {
		   this.spinner.stop();
		   currentTimeText.setVisibility(View.VISIBLE);
	   }
	}

	/**
	 * Reports to LifecycleTracker and then finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids added in onCreateContextMenu; any other id goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int choice = item.getItemId();
		boolean result = true;
		switch (choice) {
		// The stream entry always plays in STREAM mode, while the downloaded-item entry uses the
		// mode read from preferences.
		case CONTEXT_MENU_ITEM_PLAY:
			playCurrent(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13517");
			break;
		case CONTEXT_MENU_ITEM_DOWNLOADED_ITEM:
			playCurrent(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13517");
			break;
		case CONTEXT_MENU_ITEM_REWIND:
			// Rewind resets the stored progress of the playlist's current item, which may not be
			// the shown track; the seek bar is only reset when the shown track is the active one.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem nextItem = playlist.getCurrentItem();
					if (nextItem != null) {
						audioCache.setProgress(nextItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case CONTEXT_MENU_ITEM_PAUSE:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case CONTEXT_MENU_ITEM_STOP:
			if (isPlaylistPlaying()) {
				startService(new Intent(
						"com.mivorio.dev520144.app490533.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			break;
		// With no bound cache the request goes to the cache service as an intent; AUTOPLAY true is
		// the same flag the cache receiver reads on DOWNLOADED to start playback.
		case CONTEXT_MENU_ITEM_DOWNLOAD:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, true);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentFile());
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13517");
			break;
		// Same as the entry above but with AUTOPLAY false, so a finished download only ends in
		// DOWNLOADED status.
		case CONTEXT_MENU_ITEM_ONLY_DOWNLOAD:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentFile());
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;
		case CONTEXT_MENU_ITEM_DELETE_ITEM:
			if (audioCache != null) {
				// Without a bound cache the delete is requested from the cache service by intent.
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentFile());
				startService(deleteIntent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return (result);
	}

	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast13517);
		
		Analytics.init(this);
		
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
        	// A color the parser rejects with IllegalArgumentException leaves the layout's color
        	// in place.
        	try { 
	        	status.setTextColor(ColorParser.parseColor("#bebebe"));
        	} catch (IllegalArgumentException iae) {
        		// leave it at default
        	}
        }
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(playClickListener);
    		// Play, pause and the buttons container all open the context menu built in
    		// onCreateContextMenu.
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
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13517");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
			if (themeIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeIndex));
			}
			else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13517_background_image);
		}
		// Restores the index saved under Track in onSaveInstanceState.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13517_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		LifecycleTracker.onCreate(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Only the header is added until the cache is bound and a playlist exists.
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				// This branch covers a remote item that is not cached yet and offers download,
				// cancel, stream, pause and stop as they apply; the else branch covers local or
				// cached items and offers play, pause and stop.
				if (item != null && item.isRemote() && !audioCache.isCached(getCurrentFile())) {
					if (downloadEnabled && canDownload(getCurrentFile())) {
						addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_DOWNLOAD,
								R.string.audio_context_menu_download_and_play);
						addMenuItemIfAbsent(menu,
								CONTEXT_MENU_ITEM_ONLY_DOWNLOAD,
								R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItemIfAbsent(menu,
								CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD,
								R.string.audio_context_menu_cancel_download);
					}
					String file = getCurrentFile();
					boolean showStream = false;
					CacheStatus status;
					// Stream is offered unless the file is STREAMING, DOWNLOADING, DOWNLOADED,
					// PLAYING or PAUSED; e.g. QUEUED still shows it.
					if (audioCache != null 
							&& ((status = audioCache.getStatus(file)) != CacheStatus.STREAMING)
								   && status != CacheStatus.DOWNLOADING
								   && status != CacheStatus.DOWNLOADED
								   && status != CacheStatus.PLAYING
								   && status != CacheStatus.PAUSED) {
								showStream = true;
							}
					if (showStream) {
						addMenuItemIfAbsent(menu,
								CONTEXT_MENU_ITEM_PLAY,
								R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_PAUSE,
								R.string.audio_context_menu_pause);
					}
					if ((isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))) {
						addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_STOP,
								R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_DOWNLOADED_ITEM,
									R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_PAUSE,
									R.string.audio_context_menu_pause);
						}
						if ((isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))) {
							addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_STOP,
									R.string.audio_context_menu_stop);
						}						
					} else if (!isCurrentTrackActive() ||
							!audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_DOWNLOADED_ITEM,
								R.string.audio_context_menu_play);
					}
				}
				// Rewind appears only while the seek bar shows a position past zero.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_REWIND,
							R.string.audio_context_menu_rewind);
				}
				if (audioCache.isCached(getCurrentFile())) {
					addMenuItemIfAbsent(menu, CONTEXT_MENU_ITEM_DELETE_ITEM,
							R.string.audio_context_menu_delete);
				}
			}
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LICENSE_SERVICE_ERROR:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Kept so updateDownloadMenuItems, updateGoToTrackItem and onPrepareOptionsMenu can change
		// their visibility later.
		goToTrackItem = menu.findItem(OPTIONS_MENU_ITEM_TO_CURRENT_TRACK);
		downloadItem = menu.findItem(OPTIONS_MENU_ITEM_DOWNLOAD);
		cancelDownloadItem = menu.findItem(OPTIONS_MENU_ITEM_CANCEL_DOWNLOAD);
		deleteItem = menu.findItem(OPTIONS_MENU_ITEM_DELETE_ITEM);
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					String action = "";
					String subject = getTitle().toString();
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String nameText = audioItem.getTitle();
							String artistText = audioItem.getArtist();
							String albumText = audioItem.getAlbum();
							String dateText = audioItem.getDate();
							boolean hasArtist = artistText != null && artistText.length() > 0;
							boolean hasAlbum = albumText != null && albumText.length() > 0;
							boolean hasDate = dateText != null && dateText.length() > 0;
							// Builds the share text as the title, optional details in parentheses,
							// a space and the URI; e.g. title Ep 1, artist A and album B with no
							// date give Ep 1 (A, B) followed by the URI.
							if (hasArtist || hasAlbum || hasDate) {
								nameText += " (";
								if (hasArtist) {
									nameText += artistText;
									if (hasAlbum) {
										nameText += ", " + albumText;
									}
									if (hasDate) {
										Date date = DateParser.parse(dateText);
										if (date != null) {
											nameText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} 
								else if (hasAlbum) {
									nameText += albumText;
									if (hasDate) {
										Date date = DateParser.parse(dateText);
										if (date != null) {
											nameText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null) {
										nameText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								nameText += ")";
							}
							nameText += " ";
							action = nameText + audioItem.getUri();
						}
					} else {
						action = subject;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, action));
					shareActionProvider.a(intent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the background drawables so the view no longer refers to the loaded image.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage
					.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		if (newIntent != null) {
			// Stored so that the later getIntent in onStart reads this intent; the old playlist is
			// kept if the manager returns none, and a missing TRACK_INDEX leaves the shown track
			// as it is.
			setIntent(newIntent);
			Playlist playlist = Podcast13517_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int track = newIntent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int choice = item.getItemId();
		boolean result = true;
		switch (choice) {
		case OPTIONS_MENU_ITEM_PREFERENCES:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case OPTIONS_MENU_ITEM_STOP:
			if (isPlaylistPlaying()) {
				startService(new Intent(
						"com.mivorio.dev520144.app490533.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			break;
		// The options download never autoplays, unlike the download-and-play context entry.
		case OPTIONS_MENU_ITEM_DOWNLOAD:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentFile());
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case OPTIONS_MENU_ITEM_CANCEL_DOWNLOAD:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;
		// Jumps to the playlist's current track, or tells the user there is no current track or no
		// playlist.
		case OPTIONS_MENU_ITEM_TO_CURRENT_TRACK:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					showTrack(index);
				} else {
					Toast
							.makeText(this, R.string.no_current_track,
									Toast.LENGTH_LONG).show();
				}
			} else {
				Toast
						.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
			}
			break;
		case OPTIONS_MENU_ITEM_DELETE_ITEM:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
						getCurrentFile());
				startService(deleteIntent);
			}
			break;
		case OPTIONS_MENU_ITEM_REWIND:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem nextItem = playlist.getCurrentItem();
					if (nextItem != null) {
						audioCache.setProgress(nextItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		default:
			if (ActionBarHelper.handleMenuItem(this, item)) {
				result = true;
			}
			else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return (result);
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
		case DIALOG_LICENSE_SERVICE_ERROR:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * Recomputes visibility each time the menu is prepared; here cancel also covers QUEUED, and
	 * all three download items respect downloadEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean visible = false;
		if (goToTrackItem != null) {			
			if (playlist != null && audioService != null) {
				// Go-to-track shows when the service plays this playlist and the playlist's
				// current index is set and differs from the shown track.
				visible =  playlist.hasId(audioService.getPlaylistId());
				int index = playlist.getCurrentIndex();
				visible = visible && index != -1
						&& index != trackIndex;
				goToTrackItem.setVisible(visible);
			} else {
				goToTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCache != null && playlist != null) {
			String file = getCurrentFile();
			boolean isDownloadable = false; 
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isRemote()
					&& !audioCache.isCached(file)) {
				isDownloadable = true;
			}
			if (downloadItem != null) {
				visible = isDownloadable && canDownload(file);
				downloadItem.setVisible(visible);
			}
			if (cancelDownloadItem != null) {
				visible = isDownloadable && isQueuedOrDownloading(file);
				cancelDownloadItem.setVisible(visible);
			}
			if (deleteItem != null) {
				visible = item != null && item.isRemote() && audioCache.isCached(getCurrentFile());
				deleteItem.setVisible(visible);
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
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);

		// The playlist is taken from the manager only when none is held, so one set by onNewIntent
		// is kept.
		if (playlist == null) {
			playlist = Podcast13517_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast13517_PlaylistManager.getCurrentPlaylist();
			Playlist playlist = this.playlist;
		}

		// A known trackIndex from saved state or an earlier showTrack wins over the intent's
		// TRACK_INDEX extra.
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				// Retrieve the track id
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						this.showTrack(track);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);
		// The binding flags stop a second bind while one is pending; onStop clears them after
		// unbinding.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent startIntent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
					2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent bindIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

       	// Each receiver is registered once per start; onStop unregisters it and clears the field,
       	// so the next onStart registers it again.
       	if (audioServiceReceiver == null) {
			IntentFilter audioServiceIntentFilter =
				new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Podcast13517_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);			
			}	
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter downloaderIntentFilter =
				new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			downloaderIntentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			downloaderIntentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			downloaderIntentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.fileDownloaderReceiver = new Podcast13517_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, downloaderIntentFilter);			
			}	
		}
		if (audioCacheReceiver == null) {
			IntentFilter cacheIntentFilter =
				new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheReceiver = new Podcast13517_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheIntentFilter);			
			}	
		}
		// Has an effect only if audioService is already set; otherwise it returns without changes.
		updateSeekBar();


		Analytics.onScreenView(this, "Podcast Episode");			

	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the cache

		if (audioCache != null) {
			// Saved under the file name the cache receiver's LOADED check compares with; without a
			// bound cache the save is requested from the service by intent.
			audioCache.saveCache("Podcast13517_cache.dat");
		} else {
			Intent saveIntent = new Intent(
			"com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null,
			getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME",
					"Podcast13517_cache.dat");
			startService(saveIntent);
		}
		

		// Unbind from the service
		
		if (audioBound) {
			// Flags and service fields are cleared so onStart binds again and other methods treat
			// the services as absent.
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;		
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;		
		}
		

		// Unregister receivers
		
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

		// Cleared so the next calls look these views up again.
		statusText = null;
		seekBar = null;
		
		LifecycleTracker.onStop(this);
		
		Analytics.onStop(this);


	}
	
}
