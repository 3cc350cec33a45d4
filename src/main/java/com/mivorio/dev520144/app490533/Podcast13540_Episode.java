/*
 * Shows one episode of a podcast playlist and lets the user stream, download, play, pause, stop,
 * rewind and delete it. onStart loads the playlist and binds to AudioService and
 * AudioCacheService. It also registers the three broadcast receivers, which read and change this
 * activity's package-visible fields directly. onStop saves the cache, unbinds, unregisters the
 * receivers and drops the cached views, so every method must cope with cacheService, audioService
 * and the views being null. User actions go through startPlayback or to the cache service, which
 * is called directly when bound and sent an intent otherwise. Menu visibility is recomputed from
 * the cache status of the displayed track in updateMenuItems and onPrepareOptionsMenu.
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

public class Podcast13540_Episode extends SherlockActivity {

	/**
	 * The playlist is loaded from Podcast13540_PlaylistManager in onStart and onNewIntent. Null
	 * means nothing is shown and most actions do nothing.
	 */
	Playlist playlist;
	int titleIndex = -1;
	/**
	 * The index of the displayed track in the playlist, where -1 means none. The receivers compare
	 * it with the service's track index to decide whether a broadcast concerns this screen.
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private View buttonsView;

	/**
	 * Static, so it is shared by all instances. It gates the download entries in the context menu
	 * and the download, cancel and delete options.
	 */
	private static boolean cacheEnabled = true;
	SeekBar seekBar;
	
	/**
	 * This decides what the plain Play action does with an uncached remote track. STREAM plays it
	 * over the network, and any other mode downloads it first. onStart reloads it from
	 * PodcastPreferences.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * audioBinding is set just before bindService so that onStart and startAndBind do not bind
	 * twice. onStop clears both flags along with audioService.
	 */
	boolean audioBound, audioBinding;
	AudioService audioService;

	/**
	 * The same pair of flags for the cache service, cleared together with cacheService in onStop.
	 */
	boolean cacheBound, cacheBinding;
	AudioCacheService cacheService;
	
	/**
	 * The download progress bar is looked up lazily by both receivers and shared through this
	 * field.
	 */
	ProgressBar downloadProgress;

	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	// UI elements we'll need later.
	private TextView statusText;
	/**
	 * Package-visible and looked up lazily by setCurrentTime. stopTicker only acts once it has
	 * been found.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	
	private ImageView backgroundImage;

	/**
	 * Both listeners are created once and swapped onto the buttons view by updatePlayButtons.
	 */
	private PlayClickListener4 playClickListener = new PlayClickListener4(this);
	private PauseClickListener3 pauseClickListener = new PauseClickListener3(
			this);
	
	/**
	 * The connections are passed to bindService in onStart and startAndBind, and to unbindService
	 * in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	
	final SeekBar getSeekBar()
	{
		// The lookup is done once and kept until onStop clears seekBar. Callers then use the field
		// directly after a non-null check.
		if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
		return seekBar;
	}
	
	/**
	 * The cache's stored status wins unless it is NONE or the cache is not bound. For example, a
	 * file the cache reports as DOWNLOADED shows DOWNLOADED instead of altStatus PLAYING.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus altStatus)
	{
		CacheStatus status = CacheStatus.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(url);
		}
		if (status == CacheStatus.NONE) {
            status = altStatus;
        }
		return status;
	}
	
	final void showTrack(int index)
	{
		// currentTrack changes only when the playlist has an item at index. An unknown index
		// leaves the screen as it was.
		if (playlist != null) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				this.currentTrack = index;
				String title = track.getTitle();
				String text = track.getDescription();
				String dateText = "";
				if (track.getDate() != null && track.getDate().length() > 0) {
					// A parsed date becomes a relative span from now with minute resolution and
					// abbreviated units. A date DateParser cannot read is shown as the raw string.
					Date pubDate = DateParser.parse(track.getDate());
					Date now = new Date();
					if (pubDate != null) {
						CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(
								pubDate.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE
										| DateUtils.FORMAT_ABBREV_MONTH);
						dateText = relativeDate.toString();
					} else {
						dateText = track.getDate();
					}
				}
				TextView titleTextView = (TextView)findViewById(R.id.title_text);
		    	if (titleTextView != null) {
		    		titleTextView.setText(title);
		    	}
		    	TextView trackText = (TextView)findViewById(R.id.track_text);
		        if (currentTrack != -1 && playlist != null) {
		            // The position is shown 1-based: index 0 in a 5-item playlist gives x_of_y
		            // with 1 and 5.
		            String s = getString(R.string.x_of_y,
		                    (currentTrack + 1), playlist.size());
		            if (trackText != null) {
		                trackText.setText(s);
		                trackText.setVisibility(View.VISIBLE);
		            }
		        } else if (trackText != null) {
		            trackText.setVisibility(View.GONE);
		        }
		        TextView dateTextView = (TextView)findViewById(R.id.date_text);
		        if (dateText != null && dateText.length() > 0) {
		            if (dateTextView != null) {
		                dateTextView.setText(dateText);
		                dateTextView.setVisibility(View.VISIBLE);
		            }
		        } else if (dateTextView != null) {
		            dateTextView.setVisibility(View.GONE);
		        }
		        TextView descriptionText = (TextView)findViewById(R.id.description_text);
		    	if (descriptionText != null) {
		    		if (text != null) {
		    			descriptionText.setText(text);
		    		} else {
		    			descriptionText.setText(getString(R.string.no_description));
		    		}
		    	}
		    	TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		    	View artistRule = findViewById(R.id.artist_line);
		    	TextView artistText = (TextView)findViewById(R.id.artist_text);
		    	String artist = "";
				// artist is the empty string here, so this check takes the else branch and hides
				// the artist heading, rule and text.
				if (artist.length() > 0) {
		    		if (artistHeading != null) {
		    			artistHeading.setVisibility(View.VISIBLE);
		    		}
		    		if (artistRule != null) {
		    			artistRule.setVisibility(View.VISIBLE);
		    		}
		    		if (artistText != null) {
		    			artistText.setText(artist);
		    			artistText.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (artistHeading != null) {
		    			artistHeading.setVisibility(View.GONE);
		    		}
		    		if (artistRule != null) {
		    			artistRule.setVisibility(View.GONE);
		    		}
		    		if (artistText != null) {
		    			artistText.setVisibility(View.GONE);
		    		}
		    	}
		    	
		    	// Do this to show "cached" status if this track is in cache.
		    	updateStatusFor(track.getUri());
		    	// The duration is in seconds, and the seek bar works in milliseconds. For example,
		    	// 90 s shows formatSeconds(90) and sets the max to 90000.
		    	if (track.getDuration() > 0) {
		    		setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
		    		if (getSeekBar() != null) {
		    			seekBar.setMax(track.getDuration() * 1000);	// millisecond
		    		}
		    	}
		    	// updateProgressFor runs after the max is set, so a restored position is not
		    	// limited by an old maximum.
		    	updateProgressFor(track.getUri());
		    	updateGotoTrackItem();
		    	updateMenuItems();
		    	// The same state handling as AudioServiceReceiver's STATE_CHANGED, applied at once
		    	// so a newly shown track reflects what the bound service is doing.
		    	if (audioService != null) {
		    		updatePlayButtons(audioService.isPlaying());
		    		PlaybackState state = audioService.getState();
		    		if (state == PlaybackState.Playing) {
		    			// We're playing. Update the seek bar.
		    			updateSeekBar();    
		    			stopTicker();
		    			CacheStatus status = resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
		    			setStatusText(status);
		    		} else if (state == PlaybackState.Paused) {
		    			// We've paused
		    			startTicker();
		    			setStatusText(CacheStatus.PAUSED);
		    		} else if (state == PlaybackState.Stopped) {
		    			// Stopped.
		    			resetProgress();
		    			stopTicker();
		    			CacheStatus status = resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
		    			setStatusText(status);
		    		} else if (state == PlaybackState.Preparing) {
		    			// We're buffering.
		    			stopTicker();
		    			if (playlist != null) {
		            		AudioItem currentTrack = playlist.getItem(this.currentTrack);
		            		if (currentTrack != null && currentTrack.isRemote()) {
		                		if (cacheService == null || !cacheService.isCached(currentTrack.getUri())) {
		                			setStatus(getString(R.string.buffering));
		                		}
		            		}            		
		        		} 
		    		}
		    	}
				// The event label includes the activity's action bar title, found by titleIndex,
				// and the track title.
				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, titleIndex) + ")", "Show Track",
						title);
			}
		}
	}

	final void startAndBind(Intent serviceIntent)
	{
		// Starting the service as well as binding keeps it running after onStop unbinds. If the
		// service is already bound, only the seek bar is refreshed.
		startService(serviceIntent);
		if (!audioBound) {
			audioBinding = true;
			bindService(serviceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	private static void addMenuItem(ContextMenu menu, int item, int title) {
		// Don't add duplicate items
		if (menu.findItem(item) == null) {
			// The context menu can be rebuilt while items are already present, so an id is added
			// only once.
			menu.add(0, item, 0, title);
		}
	}
	
	final void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status line instead of showing a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	final void startPlayback(PlayMode playMode)
	{
		// Nothing happens unless currentTrack is a valid index. The playlist, refresh and active
		// flag are pushed to the audio service first, when it is bound.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem track = playlist.getItem(currentTrack);
			if (track != null) {
				// Local files and assets play directly. The PLAY intent carries the track index,
				// player type 2 and the seek bar position, so playback resumes where the bar
				// shows.
				if (track.isLocalFile() || track.isAsset()) {
					Intent audioStartIntent = new Intent(
							"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					audioStartIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
							currentTrack);
					audioStartIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					int seekPos = getSeekProgress();
					audioStartIntent.putExtra(
							"com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
					// The position is saved only once the cache service is connected.
					if (cacheService != null) {
						cacheService.setProgress(track.getUri(),
								seekPos);
					}
					setStatusText(CacheStatus.PLAYING);
					startAndBind(audioStartIntent);
				} else if (!track.isLiveStream() && track.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(track.getUri())) {
							// Play the track
							Intent audioStartIntent = new Intent(
									"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							audioStartIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
									currentTrack);
							audioStartIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekProgress();
							audioStartIntent.putExtra(
									"com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
							cacheService.setProgress(track.getUri(),
									seekPos);
							// This is a cached file, but the service may still be streaming this
							// same URI. In that case STREAMING is shown until the service switches
							// over.
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri())
									&& audioService.isStreaming()) {
								setStatusText(CacheStatus.STREAMING);
							} else {
								setStatusText(CacheStatus.PLAYING);
							}
							startAndBind(audioStartIntent);
						} else {
							// An uncached track streams in STREAM mode. The status reads PLAYING
							// only if the service is already playing this file locally.
							if (playMode == PlayMode.STREAM) {
								// Stream the track.
								Intent audioStartIntent = new Intent(
										"com.mivorio.dev520144.app490533.audio.action.PLAY", null,
										getApplicationContext(),
										AudioService.class);
								audioStartIntent.putExtra(
										"com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
										currentTrack);
								audioStartIntent.putExtra(
										"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
								int seekPos = getSeekProgress();
								audioStartIntent.putExtra(
										"com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
								cacheService.setProgress(track.getUri(),
										seekPos);
								if (audioService != null
										&& isCurrentFile(audioService
												.getCurrentItem().getUri())
										&& audioService.isPlayingLocalFile()) {
									setStatusText(CacheStatus.PLAYING);
								} else {
									setStatusText(CacheStatus.STREAMING);
								}
								startAndBind(audioStartIntent);
							} else if (isDownloadable(track.getUri())) {
								final String uri = track.getUri();
								if (uri != null && uri.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										cacheService.setProgress(track.getUri(),
												getSeekProgress());
										// The arguments (false, true) are the same ones the
										// "download and play" context item uses. A false return
										// means the download did not start, and the user is told
										// with a toast.
										if (!cacheService.download(uri, false, true)) {
											Toast.makeText(
													this,
													R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(
												Podcast13540_Episode.this,
												R.string.error_external_storage_not_available,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						// A remote track cannot be started while the cache service is unbound, for
						// example before its connection completes after onStart.
						Toast.makeText(Podcast13540_Episode.this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	final void updatePlayButtons(boolean playing)
	{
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
			// The whole buttons area gets the click listener that matches the visible button. When
			// playing, a tap pauses; otherwise, a tap plays.
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE: View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	final boolean isDownloadable(String uri)
	{
		boolean downloadable = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			// Any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING allows a download,
			// for example NONE, PAUSED or ERROR. With no cache service, the result is false.
			downloadable = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}
		return downloadable;
	}
	
	private boolean isServicePlayingPlaylist()
	{
		// isSamePlaylist is given the service's playlist. The result is true only while both
		// services hold the same playlist, whatever track is playing.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	final boolean isQueuedOrDownloading(String uri)
	{
		boolean isActive = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			// The result is true only for QUEUED and DOWNLOADING. It decides whether a cancel
			// entry is offered.
			isActive = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return isActive;
	}
	
	final boolean isCurrentTrackPlaying()
	{
		// Despite the name, this does not check that audio is playing. It is true whenever the
		// service holds this playlist at the displayed index, paused or stopped included.
		return audioService != null && playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack;
	}
	
	final boolean isCurrentFile(String url) 
	{
		// An empty or null URL never matches, even when getCurrentFileUrl() also returns "".
		return url != null && url.length() > 0
				&& url.equals(getCurrentFileUrl());
	}
	
	final void pausePlayback() {
		// Only the displayed track is paused. The cache is marked PAUSED before the PAUSE intent
		// is sent, so the stored status is set even before the service reacts.
		boolean playingThisTrack = audioService != null && playlist != null
        		&& playlist.isSamePlaylist(audioService.getPlaylist())
        		&& audioService.getTrackIndex() == currentTrack;
    	if (playingThisTrack) {
        	if (cacheService != null) {
        		cacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
        	}
        	Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null,
        			getApplicationContext(), AudioService.class);
        	startService(audioIntent);
		}
	}

	final void setStatus(String status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	private int getSeekProgress()
	{
		// This gives 0 when the seek bar is not in the layout, so playback then starts from the
		// beginning.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateStatusFor(String fromUri)
	{
		// Without the cache service the status text is left unchanged.
		if (cacheService != null) {
        	CacheStatus status = cacheService.getStatus(fromUri);
    		setStatusText(status);
		}
	}

	final String getCurrentFileUrl()
	{
		// The result is "" when there is no playlist. Otherwise it is the URI of the item at
		// currentTrack.
		return playlist != null ? playlist.getItem(currentTrack)
				.getUri() : "";
	}

	final void updateProgressFor(String fromUri)
	{
		if (cacheService != null) {
        	// Only a stored position above 0 moves the bar. Zero or a missing value leaves the bar
        	// and time text as they are.
        	int refProgress = cacheService.getProgress(fromUri);
			if (refProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(refProgress);
				setCurrentTime(TimeFormatter.formatMillis(refProgress));
			}
		}
	}

	final void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem
					.isVisible();
			// The item is shown when the service plays this playlist but its current index is a
			// different track from the one displayed. The menu is invalidated only when visibility
			// actually changes.
			boolean showGotoItem = this.audioService != null
					&& this.currentTrack != -1
					&& isServicePlayingPlaylist()
					&& !(this.playlist != null && this.playlist
							.getCurrentIndex() == this.currentTrack);
			if (wasVisible != showGotoItem) {
				gotoTrackItem.setVisible(showGotoItem);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String formattedTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(formattedTime);
		}
	}
	
	final void updateMenuItems()
	{
		boolean rebuild = false;
		if (cacheService != null && playlist != null) {
			String url = getCurrentFileUrl();
			AudioItem currentTrack = playlist.getItem(this.currentTrack);
    		// Download and cancel are offered only for a remote track that is not cached yet. Each
    		// item's visibility is compared with the new value, and a rebuild is requested only on
    		// a change.
    		boolean showDownloadMenu = currentTrack != null && currentTrack.isRemote() && !cacheService.isCached(url);
    		if (downloadItem != null) {
    			boolean visible = downloadItem.isVisible();
    			boolean showDownloadItem = showDownloadMenu && isDownloadable(url);
    			if (visible != showDownloadItem) {
    				downloadItem.setVisible(showDownloadItem);
    				rebuild = true;
    			}
    		}
    		if (cancelDownloadItem != null) {
    			boolean visible = cancelDownloadItem.isVisible();
    			boolean showCancelItem = showDownloadMenu && 
    					cacheService != null && 
    					cacheService.getStatus(url) == CacheStatus.DOWNLOADING;
    			if (visible != showCancelItem) {
    				cancelDownloadItem.setVisible(showCancelItem);
    				rebuild = true;
    			}
    		}
    		if (deleteItem != null) {
    			boolean visible = deleteItem.isVisible();
    			// Delete applies only to a remote track that the cache already holds.
    			boolean showDeleteItem = currentTrack != null && currentTrack.isRemote() && cacheService.isCached(getCurrentFileUrl());
    			if (visible != showDeleteItem) {
        			deleteItem.setVisible(showDeleteItem);
        			rebuild = true;
        		}
    		}
    	} else {
    		// Without the cache service or a playlist, all three items are hidden. The rebuild
    		// flag is set only for items that were visible.
    		if (downloadItem != null && downloadItem.isVisible()) {
    			downloadItem.setVisible(false);
    			rebuild = true;
    		}
    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
    			cancelDownloadItem.setVisible(false);
    			rebuild = true;
    		}
    		if (deleteItem != null && deleteItem.isVisible()) {
    			deleteItem.setVisible(false);
    			rebuild = true;
    		}
    	}
		if (rebuild) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String formattedTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(formattedTime);
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Progress goes to zero and the time text to "0:00". The max and total time are left as
		// they were.
		setCurrentTime("0:00");
	}

	final void updateSeekBar()
	{
		// The seek bar is always looked up again here, replacing any view stored earlier. Nothing
		// happens until the audio service is bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
        	// See if we need to switch the seek bar display.
        	boolean serviceActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        	boolean isCurrentTrackPlaying = serviceActive && audioService.getTrackIndex() == currentTrack;
        	// Live values from the service are used only when it is prepared and holds this
        	// playlist at the displayed index. Otherwise, the position stored in the cache for the
        	// track is used.
        	if (audioService.isPrepared() && isCurrentTrackPlaying) {
        		// Yes. Get the live info.
        		seekBar.setMax(audioService.getDuration());
        		int pos = audioService.getPosition();
        		if (pos > 0) {
        			seekBar.setProgress(pos);
        			setCurrentTime(TimeFormatter.formatMillis(pos));
        		} else {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
        		}
        		int dur = audioService.getDuration();
        		if (dur > 0) {
        			setTotalTime(TimeFormatter.formatMillis(dur));
        		} else {
        			setTotalTime("0:00");
        		}
        		if (audioService.isPlaying()) {
        			// progressUpdater is scheduled 1000 ms later only while audio is playing. A
        			// paused player gets a one-time update.
        			seekBar.postDelayed(progressUpdater, 1000);
        		}
        	} else {
        		// No. Get the track info.
        		AudioItem currentTrack = playlist != null ? playlist.getItem(this.currentTrack) : null;
        		// A stored position above 0 is restored, for example 30000 ms as "0:30" through
        		// formatMillis. Otherwise the bar is reset.
        		if (cacheService != null && currentTrack != null) {
        			int refProgress = cacheService.getProgress(currentTrack.getUri());
        			if (refProgress > 0) {
        				seekBar.setProgress(refProgress);
        				setCurrentTime(TimeFormatter.formatMillis(refProgress));
        			} else {
        				seekBar.setProgress(0);
        				setCurrentTime("0:00");
        			}
        		} else {
        			seekBar.setProgress(0);
        		}
        	}
     		// Listen for seek changes.
     		seekBar.setOnSeekBarChangeListener(new SeekChangeListener3(this));
         	// A new SeekChangeListener3 is installed on every call. The pause button shows only
         	// when this exact track is playing.
         	updatePlayButtons(audioService.isPlaying() && isCurrentTrackPlaying);        		
        }
	}
    
	// Handler for delayed UI updates.
	final Handler handler = new Handler();
	// Periodically updates the seek bar while the audio is playing.
	Runnable progressUpdater = new ProgressRunnable(this);
    
	// Ticker for showing that something is happening.
    private ProgressTicker busyTicker = new ProgressTicker(new TickListener(this));
    
    final void startTicker()
    {
    	// The ticker is started without a check on the time view. stopTicker, by contrast, needs
    	// currentTimeText to make the time visible again.
    	if (busyTicker != null) {
        	busyTicker.start();
        }
    }
    
    final void stopTicker()
    {
    	// Nothing is stopped until currentTimeText has been looked up by setCurrentTime.
    	if (busyTicker != null && currentTimeText != null) {
        	busyTicker.stop();
        	currentTimeText.setVisibility(View.VISIBLE);
        }
    }
	
	// The service status receiver.
	private Podcast13540_Episode$AudioServiceReceiver audioReceiver;

	// The downloader status receiver.
	private Podcast13540_Episode$FileDownloaderReceiver downloaderReceiver;

	// The cache status receiver.
	private Podcast13540_Episode$AudioCacheServiceReceiver cacheReceiver;
    
    @Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The context menu item ids 11 to 19 match the ids added in onCreateContextMenu.
		switch (item.getItemId()) {
		
		case 11:
			// Download and play track
			if (cacheService != null) {
				// With the cache bound, the call goes directly. Otherwise, a DOWNLOAD intent with
				// AUTOPLAY true reaches the service, and its DOWNLOADED broadcast starts playback
				// in AudioCacheServiceReceiver.
				cacheService.download(getCurrentFileUrl(), false, true);
			} else {
	        	Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13540");
			return true;
			
		case 12:
			// Download track
			if (cacheService != null) {
				cacheService.download(getCurrentFileUrl(), false, false);
			} else {
	        	Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;

		case 13:
			// Cancel download of track
			if (cacheService != null) {
				// A cancel request is dropped when the cache service is not bound, because no
				// intent fallback exists for it.
				cacheService.cancelDownload(getCurrentFileUrl());
			}
			return true;
			
		case 14:
			// Stream track
			startPlayback(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13540");
			return true;
			
		case 15:
			// Play track
			startPlayback(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13540");
			return true;

		case 16:
			// Pause
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			return true;

		case 17:
			// STOP is sent only when the service holds this playlist, so playback started from
			// elsewhere is left alone.
			if (isServicePlayingPlaylist()) {
				Intent stopIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
			
		case 18:
			if (isServicePlayingPlaylist()) {
				// The service seeks to 0, and the stored progress of the playlist's current item
				// is reset. The bar is zeroed only when the displayed track is the one playing.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					// Remember where we are.
                	AudioItem currentTrack = playlist.getCurrentItem();
                	if (currentTrack != null) {
                		cacheService.setProgress(
                				currentTrack.getUri(), 0);
                	}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
			
		case 19:
			// Delete track from cache
			if (cacheService != null) {
				// Delete uses the bound service when it is available, and otherwise a DELETE
				// intent carrying the URI.
				cacheService.deleteItem(getCurrentFileUrl());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
				startService(deleteIntent);
			}
			return true;
			
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.podcast_episode_podcast13540);
	    Analytics.init(this);

	    
    	TextView statusTextView = (TextView)findViewById(R.id.status_text);
    	if (statusTextView != null) {
    		try {
    			// The status colour is parsed at runtime. An IllegalArgumentException from the
    			// parse keeps the theme's colour.
    			statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
    		} catch (IllegalArgumentException ex) {
    			// Keep the theme specified default.
    		}
    	}

    	if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	// The buttons are registered for the context menu, so a long press on either button or
        	// on the buttons area opens the actions built in onCreateContextMenu.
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

        if (titleIndex == -1) {
        	// The index is looked up only once per instance and used for the action bar title and
        	// the analytics labels.
        	titleIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13540");
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true,
                    themeManager.resolve(this, "classic"));
            if (titleIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        
    	// Set up the background image.
    	backgroundImage = (ImageView)findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13540_background_image);
    	}

    	if (savedInstanceState != null) {
    		// The restored index stays in currentTrack, and onStart shows it once the playlist has
    		// been loaded.
    		currentTrack = savedInstanceState.getInt("Track");
        	if (playlist != null && currentTrack != -1) {
        		showTrack(currentTrack);
        	}
    	}

    	// If we haven't been restored, check the launch intent.
    	if (playlist != null && currentTrack == -1) {
    		// Check the launching intent.
    		Intent startIntent = getIntent();
    		if (startIntent != null) {
    			int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
    			// Make sure the playlist is up-to-date.
    			playlist = Podcast13540_PlaylistManager.getCurrentPlaylist();
    			showTrack(trackIndex);
    		}
    	}
    	
    	// LifecycleTracker is told about each lifecycle step of this activity, here after setup.
    	LifecycleTracker.onCreate(this);
    	
    	// Set the media volume control
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				// Add stop/start options to context menu based on whether this
				// file is already cached
				AudioItem currentTrack = playlist.getItem(this.currentTrack);
        		// Download, cancel, stream, pause and stop are offered only for a remote track
        		// that is not cached. A cached or local track gets play, pause and stop instead.
        		if (currentTrack != null && currentTrack.isRemote() && !cacheService.isCached(getCurrentFileUrl())) {
					if (cacheEnabled && isDownloadable(getCurrentFileUrl())) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFileUrl())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}
			    	String url = getCurrentFileUrl();

					CacheStatus status;

			    	boolean streamable = false;
			    	if (cacheService != null) {
			    		status = cacheService.getStatus(url);
			    		// Stream is offered only when the cache is not already streaming,
			    		// downloading, holding, playing or pausing this file.
			    		if (status == CacheStatus.STREAMING ||
			    				status == CacheStatus.DOWNLOADING ||
	    						status == CacheStatus.DOWNLOADED ||
	    						status == CacheStatus.PLAYING ||
	    						status == CacheStatus.PAUSED) {
	    					// Already streaming, downloading or cached.
			    		} else {
			    			streamable = true;
			    		}
			    	}

			    	if (streamable) {
			    		addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
			    	}
					// isCurrentTrackPlaying() being true implies audioService is non-null, so the
					// following isPlaying() call has a bound service.
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
		    		// Play is offered unless this track is already playing, so a paused or stopped
		    		// track can be resumed.
		    		if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
		    			addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				} else {
			    	// audioService is null in this branch, so isCurrentTrackPlaying() is false.
			    	// The short-circuit then adds Play without touching audioService.
			    	if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15,
								R.string.audio_context_menu_play);
					}
				}
				// Rewind is offered only after the bar has moved past 0. The field is used as is,
				// without a new lookup.
				if (seekBar != null
						&& seekBar.getProgress() > 0) {
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}
				if (currentTrack != null && cacheService.isCached(getCurrentFileUrl())) {
					addMenuItem(menu, 19,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			// DialogFactory creates and prepares dialog id 0. Other ids fall back to the platform
			// default.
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
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.podcast_episode_options_menu, menu);
		// The items are kept in fields so that updateMenuItems and updateGotoTrackItem can change
		// them later without a menu argument.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
    	if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	ShareActionProvider mShareActionProvider =
	        		(ShareActionProvider) shareItem.getActionProvider();
	        	if (mShareActionProvider != null) {
	        		// Set file with share history to the provider 
					mShareActionProvider.a("share_history.xml");
	        	// Set default share intent
	        	String listeningTo = "";
				String title = getTitle().toString();
				if (playlist != null) {
		    		AudioItem currentTrack = playlist.getItem(this.currentTrack);
		    		if (currentTrack != null) {
		    			String trackTitle = currentTrack.getTitle(); 
		    			String trackArtist = currentTrack.getArtist();
		    			String trackAlbum = currentTrack.getAlbum();
		    			String trackPubDate = currentTrack.getDate();
		    			boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
		            	boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
		            	boolean hasPubDate = trackPubDate != null && trackPubDate.length() > 0;
		        		if (hasArtist || hasAlbum || hasPubDate) {
		        			// The share text is "title (artist, album, date)" with missing parts
		        			// left out. For example, title T with only album B gives "T (B)", and
		        			// with artist A and album B gives "T (A, B)".
		        			StringBuilder trackInfo = new StringBuilder(trackTitle);
		        			trackInfo.append(" (");
		        			if (hasArtist) {
		        				trackInfo.append(trackArtist);
		        				if (hasAlbum) {
		        					trackInfo.append(", ");
		            				trackInfo.append(trackAlbum);
		        				}
		        				if (hasPubDate) {
		        					Date pubDateValue = DateParser.parse(trackPubDate);
		        					if (pubDateValue != null) {
		            					trackInfo.append(", ");
		                				trackInfo.append(DateUtils.formatDateTime(this, 
		        								pubDateValue.getTime(),
		        								DateUtils.FORMAT_ABBREV_ALL
		        										| DateUtils.FORMAT_SHOW_DATE));
		        					}
		        				}
		        			} else if (hasAlbum) {
		        				trackInfo.append(trackAlbum);
		        				if (hasPubDate) {
		        					Date pubDateValue = DateParser.parse(trackPubDate);
		        					if (pubDateValue != null) {
		            					trackInfo.append(", ");
		                				trackInfo.append(DateUtils.formatDateTime(this, 
		        								pubDateValue.getTime(),
		        								DateUtils.FORMAT_ABBREV_ALL
		        										| DateUtils.FORMAT_SHOW_DATE));
		        					}
		        				}
		        			} else if (hasPubDate) {
		        				Date pubDateValue = DateParser.parse(trackPubDate);
		        				if (pubDateValue != null) {
			        				trackInfo.append(DateUtils.formatDateTime(this, 
											pubDateValue.getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE));
		        				}
		        			}
		    				trackInfo.append(")");
		    				trackTitle = trackInfo.toString();
		        		}
			    		// The shared text ends with the track URI after the decorated title.
			    		// Without a playlist, the activity title is used instead.
			    		listeningTo = trackTitle + " " + currentTrack.getUri();
		    		}
		    	} else {
		    		listeningTo = title;
		    	}
		    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    	shareIntent.setType("text/plain");
		    	shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, listeningTo));
	        	mShareActionProvider.a(shareIntent);
	        	}
	        }
    	} else {
    		// With sharing off, the share item is removed from the inflated menu entirely.
    		menu.removeItem(R.id.share);
    	}
        ActionBarHelper.addMenuItems(mi, menu);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// The image and background drawables are released so the loaded background does not stay
		// referenced after the activity is gone.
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
			// Make sure the playlist is up-to-date.
			Playlist playlist = Podcast13540_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager keeps the one already held. The track changes only
			// when the intent carries a TRACK_INDEX.
			if (playlist != null) {
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
    
		// Handle presses on the action bar and item list menus
		switch (item.getItemId()) {
		
		case R.id.stop:
			// Stop the audio service
			if (isServicePlayingPlaylist()) {
				Intent stopIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;
			
		case R.id.download:
			if (cacheService != null) {
				cacheService.download(getCurrentFileUrl(), false, false);
			} else {
	        	Intent downloadIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
				downloadIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
			
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFileUrl());
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				// The playlist's current index is what the service is playing. -1 means nothing is
				// current, and the user is told with a toast.
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					showTrack(currentTrackIndex);
				} else {
					Toast.makeText(Podcast13540_Episode.this,
							R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast13540_Episode.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.rewind:
			if (isServicePlayingPlaylist()) {
				// This matches context item 18: the seek goes to 0 and the stored progress is
				// reset, and the bar is zeroed only for the playing track.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					// Remember where we are.
                	AudioItem currentTrack = playlist.getCurrentItem();
                	if (currentTrack != null) {
                		cacheService.setProgress(
                				currentTrack.getUri(), 0);
                	}
				}
				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

		case R.id.delete:
			// Delete track from cache
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFileUrl());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
				startService(deleteIntent);
			}
			break;
		
		case R.id.preferences:
			// The preferences screen can change the play mode, which onStart reads again when the
			// user returns.
			Intent showPrefsIntent = new Intent(this, PodcastPreferences.class);
	        startActivity(showPrefsIntent);
			break;
		
		default:
			// Items this activity does not know go to ActionBarHelper first. Only if it declines
			// are they passed to the superclass.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			// The go-to item is visible when the service plays this playlist at a known index
			// other than the displayed one.
			if (playlist != null && audioService != null) {
				boolean playlistPlaying = playlist
						.isSamePlaylist(audioService
								.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(playlistPlaying
						&& currentTrackIndex != -1
						&& currentTrackIndex != this.currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (cacheEnabled && cacheService != null && playlist != null) {
			// An invalid currentTrack gives "" instead of calling getCurrentFileUrl(), which reads
			// the item at that index.
			String url = playlist.isValidIndex(this.currentTrack) ? getCurrentFileUrl() : "";
    		AudioItem currentTrack = playlist.getItem(this.currentTrack);
    		boolean showDownloadMenu = currentTrack != null && currentTrack.isRemote() && !cacheService.isCached(url);
    		if (downloadItem != null) {
    			downloadItem.setVisible(showDownloadMenu && isDownloadable(url));
    		}
    		if (cancelDownloadItem != null) {
    			// Unlike updateMenuItems, cancel here is also shown for QUEUED downloads, through
    			// isQueuedOrDownloading.
    			cancelDownloadItem.setVisible(showDownloadMenu &&
    					isQueuedOrDownloading(url));
    		}
    		if (deleteItem != null) {
    			deleteItem.setVisible(currentTrack != null && currentTrack.isRemote() && cacheService.isCached(getCurrentFileUrl()));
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "Track" is read back by onCreate from the saved state.
		outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);

		// The playlist is loaded only when none is held. A playlist set by onNewIntent is
		// therefore kept across stop and start.
		if (playlist == null) {
			// Make sure the playlist is up-to-date.
			playlist = Podcast13540_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast13540_PlaylistManager.getCurrentPlaylist();
		}
		if (this.playlist != null) {
			// A restored or earlier index wins. Otherwise, the launch intent's TRACK_INDEX is
			// used, and -1 is ignored.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				// Check the launching intent.
	    		Intent startIntent = getIntent();
	    		if (startIntent != null) {
	    			int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
		    		if (trackIndex != -1) {
		    			showTrack(trackIndex);
		    		}
	    		}
			}
		}
		// The mode is read again on every start, so a change made in PodcastPreferences applies on
		// return.
		playMode = PodcastPreferences.getPlayMode(this);
		
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			// Bind to the audio service.
    		Intent audioIntent = new Intent(
    				"com.mivorio.dev520144.app490533.audio.action.START", null,
    				getApplicationContext(), AudioService.class);
    		// The START intent carries player type 2, the same type the PLAY intents use and that
    		// AudioServiceReceiver filters on.
    		audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
    		bindService(audioIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			// Bind to the audio cache service.
        	Intent cacheIntent = new Intent(
        			"com.mivorio.dev520144.app490533.AudioCache.action.START", null,
        			getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so registration pairs with one start.
        if (audioReceiver == null) {
			// Register the service status receiver.
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Podcast13540_Episode$AudioServiceReceiver(this);
	        if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (downloaderReceiver == null) {
			// Register the downloader status receiver.
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new Podcast13540_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, intentFilter);
			}
		}

		if (cacheReceiver == null) {
			// Register the cache status receiver.
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			intentFilter
					.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast13540_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		// The seek bar is refreshed here, but it only updates once audioService is set; until
		// then, nothing changes.
		updateSeekBar();
		
		Analytics.onScreenView(this, "Podcast Episode");

	}

	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Save the cache.
		if (cacheService != null) {
			// The cache is saved under the name that AudioCacheServiceReceiver's LOADED branch
			// reacts to. When the cache is unbound, a SAVE_CACHE intent carries the file name
			// instead.
			cacheService.saveCache("Podcast13540_cache.dat");
		} else {
			Intent saveCacheIntent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13540_cache.dat");
			startService(saveCacheIntent);
		}

		// Unbind from the services.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			// The service references are cleared after unbinding, so null checks across the class
			// skip service work until onStart binds again.
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		
		// Unregister the service status receiver.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		// Unregister the downloader status receiver.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		// Unregister the cache status receiver.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;	
		}
		
		// The cached views are dropped, so getSeekBar and setStatus look them up again after a
		// restart.
		statusText = null;
		seekBar = null;
		
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);

	}

    /**
     * This is a static ThemeHelper used by onCreate to resolve the "classic" theme for the action
     * bar.
     */
    private static ThemeHelper themeManager = new ThemeHelper();
}
