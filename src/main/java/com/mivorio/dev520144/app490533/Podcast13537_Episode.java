/*
 * Shows one episode of a playlist and controls its playback and offline caching. onStart binds an
 * audio service and an audio-cache service and registers three broadcast receivers; onStop undoes
 * all of them. The receivers call back into the package-level static helpers and final methods
 * here. loadTrack fills the views for currentTrackIndex and syncs the buttons, seek bar and status
 * with the service. playTrack plays a local or cached file, streams, or starts a download with
 * autoplay. The options and context menus show download, cancel, delete, stop, rewind and
 * go-to-track entries according to the cache status.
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

public class Podcast13537_Episode extends SherlockActivity {
	/**
	 * Bound audio service, or null while unbound. onStop clears it together with the bound and
	 * binding flags.
	 */
	AudioService audioService;
	/**
	 * audioServiceBinding stops onStart from calling bindService again while a bind is pending.
	 * onStop resets both flags.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	/**
	 * Bound cache service, or null while unbound. Most cache actions here fall back to sending an
	 * intent to AudioCacheService when it is null.
	 */
	AudioCacheService audioCache;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	boolean pendingRefresh;
	Playlist playlist;
	/**
	 * -1 means not looked up yet. onCreate resolves it once from the activity name, and a negative
	 * result makes the action bar use the app name instead.
	 */
	int titleResId = -1;
	/**
	 * Index into the playlist of the episode on screen, or -1 when none. It survives recreation
	 * through the "Track" instance-state key.
	 */
	int currentTrackIndex = -1;
	private boolean hasShareMenu = false;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	ProgressBar downloadProgress;
	/**
	 * Static switch that onPrepareOptionsMenu and onCreateContextMenu check before offering
	 * download items.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Mode used by the context menu's plain play item. onStart replaces it with the stored
	 * preference.
	 */
	PlayMode defaultPlayMode = PlayMode.STREAM;
	private TextView statusText;
	/**
	 * Handler on the creating thread. The cache receiver posts the delayed status clearing to it
	 * after a delete.
	 */
	final Handler handler = new Handler();

	private static ThemeHelper themeSelector = new ThemeHelper();

	/**
	 * The same listener instances serve the individual buttons and the buttons container.
	 * updatePlayButtons swaps which one the container uses.
	 */
	private PlayClickListener18 playClickListener = new PlayClickListener18(this, (byte) 0);
	private PauseClickListener12 pauseClickListener = new PauseClickListener12(this, (byte) 0);
	/**
	 * The connections are kept so onStop can unbind with the same instances it passed to
	 * bindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection24(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/**
	 * The ticker calls back into this activity through TimerTick. stopTimer only stops it once
	 * currentTimeText has been looked up.
	 */
	private ProgressTicker timeBlinker = new ProgressTicker(new TimerTick(this));
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast13537);
		
		Analytics.init(this);

		// The status colour comes from a fixed hex string. An IllegalArgumentException from
		// parsing is swallowed, leaving the layout's colour.
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			try {
				final String statusTextColour = "#bebebe";
				status.setTextColor(ColorParser.parseColor(statusTextColour));
			} catch (IllegalArgumentException iaex) {
			}
		}

		// The null checks keep any instance already set. Each button is also registered for the
		// context menu, so a long press opens the play and download actions built in
		// onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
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
			titleResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13537");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeSelector.resolve(this, "classic"));
			if (titleResId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13537_background_image);
		}

		// A restored index takes priority over the launching intent. loadTrack runs here only if a
		// playlist is already held; onStart loads the track otherwise.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null &&
				currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			}
		}

		if (playlist != null &&
			currentTrackIndex == -1) {
			Intent startIntent = getIntent();
			if (startIntent != null) {
				int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13537_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		LifecycleTracker.onCreate(this);

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The stored intent is replaced so later getIntent calls see the new TRACK_INDEX. A fresh
		// playlist from the manager is adopted either way, but an absent index (-1) keeps the
		// current track.
		if (intent != null) {
			setIntent(intent);
			Playlist activePlaylist = Podcast13537_PlaylistManager.getCurrentPlaylist();
			if (activePlaylist != null) {
				playlist = activePlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog id 0 is built and refreshed by DialogFactory; other ids go to the base class.
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		// onCreate reads this back. It is -1 when no track was loaded.
		outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		// The playlist is fetched only when none is held, so one adopted in onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast13537_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast13537_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A known index reloads that track to resync the views with the services. Otherwise
			// the launching intent's TRACK_INDEX is used if present.
			if (currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			} else {
				Intent startIntent = getIntent();
				if (startIntent != null) {
					int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		defaultPlayMode = PodcastPreferences.getPlayMode(this);

		// The binding flag is set before bindService, so a repeated onStart before the connection
		// callback does not bind twice. PLAYER_TYPE 2 is the value AudioServiceReceiver checks on
		// STATE_CHANGED.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
			bindIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and nulls the field, so every start/stop pair registers it exactly once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast13537_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast13537_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13537_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Resyncs the seek bar and buttons. Until the audio service is bound, updateSeekBar only
		// looks up the view.
		updateSeekBar();

		Analytics.onScreenView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under the file name that the cache receiver's LOADED branch matches.
		// With no bound cache, a SAVE_CACHE intent asks the service to save it.
		if (audioCache != null) {
			audioCache.saveCache("Podcast13537_cache.dat");
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13537_cache.dat");
			startService(cacheIntent);
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The view references are dropped. setStatusText, showStatus and getSeekBar look them up
		// again on next use.
		seekBar = null;
		statusText = null;

		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();

		// The drawables are cleared before the view reference is dropped, so the background image
		// stops holding them.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept so updateMenuItems and updateGotoItem can toggle their visibility
		// later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (hasShareMenu) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");

					// The share text is the track title, then in parentheses whichever of artist,
					// description and parsed date exist, joined by ", ", then the URI. For
					// example, title T, artist A and a parseable date D give "T (A, D) uri", and a
					// description S alone gives "T (S) uri".
					String shareText = "";
					String pageTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem track = playlist.getItem(currentTrackIndex);
						if (track != null) {
							String title = track.getTitle();
							String author = track.getArtist();
							String subtitle = track.getDescription();
							String pubDate = track.getDate();
							boolean hasAuthor = (author != null && author.length() > 0);
							boolean hasSubtitle = (subtitle != null && subtitle.length() > 0);
							boolean hasDate = (pubDate != null && pubDate.length() > 0);
							if (hasAuthor || hasSubtitle || hasDate) {
								title += " (";
								if (hasAuthor) {
									title += author;
									if (hasSubtitle) {
										title += ", " + subtitle;
									}
									if (hasDate) {
										Date d = DateParser.parse(pubDate);
										if (d != null) {
											title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasSubtitle) {
									title += subtitle;
									if (hasDate) {
										Date d = DateParser.parse(pubDate);
										if (d != null) {
											title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									Date d = DateParser.parse(pubDate);
									if (d != null) {
										// With only a date, and one that does not parse, the
										// parentheses stay empty: "T () uri".
										title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							shareText = title + " " + track.getUri();
						}
					} else {
						// Without a playlist only the screen title is shared. With a playlist but
						// no item at the index, the text stays empty.
						shareText = pageTitle;
					}

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					shareProvider.a(share);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					// getCurrentIndex returns -1 when the playlist has no current track, which
					// shows a toast instead.
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						loadTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.stop:
				// Stop is sent only when the audio service holds this playlist, whatever track it
				// is on.
				if (isPlaylistPlaying()) {
					startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
			case R.id.download:
				// With the cache service bound the call is direct. Otherwise a DOWNLOAD intent
				// with the URL and AUTOPLAY false starts the cache service.
				if (audioCache != null) {
					audioCache.download(getCurrentFileUrl(), false, false);
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					startService(cacheIntent);
				}
				break;
			case R.id.cancel_download:
				// Cancel has no intent fallback, so it does nothing while the cache service is
				// unbound.
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFileUrl());
				}
				break;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentFileUrl());
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
					startService(cacheIntent);
				}
				break;
			case R.id.rewind:
				if (isPlaylistPlaying()) {
					// Seeks the service to 0 and stores 0 as the saved position of the playlist's
					// current item. The on-screen bar resets only when that item is the track
					// shown.
					audioService.seekTo(0);
					
					if (audioCache != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCache.setProgress(track.getUri(), 0);
						}
					}
					
					if	(getSeekBar() != null &&
						isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			default:
				if (!ActionBarHelper.handleMenuItem(this, item) &&
					!super.onOptionsItemSelected(item)) {
					handled = false;
				}
				break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null &&
				audioService != null) {
				// Go-to-track shows only when the service holds this playlist, that playlist has a
				// current track, and that track is not the one on screen.
				boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isPlaylistLoaded && currentTrack != -1 && currentTrack != currentTrackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCache != null && playlist != null) {
			String filename = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			// canDownload needs a remote item with no cached copy. Download also needs a status
			// other than queued, downloading, downloaded or playing; cancel needs queued or
			// downloading; delete needs a cached remote item.
			boolean canDownload = (item != null &&
					item.isRemote() &&
					!audioCache.isCached(filename));
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(filename));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(filename));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentFileUrl()));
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		// Items are added only when both the cache service and a playlist are present. Ids 11 to
		// 19 are handled in onContextItemSelected.
		if (audioCache != null && playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			// A remote file with no cached copy gets the download, stream, pause and stop choices.
			// Cached or local files take the later branches with plain play.
			if (item != null &&
				item.isRemote() &&
				!audioCache.isCached(getCurrentFileUrl())) {
				if (downloadEnabled && canDownload(getCurrentFileUrl())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUrl())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				boolean canStream;
				String filename = getCurrentFileUrl();
				if (audioCache != null) {
					CacheStatus status = audioCache.getStatus(filename);
					// Streaming is offered unless the file is already streaming, downloading,
					// downloaded, playing or paused; a null status also allows it.
					canStream =
							(status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED);
				} else {
					canStream = false;
				}
				if (canStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackActive() &&
					(audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else if (audioService != null) {
				// Play shows when this track is not the service's active track or is not playing.
				// Pause needs it active and playing, and stop needs it active and playing or
				// paused.
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackActive() &&
					(audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// With no service bound isCurrentTrackActive is false, so the short circuit adds
				// play without touching audioService.
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}

			// Rewind appears only once the bar has moved past 0.
			if	(seekBar != null &&
				seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			// Delete is offered for any cached file, local branch included.
			if (audioCache.isCached(getCurrentFileUrl())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Adds nothing when an item with the id already exists, so each id appears once.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// 15 plays in the preferred mode and 14 forces streaming; both go through playTrack.
			case 15:
				playTrack(defaultPlayMode);
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13537");
				break;
			case 14:
				playTrack(PlayMode.STREAM);
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13537");
				break;
			// 11 downloads and plays: the fallback intent sets AUTOPLAY to true, which
			// AudioCacheServiceReceiver reads on DOWNLOADED or ALREADY_IN_CACHE to send PLAY.
			case 11:
				if (audioCache != null) {
					audioCache.download(getCurrentFileUrl(), false, true);
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
					startService(cacheIntent);
				}
				Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13537");
				break;
			case 12:
				if (audioCache != null) {
					audioCache.download(getCurrentFileUrl(), false, false);
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
					startService(cacheIntent);
				}
				break;
			case 16:
				// pausePlayback repeats this check internally before pausing.
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case 13:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFileUrl());
				}
				break;
			case 17:
				if (isPlaylistPlaying()) {
					startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
			case 18:
				// Same steps as the options-menu rewind.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);

					if (audioCache != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCache.setProgress(track.getUri(), 0);
						}
					}

					if	(getSeekBar() != null &&
						isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case 19:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentFileUrl());
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentFileUrl());
					startService(cacheIntent);
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		// finish() is called directly instead of the base back handling.
		finish();
	}	

	// Entry points for the broadcast receivers, which cannot reach the private members.

	static void showTrack(Podcast13537_Episode episode, int trackIndex) {
		episode.loadTrack(trackIndex);
	}

	/**
	 * The bar is looked up lazily. It stays visible while progress is below max and hides at
	 * completion; for example, 50 of 100 shows it and 100 of 100 hides it.
	 */
	static void showDownloadProgress(Podcast13537_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility((progress < max ? View.VISIBLE : View.GONE));
		}
	}

	static void sendToAudioService(Podcast13537_Episode episode, Intent intent) {
		episode.startAudioService(intent);
	}

	static void applyPlaybackState(Podcast13537_Episode episode, PlaybackState state) {
		// The buttons follow Playing, then each state sets the timer and status the same way
		// loadTrack does for the service's current state.
		episode.updatePlayButtons(state == PlaybackState.Playing);

		if (state == PlaybackState.Playing) {
			episode.updateSeekBar();
			episode.stopTimer();
			// While playing, a status recorded in the cache, such as STREAMING, takes priority
			// over the generic PLAYING.
			episode.showStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			// Paused starts the ticker, which calls back through TimerTick.
			episode.startTimer();
			episode.showStatus(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			// A stopped player resets the position to 0:00.
			episode.resetSeekBar();
			// Stopped clears the position and falls back to STOPPED, which showStatus shows as an
			// empty line.
			episode.stopTimer();
			episode.showStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			episode.stopTimer();
			if (episode.playlist != null) {
				AudioItem track = episode.playlist.getItem(episode.currentTrackIndex);
				if (track != null) {
					// Buffering is shown only for a remote track with no cached copy or no bound
					// cache.
					if (track.isRemote()) {
						if (episode.audioCache == null || !episode.audioCache.isCached(track.getUri())) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	static void displayStatus(Podcast13537_Episode episode, CacheStatus status) {
		episode.showStatus(status);
	}

	static void play(Podcast13537_Episode episode, PlayMode playMode) {
		episode.playTrack(playMode);
	}

	static void storeCacheStatus(Podcast13537_Episode episode, String fileUrl, CacheStatus status) {
		// Needs a URL, the cache service and a playlist, or it does nothing. A bound service's
		// position is stored together with the status; -1 means no position, and then only the
		// status is saved.
		if (fileUrl != null &&
			episode.audioCache != null &&
			episode.playlist != null) {
			int progress = -1;
			if (episode.audioService != null) {
				progress = episode.audioService.getPosition();
			}
			if (progress != -1) {
				episode.audioCache.setStatusAt(fileUrl, progress, status);
			} else {
				episode.audioCache.setStatus(fileUrl, status);
			}
		}
	}

	static void hideDownloadProgress(Podcast13537_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	static void showPlayButton(Podcast13537_Episode episode) {
		episode.updatePlayButtons(false);
	}

	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	// Status stored in the cache, or the given fallback when the cache has none.
	final CacheStatus resolveStatus(String fileUrl, CacheStatus fallback) {
		CacheStatus status;
		if (audioCache != null) {
			status = audioCache.getStatus(fileUrl);
		} else {
			status = CacheStatus.NONE;
		}
		// For example, an unbound cache gives NONE and therefore returns the fallback, such as
		// PLAYING.
		return status == CacheStatus.NONE ? fallback : status;
	}

	private void startAudioService(Intent intent) {
		// Starting the service, not only binding it, keeps it running after onStop unbinds. When
		// already bound, the seek bar is resynced at once.
		startService(intent);

		if (audioServiceBound == false) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	private void playTrack(PlayMode playMode) {
		if (playlist != null &&
			playlist.isValidIndex(currentTrackIndex)) {
			// A bound service is given this playlist and made active before the PLAY intent below
			// names a track index in it.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			AudioItem track = playlist.getItem(currentTrackIndex);
			if (track != null) {
				// Local and asset tracks play directly from the seek bar's position, which is also
				// saved as the cached progress.
				if (track.isLocalFile() ||
					track.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					int progress = getSeekProgress();
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
					if (audioCache != null) {
						audioCache.setProgress(track.getUri(), progress);
					}
					showStatus(CacheStatus.PLAYING);
					startAudioService(intent);
				} else if (!track.isLiveStream() &&
					track.isRemote()) {
					if (audioCache != null) {
						if (audioCache.isCached(track.getUri())) {
							Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
							playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							int progress = getSeekProgress();
							playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
							audioCache.setProgress(track.getUri(), progress);
							// STREAMING is shown if the service is already streaming this very
							// file, else PLAYING. getCurrentItem() must be non-null when a service
							// is bound.
							if (audioService != null &&
								isCurrentFile(audioService.getCurrentItem().getUri()) &&
								audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							} else {
								showStatus(CacheStatus.PLAYING);
							}
							startAudioService(playIntent);
						} else if (playMode == PlayMode.STREAM) {
							Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrackIndex);
							playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							int progress = getSeekProgress();
							playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", progress);
							audioCache.setProgress(track.getUri(), progress);
							// The reverse of the cached case: PLAYING only if the service is
							// already playing this file locally.
							if (audioService != null &&
								isCurrentFile(audioService.getCurrentItem().getUri()) &&
								audioService.isPlayingLocalFile()) {
								showStatus(CacheStatus.PLAYING);
							} else {
								showStatus(CacheStatus.STREAMING);
							}
							startAudioService(playIntent);
						} else if (canDownload(track.getUri())) {
							String filename = track.getUri();
							if (filename != null &&
								filename.length() > 0) {
								// A download needs external storage. The seek position is saved
								// before the request is made.
								if (StorageUtils.isExternalStorageAvailable()) {
									audioCache.setProgress(track.getUri(), getSeekProgress());
									// A false return from download is reported with a toast.
									if (!audioCache.download(filename, false, true)) {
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
	 * Returns "" when there is no playlist or no item at currentTrackIndex.
	 */
	final String getCurrentFileUrl() {
		String filename = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				filename = item.getUri();
			}
		}
		return filename;
	}

	private int getSeekProgress() {
		// Returns 0 when the layout has no seek bar; otherwise the bar's position in milliseconds.
		int progress = 0;
		if (getSeekBar() != null) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	final void pausePlayback() {
		if (audioService != null &&
			playlist != null) {
			// The same test as isCurrentTrackActive. PAUSED is stored before the PAUSE intent is
			// sent.
			boolean currentTrackActive = (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
			if (currentTrackActive) {
				if (audioCache != null) {
					audioCache.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}

	private void loadTrack(int trackIndex) {
		// A null playlist or missing item leaves everything unchanged, currentTrackIndex included.
		if (playlist == null) {
			return;
		}

		AudioItem track = playlist.getItem(trackIndex);
		if (track == null) {
			return;
		}

		currentTrackIndex = trackIndex;

		String title = track.getTitle();
		String description = track.getDescription();
		String pubDate = "";
		if (track.getDate() != null &&
			track.getDate().length() > 0) {
			Date d = DateParser.parse(track.getDate());
			Date now = new Date();
			if (d != null) {
				// A parsed date is shown as a span relative to now at minute resolution. An
				// unparseable one is shown as stored.
				pubDate = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE|DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				pubDate = track.getDate();
			}
		}

		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}

		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (currentTrackIndex != -1 &&
			playlist != null) {
			// Shown 1-based: index 0 in a playlist of 12 gives x_of_y with 1 and 12.
			String trackNumber = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackNumber);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}

		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (pubDate != null &&
			pubDate.length() > 0) {
			if (dateText != null) {
				dateText.setText(pubDate);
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

		String author = "";
		TextView authorHeading = (TextView)findViewById(R.id.artist_heading);
		View authorLine = (View)findViewById(R.id.artist_line);
		TextView authorText = (TextView)findViewById(R.id.artist_text);
		if (author.length() > 0) {
			if (authorHeading != null) {
				authorHeading.setVisibility(View.VISIBLE);
			}
			if (authorLine != null) {
				authorLine.setVisibility(View.VISIBLE);
			}
			if (authorText != null) {
				authorText.setText(author);
				authorText.setVisibility(View.VISIBLE);
			}
		} else {
			if (authorHeading != null) {
				authorHeading.setVisibility(View.GONE);
			}
			if (authorLine != null) {
				authorLine.setVisibility(View.GONE);
			}
			if (authorText != null) {
				authorText.setVisibility(View.GONE);
			}
		}

		updateStatus(track.getUri());

		// The duration is in seconds, so the bar max is scaled to milliseconds: 90 s gives 90000.
		// A zero duration keeps the previous max. The saved position is applied afterwards.
		if (track.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(track.getDuration() * 1000);
			}
		}
		updateProgressFromCache(track.getUri());

		updateGotoItem();
		updateMenuItems();

		// With the service bound, the buttons and status follow its current state as in
		// applyPlaybackState, but here isPlaying drives the buttons.
		if (audioService != null) {
			boolean isPlaying = audioService.isPlaying();
			updatePlayButtons(isPlaying);

			PlaybackState playbackState = audioService.getState();
			if (playbackState == PlaybackState.Playing) {
				updateSeekBar();
				stopTimer();
				showStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
			} else if (playbackState == PlaybackState.Paused) {
				startTimer();
				showStatus(CacheStatus.PAUSED);
			} else if (playbackState == PlaybackState.Stopped) {
				resetSeekBar();
				stopTimer();
				showStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
			} else if (playbackState == PlaybackState.Preparing) {
				stopTimer();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrackIndex);
					if (currentItem != null) {
						if (currentItem.isRemote()) {
							if (audioCache == null || !audioCache.isCached(currentItem.getUri())) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}

		Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, titleResId) + ")", "Show Track", title);
	}

	final void setStatusText(String statusHtml) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusHtml);
		}
	}

	private void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the line instead of showing a label.
			if (status == CacheStatus.STOPPED ||
				status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	final void updateStatus(String fileName) {
		if (audioCache != null) {
			showStatus(audioCache.getStatus(fileName));
		}
	}

	private void updatePlayButtons(boolean isPlaying) {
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
			// The container's click pauses while playing and plays otherwise, and exactly one of
			// the two buttons is visible.
			buttonsView.setOnClickListener((isPlaying ? pauseClickListener : playClickListener));
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private boolean canDownload(String fileName) {
		boolean canDownload = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(fileName);
			// Returns false without a cache service. A null status counts as downloadable.
			canDownload =
					(status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING);
		}
		return canDownload;
	}
	
	final boolean isCurrentFile(String filename) {
		// Empty never matches, so no broadcast URL can equal the "" returned when no track is
		// loaded.
		return	(filename != null && filename.length() > 0 && filename.equals(getCurrentFileUrl()));
	}

	private boolean isCurrentTrackActive() {
		// Needs the service on this playlist and on this index. isPlaylistPlaying below skips the
		// index test, so stop and rewind act on any track of this playlist.
		return	(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
	}
	
	private boolean isPlaylistPlaying() {
		return	(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isQueuedOrDownloading(String fileName) {
		boolean isQueued = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(fileName);
			isQueued = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		return isQueued;
	}

	final void updateProgressFromCache(String fileName) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(fileName);
			// A stored position of 0 or less leaves the bar as it is.
			if (progress > 0 &&
				getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}

	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean isVisible = gotoTrackItem.isVisible();
			boolean isEnabled = (audioService != null &&
				currentTrackIndex != -1 &&
				isPlaylistPlaying() &&
				(playlist != null && playlist.getCurrentIndex() != currentTrackIndex));
			// invalidateOptionsMenu runs only on a change, so repeated calls from Playing
			// broadcasts do not rebuild the menu each time.
			if (isVisible != isEnabled) {
				gotoTrackItem.setVisible(isEnabled);
				invalidateOptionsMenu();
			}
		}
	}

	final void updateMenuItems() {
		boolean updateOptionsMenu = false;

		if (audioCache != null &&
			playlist != null) {
			String fileUrl = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean canDownload = (item != null &&
					item.isRemote() &&
					!audioCache.isCached(fileUrl));
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean downloadVisible = (canDownload && canDownload(fileUrl));
				if (isVisible != downloadVisible) {
					downloadItem.setVisible(downloadVisible);
					updateOptionsMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, cancel shows here only for DOWNLOADING, not QUEUED.
				boolean isDownloading = (audioCache != null &&
						audioCache.getStatus(fileUrl) == CacheStatus.DOWNLOADING);
				boolean isVisibleNow = (canDownload && isDownloading);
				if (isVisible != isVisibleNow) {
					cancelDownloadItem.setVisible(isVisibleNow);
					updateOptionsMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean isVisibleNow = (item != null && item.isRemote() && audioCache.isCached(getCurrentFileUrl()));
				if (isVisible != isVisibleNow) {
					deleteItem.setVisible(isVisibleNow);
					updateOptionsMenu = true;
				}
			}
		} else {
			if (downloadItem != null &&
				downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				updateOptionsMenu = true;
			}
			if (cancelDownloadItem != null &&
				cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				updateOptionsMenu = true;
			}
			if (deleteItem != null &&
				deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				updateOptionsMenu = true;
			}
		}
		// At most one invalidation per call, and only when some item changed visibility.
		if (updateOptionsMenu) {
			invalidateOptionsMenu();
		}
	}

	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text is reset even when the layout has no seek bar.
		setCurrentTime("0:00");
	}

	final void updateSeekBar() {
		// Looks the view up on every call instead of reusing the field as getSeekBar does.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null &&
			audioService != null) {
			boolean currentTrackActive = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
					audioService.getTrackIndex() == currentTrackIndex);
			// With the service prepared on this track, the bar mirrors its duration and position
			// in milliseconds. Otherwise it shows the position saved in the cache, or 0.
			if (audioService.isPrepared() && currentTrackActive == true) {
				int duration = audioService.getDuration();
				seekBar.setMax(duration);
				int seekPosition = audioService.getPosition();
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// While playing, positionUpdater is posted to run 1000 ms later on the bar's
					// queue.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(currentTrackIndex);
				}
				if (audioCache != null && currentItem != null) { 
					int progress = audioCache.getProgress(currentItem.getUri());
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
			// A new listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new SeekChangeListener2(this));

			// The pause button shows only when the service is playing this very track.
			updatePlayButtons(audioService.isPlaying() && currentTrackActive);
		}
	}

	Runnable positionUpdater = new PositionUpdater7(this);

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	final void startTimer() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	final void stopTimer() {
		if (timeBlinker != null &&
			currentTimeText != null) {
			timeBlinker.stop();
			// The time text is made visible again after stopping, whatever state the ticker left
			// it in.
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Null while unregistered. onStart's null checks rely on onStop clearing these fields.
	 */
	private Podcast13537_Episode$AudioServiceReceiver audioReceiver;
	private Podcast13537_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast13537_Episode$AudioCacheServiceReceiver cacheReceiver;
	
}
