/*
 * Shows one podcast episode from the current playlist, with playback controls, download state and
 * menus. onStart loads the playlist, shows the track, binds the audio and cache services and
 * registers three broadcast receivers. onStop saves the cache, unbinds, unregisters and drops
 * cached views, so services and receivers only exist between those two calls. showTrack fills
 * every view for currentTrackIndex and re-syncs playback state, and the receivers, listeners and
 * connections call back into this class's package-visible fields and methods. Many actions go
 * either straight to the bound AudioCacheService or, when it is not bound, through an intent
 * started to that service.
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

public class Podcast13528_Episode extends SherlockActivity {
	/**
	 * Shared by all instances; onCreate uses it to resolve the "classic" action-bar theme.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Gates the download entries of the context menu and the options menu; nothing in this class
	 * changes it.
	 */
	private static boolean downloadsEnabled = true;

	private ImageView backgroundImage;
	private View buttonsView;
	TextView timeCurrentText;
	private TextView timeTotalText;
	private TextView statusText;
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;

	/**
	 * -1 until onCreate looks up the activity index; a value of 0 or more selects the action-bar
	 * title, and the same value labels analytics events.
	 */
	int titleResId = -1;
	/**
	 * -1 means no track is shown. The index is saved under "Track" in the instance state and read
	 * back in onCreate.
	 */
	int currentTrackIndex = -1;
   	private boolean shareEnabled = false;

	private Podcast13528_Episode$AudioServiceReceiver audioReceiver;
	private Podcast13528_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast13528_Episode$AudioCacheServiceReceiver cacheReceiver;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	Playlist playlist;
	/**
	 * Binding flags: audioBinding is set when bindService is requested, so onStart does not bind a
	 * second time while a connection is pending. onStop clears both flags together with
	 * audioService.
	 */
	boolean audioBound;
	private boolean audioBinding;
	AudioService audioService;
	boolean cacheEnabled;
	AudioCacheService audioCache;
	boolean cacheBound;
	private boolean cacheBinding;

	/**
	 * Starts as STREAM and is replaced from the preferences on each onStart; context item 15 plays
	 * with this mode.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created when the activity is constructed; the cache receiver posts its delayed status
	 * refresh here.
	 */
	final Handler handler = new Handler();
	private PlayClickListener13 playClickListener = new PlayClickListener13(this, (byte) 0);
    private PlaybackControlClickListener pauseClickListener = new PlaybackControlClickListener(this, (byte) 0);

	private ServiceConnection audioConnection = new EpisodePlayerConnection2(this);

	private ServiceConnection cacheConnection = new EpisodeCacheConnection4(this);
	/**
	 * Blinks through ToggleIndicatorRunnable while playback is paused; startBlinking and
	 * stopBlinking drive it.
	 */
	private ProgressTicker statusBlinker = new ProgressTicker(new ToggleIndicatorRunnable(this));

	/**
	 * updateSeekBar posts this one second later while the service is playing, so the seek bar
	 * keeps advancing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Looks the seek bar up only when the field is null; onStop clears the field, so the next call
	 * looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Example: a cached DOWNLOADED status is returned as is, while NONE from the cache, or no
	 * bound cache at all, returns alternateStatus.
	 */
	final CacheStatus resolveStatus(String from, CacheStatus alternateStatus) {
		CacheStatus status = (audioCache != null) ? audioCache.getStatus(from) : CacheStatus.NONE;
		return (status == CacheStatus.NONE) ? alternateStatus : status;
	}

	/**
	 * Shows the given track from the playlist and re-syncs every view; an index the playlist has
	 * no item for leaves the screen and currentTrackIndex unchanged. After the texts, it sets
	 * cache status, duration, saved progress, menus and play state in that order, so the playback
	 * branch can overwrite the label set by refreshStatus.
	 */
	final void showTrack(int trackIndex) {
		if (playlist != null) {
			final AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				currentTrackIndex = trackIndex;

		        String title = track.getTitle();
		        String description = track.getDescription();

		        String date = "";
		        if (track.getDate() != null && track.getDate().length() > 0) {
					// A date DateParser can read is shown as a relative time span; an unreadable
					// one is shown as the raw string.
					Date parsedDate = DateParser.parse(track.getDate());
					Date currentDate = new Date();

					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = track.getDate();
					}
		        }

				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView)findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// The index is shown one-based: index 0 in a playlist of 12 gives x_of_y
					// filled with 1 and 12.
					final String text = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(text);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView)findViewById(R.id.date_text);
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

				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				final String format = "";
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView formatText = (TextView)findViewById(R.id.artist_text);

				if (format != null && format.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (formatText != null) {
						formatText.setText(format);
						formatText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (formatText != null) {
						formatText.setVisibility(View.GONE);
					}
				}

				refreshStatus(track.getUri());

				// Track duration is in seconds and the seek bar works in milliseconds; a 300 s
				// track gives a max of 300000.
				if (track.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(track.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(track.getDuration() * 1000);
					}
				}
				// Moves the bar only when the cache holds a positive position for this URI;
				// otherwise the bar keeps its previous value.
				restoreProgress(track.getUri());

				updateGotoMenu();
				updateMenuItems();

				// Applies the service's current state the same way the audio receiver handles a
				// STATE_CHANGED broadcast.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());

					final PlaybackState state = audioService.getState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						stopBlinking();
						setStatusLabel(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startBlinking();
						setStatusLabel(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopBlinking();
						setStatusLabel(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							final AudioItem item = playlist.getItem(currentTrackIndex);
							if (item != null && item.isRemote() && (audioCache == null || !audioCache.isCached(item.getUri()))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}

				// The event category includes the activity title resolved from titleResId, and the
				// label is the track title.
				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, titleResId) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * startService keeps the service running after this activity unbinds in onStop. Binding is
	 * requested only once, and when the service is already bound the seek bar is refreshed
	 * instead.
	 */
	final void startAndBindService(Intent service) {
		startService(service);

		if (!audioBound) {
			audioBinding = true;
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Skips ids already in the menu, so building the menu again does not duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}

	/**
	 * Shows either play or pause, and gives the surrounding buttons view the listener for the
	 * opposite action: pause while playing, play otherwise.
	 */
	final void updatePlayPauseButtons(boolean playing) {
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
	 * False when no cache is bound; otherwise true unless the item is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING.
	 */
	private boolean isDownloadable(String from) {
		if (audioCache != null) {
			final CacheStatus status = audioCache.getStatus(from);
			return (status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING);
		}
		return false;
	}

	private boolean isServiceOnPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isQueuedOrDownloading(String from) {
		if (audioCache != null) {
			final CacheStatus status = audioCache.getStatus(from);
			return (status == CacheStatus.QUEUED ||
					status == CacheStatus.DOWNLOADING);
		}
		return false;
	}

	/**
	 * True only when the service holds this screen's playlist and its track index is the one shown
	 * here.
	 */
	private boolean isCurrentTrackActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
	}

	final boolean isCurrentFile(String from) {
		return from != null && from.length() > 0 && from.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is playing this screen's track: PAUSED is recorded in the cache
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null) {
	        final boolean currentActive = isCurrentTrackActive();
			if (playlist != null && currentActive) {
		        if (audioCache != null) {
		            audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
		        }
				Intent pause = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE",
						null,
						getApplicationContext(),
						AudioService.class);
				startService(pause);
			}
		}
	}

	final void setStatusMessage(String status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
		    statusText.setText(status);
		}
	}

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	final void refreshStatus(String from) {
		if (audioCache != null) {
			final CacheStatus status = audioCache.getStatus(from);
			setStatusLabel(status);
		}
	}

	/**
	 * Returns an empty string without a playlist or when getItem returns no item for
	 * currentTrackIndex.
	 */
	final String getCurrentUri() {
        final AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
        return (item != null) ? item.getUri() : "";
	}

	final void restoreProgress(String from) {
		if (audioCache != null) {
			final int progress = audioCache.getProgress(from);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * The item is hidden when there is no service, no shown track, a different playlist in the
	 * service, or when the playlist's current index is the shown track. The menu is invalidated
	 * only when visibility actually changes.
	 */
	final void updateGotoMenu() {
		if (gotoTrackItem != null) {
			final boolean previouslyVisible = gotoTrackItem.isVisible();

			boolean visible = true;
			if (audioService == null || currentTrackIndex == -1 || !isServiceOnPlaylist() || (playlist != null && playlist.getCurrentIndex() == currentTrackIndex)) {
				visible = false;
			}

			if (previouslyVisible != visible) {
				gotoTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalText == null) {
			timeTotalText = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalText != null) {
			timeTotalText.setText(text);
		}
	}

	/**
	 * Download shows for a remote, uncached, downloadable item; cancel shows for a remote,
	 * uncached item in DOWNLOADING; delete shows for a remote, cached item. The variable visible
	 * is reused for the delete test, and the menu is invalidated only if some visibility changed.
	 */
	final void updateMenuItems() {
		boolean requireInvalidate = false;

		if (audioCache != null && playlist != null) {
			final String currentUri = getCurrentUri();

			final AudioItem item = playlist.getItem(currentTrackIndex);
			boolean visible = (item != null && item.isRemote() && !audioCache.isCached(currentUri));

			if (downloadItem != null) {
	        	final boolean previouslyVisible = downloadItem.isVisible();
	        	
				boolean visible2 = false;
				if (visible && isDownloadable(currentUri)) {
					visible2 = true;
				}
				if (previouslyVisible != visible2) {
					downloadItem.setVisible(visible2);
	        		requireInvalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
	        	final boolean previouslyVisible = cancelDownloadItem.isVisible();
				
				boolean visible2 = false;
				if (visible && (audioCache != null && audioCache.getStatus(currentUri) == CacheStatus.DOWNLOADING)) {
					visible2 = true;
				}
				if (previouslyVisible != visible2) {
					cancelDownloadItem.setVisible(visible2);
	        		requireInvalidate = true;
				}
			}

			if (deleteItem != null) {
	        	final boolean previouslyVisible = deleteItem.isVisible();
				if (item != null && item.isRemote() && audioCache.isCached(getCurrentUri())) {
					visible = true;
				} else {
					visible = false;
				}
				if (previouslyVisible != visible) {
					deleteItem.setVisible(visible);
	        		requireInvalidate = true;
				}
			}
		} else {
			if (downloadItem != null) {
	        	if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
	        		requireInvalidate = true;
	        	}
			}
			if (cancelDownloadItem != null) {
	        	if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
	        		requireInvalidate = true;
	        	}
			}
			if (deleteItem != null) {
	        	if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
	        		requireInvalidate = true;
	        	}
			}
		}

		if (requireInvalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String text) {
		if (timeCurrentText == null) {
			timeCurrentText = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText(text);
		}
	}

	/**
	 * Writes "0:00" even when the seek bar view is missing, so the time text never shows a stale
	 * position.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Always looks the seek bar up again and does nothing while audioService is null. When the
	 * service is prepared on this track, max, position and duration come from the service.
	 * Otherwise the position remembered by the cache for the shown track is used.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null) {
			boolean currentTrack = false;
			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				if (audioService.getTrackIndex() == currentTrackIndex) {
					currentTrack = true;
				}
			}

		    if (audioService.isPrepared() && currentTrack) {
				seekBar.setMax(audioService.getDuration());

				final int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				final int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					// While playing, progressUpdater runs one second later; it is not posted while
					// paused, so the bar stays still.
					seekBar.postDelayed(progressUpdater, 1000);
				}
    	    } else {
				// Not the service's track: show the position remembered by the cache.
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(currentTrackIndex);
				}
				if (audioCache != null && currentItem != null) {
					final int position = audioCache.getProgress(currentItem.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
    	    }
			// A new listener is attached on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));

			final boolean playing = audioService.isPlaying();
			// The pause button shows only when the service is playing and the track is this
			// screen's.
			updatePlayPauseButtons(playing && currentTrack);
		}
	}

	final void startBlinking() {
		if (statusBlinker != null) {
			statusBlinker.start();
		}
	}

	/**
	 * Hides the blinking by stopping the ticker and making the current-time text visible again.
	 */
	final void stopBlinking() {
		// Nothing happens until the current-time view has been looked up, so an early call has no
		// effect.
		if (statusBlinker != null && timeCurrentText != null) {
			statusBlinker.stop();
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

    public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);

		finish();
    }

    /**
     * Handles the context-menu ids added in onCreateContextMenu: 11 download and play, 12
     * download, 13 cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind,
     * 19 delete.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 11:
		        if (audioCache != null) {
		            // The intent path for item 11 sets AUTOPLAY true, where the direct call passes
		            // true as its last argument; item 12 passes false in both places.
		            audioCache.download(getCurrentUri(), false, true);
		        } else {
					Intent downloadAndPlay = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
					downloadAndPlay.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
					startService(downloadAndPlay);
		        }
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13528");
                break;
            case 14:
				startPlaying(PlayMode.STREAM);
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13528");
                break;
            case 15:
				startPlaying(playMode);
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13528");
                break;
            case 16:
	            if (isCurrentTrackActive()) {
					pausePlayback();
	            }
                break;
            case 17:
    			if (isServiceOnPlaylist()) {
					Intent stop = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP",
							null,
							getApplicationContext(),
							AudioService.class);
					startService(stop);
    			}
                break;
            case 18:
    			if (isServiceOnPlaylist()) {
    				// The cached progress is reset for the playlist's current item, which is the
    				// service's track, while the seek bar is reset only when the shown track is
    				// the active one.
    				audioService.seekTo(0);
			        if (audioCache != null && playlist != null) {
			            final AudioItem currentItem = playlist.getCurrentItem();
			            if (currentItem != null) {
	    			        audioCache.setProgress(currentItem.getUri(), 0);
			            }
			        }
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
    			}
                break;
            case 12:
		        if (audioCache != null) {
		            audioCache.download(getCurrentUri(), false, false);
		        } else {
					Intent download = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					download.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
					download.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					startService(download);
		        }
                break;
			case 13:
		        if (audioCache != null) {
		            audioCache.cancelDownload(getCurrentUri());
		        }
                break;
            case 19:
		        if (audioCache != null) {
		            audioCache.deleteItem(getCurrentUri());
		        } else {
					Intent delete = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					delete.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
					startService(delete);
		        }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Needs a valid currentTrackIndex. Local files and assets play at once. Remote items that are
     * not live streams play if cached, stream in STREAM mode, or otherwise get a download queued
     * when allowed. An item matching none of these starts nothing.
     */
    final void startPlaying(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			if (audioService != null) {
				// The service gets this playlist before the PLAY intent, so TRACK_INDEX is taken
				// against the same list.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
			if (currentItem != null) {
				if (currentItem.isLocalFile() || currentItem.isAsset()) {
					Intent play = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
											null,
											getApplicationContext(),
											AudioService.class);
					play.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
					play.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					// Playback resumes from the seek bar; a bar at 90000 sends SEEK_TO 90000, and
					// the cache records 90000 for the item.
					final int currentPosition = getSeekProgress();
					play.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", currentPosition);

	        		// The position is stored only when the cache is bound.
	        		if (audioCache != null) {
	        			audioCache.setProgress(currentItem.getUri(), currentPosition);
	        		}
					setStatusLabel(CacheStatus.PLAYING);

					startAndBindService(play);
				} else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
			        if (audioCache != null) {

			            if (audioCache.isCached(currentItem.getUri())) {
							Intent play = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
									null,
									getApplicationContext(),
									AudioService.class);
							play.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
							play.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							final int currentPosition = getSeekProgress();
							play.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", currentPosition);

			        		audioCache.setProgress(currentItem.getUri(), currentPosition);
							// A cached item keeps the STREAMING label if the service is already
							// streaming this same file; otherwise it shows PLAYING.
							if (audioService != null &&
								isCurrentFile(audioService.getCurrentItem().getUri()) &&
								audioService.isStreaming()) {
								setStatusLabel(CacheStatus.STREAMING);
							} else {
								setStatusLabel(CacheStatus.PLAYING);
							}

							startAndBindService(play);
			            } else if (playMode == PlayMode.STREAM) {
							Intent play = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY",
									null,
									getApplicationContext(),
									AudioService.class);
							play.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
							play.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							final int currentPosition = getSeekProgress();
							play.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", currentPosition);

			            	audioCache.setProgress(currentItem.getUri(), currentPosition);
							if (audioService != null &&
								isCurrentFile(audioService.getCurrentItem().getUri()) &&
								audioService.isPlayingLocalFile()) {
								setStatusLabel(CacheStatus.PLAYING);
							} else {
								setStatusLabel(CacheStatus.STREAMING);
							}

							startAndBindService(play);
			            } else if (isDownloadable(currentItem.getUri())) {
							final String from = currentItem.getUri();
				            if (from != null && from.length() > 0) {
				            	// Downloads need external storage; without it the user gets a
				            	// toast and nothing is queued.
				            	if (StorageUtils.isExternalStorageAvailable()) {
									audioCache.setProgress(currentItem.getUri(), getSeekProgress());

									// download returns false when the item could not be queued,
									// and that is reported to the user with a toast.
									final boolean queued = audioCache.download(from, false, true);
				            		if (!queued) {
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
			}
		}
    }

	/**
	 * STOPPED and READY clear the status text instead of showing a label.
	 */
	final void setStatusLabel(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
	    	if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
	    		statusText.setText(status.getLabel(this));
	    	} else {
	    		statusText.setText("");
	    	}
		}
    }

	@Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.podcast_episode_podcast13528);
		Analytics.init(this);

		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// A color string ColorParser rejects leaves the view's default color.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing the play or pause button, or the buttons view, opens the menu built in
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

		if (titleResId == -1) {
        	titleResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13528");
        }
		
        final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
    		if (titleResId >= 0) {
    			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
    		} else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
    		}
        }
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13528_background_image);
		}

		if (state != null) {
			// Restores the index saved by onSaveInstanceState.
			currentTrackIndex = state.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}

	    if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
	        	// Falls back to the TRACK_INDEX extra of the launching intent when no index was
	        	// restored.
	        	final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13528_PlaylistManager.getCurrentPlaylist();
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

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

	        if (audioCache != null && playlist != null) {
				final AudioItem item = playlist.getItem(currentTrackIndex);
				if (item != null && item.isRemote() && !audioCache.isCached(getCurrentUri())) {
		            if (downloadsEnabled && isDownloadable(getCurrentUri())) {
			            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
		            }
		            if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
		            }
		            boolean streamable = true;
		            String from = getCurrentUri();
					if (audioCache != null) {
						final CacheStatus status = audioCache.getStatus(from);
						// Streaming is not offered while the item is already streaming,
						// downloading, downloaded, playing or paused.
						if (status == CacheStatus.STREAMING ||
							status == CacheStatus.DOWNLOADING ||
							status == CacheStatus.DOWNLOADED ||
							status == CacheStatus.PLAYING ||
							status == CacheStatus.PAUSED) {
							streamable = false;
						}
					}
			        if (streamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
		        } else {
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
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
		        }
				if (seekBar != null && seekBar.getProgress() > 0) {
	    		    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		        }
		        if (audioCache.isCached(getCurrentUri())) {
	    		    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		        }
	        }
	    }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
            	// Dialog id 0 is built by DialogFactory and refreshed in onPrepareDialog.
            	return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
			    ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();

			    if (actionProvider != null) {
			    	actionProvider.a("share_history.xml");

			    	String description = "";
			    	String appName = getTitle().toString();

				    if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrackIndex);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();

							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasAlbum = (album != null && album.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);

							// The text is built as title plus a bracket of artist, album and date:
							// title "Ep", artist "A", album "B" and an unreadable date give "Ep
							// (A, B)", then a space and the item URI.
							if (hasArtist || hasAlbum || hasDate) {
								description = title + " (";

								if (hasArtist) {
									description += artist;
									if (hasAlbum) {
										description += (", " + album);
									}
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											description += (", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
										}
									}
								} else if (hasAlbum) {
									description += album;
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											description += (", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
										}
									}
								}
								// The date alone is added here only when no artist or album
								// has already appended it.
								if (hasDate && !hasArtist && !hasAlbum) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										description += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								description += ")";
							} else {
								description = title;
							}

							description += " ";

							description += item.getUri();
						}
				    } else {
				    	description = appName;
				    }

				    Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    shareIntent.setType("text/plain");
				    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, description));
				    actionProvider.a(shareIntent);
				}
			}
		} else {
			// shareEnabled is false in this class, so the share item is removed on every menu
			// build.
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		// Releases the background drawables so the view holds no image after the activity is
		// destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	if (intent != null) {
			setIntent(intent);

			// The current playlist replaces the field only when the manager returns one, and a
			// track is shown only when the intent names an index.
			final Playlist playlistObject = Podcast13528_PlaylistManager.getCurrentPlaylist();
			if (playlistObject != null) {
				playlist = playlistObject;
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
            case R.id.download:
		        if (audioCache != null) {
		            audioCache.download(getCurrentUri(), false, false);
		        } else {
					Intent download = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					download.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
					download.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					startService(download);
		        }
                break;
			case R.id.cancel_download:
		        if (audioCache != null) {
		            audioCache.cancelDownload(getCurrentUri());
		        }
                break;
            case R.id.stop:
    			if (isServiceOnPlaylist()) {
					Intent stop = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP",
							null,
							getApplicationContext(),
							AudioService.class);
					startService(stop);
    			}
                break;
            // Jumps to the playlist's current track; -1 means there is none, which the user is
            // told by a toast.
            case R.id.goto_current_track:
                if (playlist != null) {
					final int trackIndex = playlist.getCurrentIndex();
					if (trackIndex != -1) {
						showTrack(trackIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
                } else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
    			if (isServiceOnPlaylist()) {
    				audioService.seekTo(0);
			        if (audioCache != null && playlist != null) {
			            final AudioItem currentItem = playlist.getCurrentItem();
			            if (currentItem != null) {
	    			        audioCache.setProgress(currentItem.getUri(), 0);
			            }
			        }
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
    			}
                break;
            case R.id.delete:
		        if (audioCache != null) {
		            audioCache.deleteItem(getCurrentUri());
		        } else {
					Intent delete = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					delete.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUri());
					startService(delete);
		        }
                break;
            case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
                break;
			default:
            	// Shared action-bar items are tried first; only unhandled ones go to the
            	// superclass.
            	if (!ActionBarHelper.handleMenuItem(this, item)) {
            		handled = super.onOptionsItemSelected(item);
            	}
        }
        return handled;
    }

	@Override
	protected void onPause
						(
						)
		{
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
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
            	final boolean currentActive = playlist.isSamePlaylist(audioService.getPlaylist());
				final int trackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(currentActive && trackIndex != -1 && trackIndex != currentTrackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // Download entries also require downloadsEnabled; cancel shows for QUEUED or DOWNLOADING.
        if (downloadsEnabled && audioCache != null && playlist != null) {
	        final String currentUri = getCurrentUri();

			final AudioItem item = playlist.getItem(currentTrackIndex);
			boolean visible = (item != null && item.isRemote() && !audioCache.isCached(currentUri));

			if (downloadItem != null) {
				downloadItem.setVisible(visible && isDownloadable(currentUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(visible && isQueuedOrDownloading(currentUri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentUri()));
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
	protected void onRestoreInstanceState
						(
						Bundle state
						)
		{
		super.onRestoreInstanceState(state);
		}

	@Override
	protected void onResume
							(
							)
		{
		super.onResume();

		LifecycleTracker.onResume(this);
		}

	@Override	
	public Object onRetainNonConfigurationInstance
								(
								)
		{
		return super.onRetainNonConfigurationInstance();
		}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back under "Track" in onCreate.
        outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart(
            			)
		{
		super.onStart();

		LifecycleTracker.onStart(this);

        // The playlist is fetched from the manager only when this activity has none yet.
        if (playlist == null) {
	        playlist = Podcast13528_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast13528_PlaylistManager.getCurrentPlaylist();
        }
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

	    // Read on every start, so a changed preference applies when returning from the preferences
	    // screen.
	    playMode = PodcastPreferences.getPlayMode(this);

		// Both flags are checked so a bind already pending from an earlier start is not repeated.
		if (!audioBound && !audioBinding) {
			audioBinding = true;

			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START",
									null,
									getApplicationContext(),
									AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;

	        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START",
	                                    null,
	                                    getApplicationContext(),
	                                    AudioCacheService.class);
	        bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			// The category is added to each of the three filters, so broadcasts reach these
			// receivers only if they carry it as well.
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast13528_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		
		if (downloadReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver =  new Podcast13528_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, downloadFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13528_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// Does nothing while audioService is still null; otherwise it syncs the bar with the
		// service.
		updateSeekBar();

	    Analytics.onScreenView(this, "Podcast Episode");
	}

	@Override
	protected void onStop(
            			)
		{
		super.onStop();

        if (audioCache != null) {
            audioCache.saveCache("Podcast13528_cache.dat");
        } else {
	        Intent save = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE",
	                                    null,
	                                    getApplicationContext(),
	                                    AudioCacheService.class);
	        save.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13528_cache.dat");
	        startService(save);
        }
		
		if (audioBound) {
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

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Dropping these cached views makes the next lookups find them again.
		statusText = null;
		seekBar = null;

		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
}
