/*
 * Shows one episode from the current playlist with its texts, date, seek bar, status line and play
 * controls. From here the user can play, stream, download, cancel, rewind or delete the episode.
 * onStart obtains the playlist, loads the track, binds the audio and audio-cache services and
 * registers three broadcast receivers. onStop saves the cache, unbinds the services and
 * unregisters the receivers, so services and receivers are used only between these two calls. The
 * receivers call back into the package-private members here. loadTrack, updateProgress and
 * updateMenuItems rebuild the screen from playlist, currentTrack and the two services whenever
 * state changes.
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

public class Podcast13525_Episode extends SherlockActivity {
	/**
	 * Playlist shown on this screen. It is fetched from Podcast13525_PlaylistManager in onStart
	 * and onNewIntent and is null until then.
	 */
	Playlist playlist;
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private TextView statusText;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ImageView backgroundImage;
	/**
	 * Static, so the setting applies to every instance. When false, the options-menu download,
	 * cancel and delete items and the context-menu download entries stay hidden.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * When false, the share item is removed from the options menu.
	 */
	private boolean shareEnabled = false;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the title index has not been looked up yet; onCreate fills it in once.
	 */
	int themeId = -1;

	/**
	 * Index of the displayed track in playlist, or -1 before any track is loaded; it is saved and
	 * restored under the key Track.
	 */
	int currentTrack = -1;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * The bound flags mean a connection is in use. The binding flags are set before bindService,
	 * so onStart does not bind a second time while a bind is pending. onStop clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	boolean autoplayPending;
	/**
	 * Default play mode until onStart reads the user's preference.
	 */
	PlayMode playMode = PlayMode.STREAM;

	private Podcast13525_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast13525_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast13525_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * Created with the activity on its thread; the cache receiver posts a delayed runnable to it.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.podcast_episode_podcast13525);

    	Analytics.init(this);
    	
		TextView textView = (TextView)findViewById(R.id.status_text);
		if(textView != null) {
			try {
				// A color string that cannot be parsed leaves the view's default color in place.
				textView.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch(IllegalArgumentException iae) {
			}
		}
		
		// Both buttons and the buttons area are registered for the context menu, so a long press
		// opens the menu built in onCreateContextMenu.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// The index decides the action bar title: a non-negative index uses the helper's title,
		// and otherwise the app name is used.
		if(themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13525");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));			
			if(themeId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeId));
			}
			else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13525_background_image);
		}
		
		// currentTrack saved by onSaveInstanceState survives recreation and is loaded again in
		// onStart.
		if(savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if(playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}
		
		if(playlist != null && currentTrack == -1) {
			Intent startIntent = getIntent();
			if(startIntent != null) {
				int index = startIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast13525_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		LifecycleTracker.onCreate(this);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);


		// The playlist is fetched only while null, so one set by onNewIntent is kept.
		if(playlist == null) {
			playlist = Podcast13525_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast13525_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null) {
			// A restored or previously shown track wins over the intent's TRACK_INDEX; -1 in the
			// intent means no track was requested.
			if(currentTrack != -1) {
				loadTrack(currentTrack);
			}
			else {
				Intent startIntent = getIntent();
				if(startIntent != null) {
					int index = startIntent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1) {
						loadTrack(index);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getPlayMode(this);
		
		// BIND_AUTO_CREATE creates the service if needed; PLAYER_TYPE 2 matches the type the audio
		// receiver checks.
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);		
		}

		if(!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);		

		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and sets the field back to null, so every registration has a matching unregistration.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast13525_Episode$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast13525_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
			}
		}

		if(audioCacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new Podcast13525_Episode$AudioCacheServiceReceiver(this);
			if(audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, cacheFilter);
			}
		}

		// Before the audio service connects, this call only looks up the seek bar.
		updateProgress();

		Analytics.onScreenView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The cache is saved under the same file name the cache receiver's LOADED branch matches.
		// Without a bound service, the save is requested through a SAVE_CACHE intent instead.
		if(audioCacheService != null) {
			audioCacheService.saveCache("Podcast13525_cache.dat");
		}
		else {
			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13525_cache.dat");
			startService(intent);			
		}
		
		// Unbinding here means the service references are null whenever the activity is stopped,
		// so every caller must check them.
		if(serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;			
			audioService = null;
		}

		if(cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;			
			audioCacheService = null;
		}

		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if(audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Dropping the cached views makes getSeekBar, updateProgress and setStatusText look them
		// up again after a restart.
		seekBar = null;
		statusText = null;

		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		// The tracker is told before the superclass pause runs.
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		removeImages();
	}

	/**
	 * Clears both drawables and then drops the reference, so the view no longer holds the
	 * background image.
	 */
	private void removeImages() {
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			// setIntent makes later getIntent calls, as in onStart, see this intent's TRACK_INDEX.
			setIntent(intent);
			
			Playlist currentPlaylist = Podcast13525_PlaylistManager.getCurrentPlaylist();
			// If the manager returns null, the current playlist is kept.
			if(currentPlaylist != null) {
				playlist = currentPlaylist;
			}
	
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if(trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	/**
	 * Finds the seek bar on first use and caches it. After a non-null result, callers use the
	 * seekBar field directly.
	 */
	final SeekBar getSeekBar() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        return seekBar;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// The items are kept so that updateMenuItems and updateGotoMenuItem can toggle them
		// without rebuilding the menu.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if(shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if(shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");

					// Share text example: title Ep, artist A, album S and a parseable date give Ep
					// (A, S, date), then a space and the item URI. With no artist, album or date
					// the text is Ep followed by the URI.
					String title = "";
					String activityTitle = getTitle().toString();
					if(playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if(item != null) {
							title = item.getTitle();
							String author = item.getArtist();
							boolean hasAuthor = (author != null && author.length() > 0);
							String source = item.getAlbum();
							boolean hasSource = (source != null && source.length() > 0);
							String date = item.getDate();
							boolean hasDate = (date != null && date.length() > 0);
							if(hasAuthor || hasSource || hasDate) {
								title = title + " (";								
								if(hasAuthor) {
									title = title + author;
									if(hasSource) {
										title = title + ", " + source;
									}
									if(hasDate) {
										Date d = DateParser.parse(date);
										if(d != null) {
											title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);												
										}																	
									}
								}
								else if(hasSource) {
									title = title + source;
									if(hasDate) {
										Date d = DateParser.parse(date);
										if(d != null) {
											title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);												
										}																	
									}
								}
								else if(hasDate) {
									Date d = DateParser.parse(date);
									if(d != null) {
										title = title + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title = title + ")";
							}									
							title = title + " ";
							title = title + item.getUri();
						}
					}
					else {
						// Without a playlist, the activity title is shared instead.
						title = activityTitle;
					}
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
	                shareIntent.setType("text/plain");
		            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
		            shareActionProvider.a(shareIntent);
				}			
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.stop:
			// Stop applies only while the audio service is playing from this playlist.
			if(isPlayingFromPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		case R.id.download:
			// With the cache service bound, download is called directly. Otherwise the same
			// request goes to the service as a DOWNLOAD intent carrying the URI and AUTOPLAY
			// false.
			if(audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;

		case R.id.cancel_download:
			if(audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
			
		case R.id.goto_current_track:
			if(playlist != null) {
				int index = playlist.getCurrentIndex();
				if(index != -1) {
					loadTrack(index);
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
			if(isPlayingFromPlaylist()) {
				// Rewind sets the playing track to 0 and resets its stored cache progress. That
				// track is the playlist's current item, which may differ from the displayed one.
				// The seek bar is reset only when the displayed track is the one playing.
				audioService.seekTo(0);

				if(audioCacheService != null && playlist != null) {
					AudioItem playingItem = playlist.getCurrentItem();
					if(playingItem != null) {
						audioCacheService.setProgress(playingItem.getUri(), 0);
					}
				}

				if(getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;

		case R.id.delete:
			if(audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			}			
			else {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
			
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		default:
			// Returns false only when neither the action bar helper nor the superclass handles the
			// item.
			if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
				return false;
			}
			break;
		}
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(gotoCurrentTrackItem != null) {
			// Go-to-current is offered when the service plays from this playlist and its current
			// index is a real track other than the one shown, for example playing index 3 while
			// showing index 1.
			if(playlist != null && audioService != null) {
				boolean isPlayingFromPlaylist = playlist.hasId(audioService.getPlaylistId());
				int playingIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isPlayingFromPlaylist && playingIndex != -1 && playingIndex != currentTrack);
			}	
			else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		if(downloadsEnabled && audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			// A download is possible only for a downloadable item that is not yet cached.
			// canDownload then excludes the queued, downloading, downloaded and playing statuses.
			boolean isDownloadable = (item != null && item.isDownloadable() && !audioCacheService.isCached(url));
			if(downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(url));
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(url));
			}
			if(deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
			}
		}
		else {
			if(downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if(deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Recomputes the go-to-current-track item and calls invalidateOptionsMenu only when its
	 * visibility changes, so frequent state broadcasts do not rebuild the menu.
	 */
	final void updateGotoMenuItem() {
		if(gotoCurrentTrackItem != null) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            boolean show = audioService != null && currentTrack != -1 && isPlayingFromPlaylist() && !(playlist != null && playlist.getCurrentIndex() == currentTrack);
			if(isVisible != show) {
                gotoCurrentTrackItem.setVisible(show);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Uses the same visibility rules as onPrepareOptionsMenu, with two differences:
	 * downloadsEnabled is not consulted, and cancel shows only for a DOWNLOADING status.
	 * Invalidation runs once at the end if any item changed.
	 */
	final void updateMenuItems() {
		boolean needInvalidate = false;
		if(audioCacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isDownloadable = (item != null && item.isDownloadable() && !audioCacheService.isCached(url));
			if(downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                boolean show = isDownloadable && canDownload(url);
				if(isVisible != show) {
					needInvalidate = true;
                    downloadItem.setVisible(show);
				}
			}
			
			if(cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                boolean show = isDownloadable && (audioCacheService != null && audioCacheService.getStatus(url) == CacheStatus.DOWNLOADING);
				if(isVisible != show) {
					needInvalidate = true;
                    cancelDownloadItem.setVisible(show);
				}
			}
					
			if(deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                boolean show = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
				if(isVisible != show) {
					needInvalidate = true;
                    deleteItem.setVisible(show);
				}
			}
		}
		else {
			if(downloadItem != null && downloadItem.isVisible()) {
				needInvalidate = true;
				downloadItem.setVisible(false);
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				needInvalidate = true;
				cancelDownloadItem.setVisible(false);
			}
			if(deleteItem != null && deleteItem.isVisible()) {
				needInvalidate = true;
				deleteItem.setVisible(false);
			}
		}
		
		if(needInvalidate) {
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		// Only dialog id 0 is built and prepared by DialogFactory; other ids go to the superclass.
		case 0:
       	    DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch(id) {
        case 0:
			dialog = DialogFactory.createDialog(this);
			break;
        default:
			dialog = super.onCreateDialog(id);
			break;
        }
		return dialog;
	}

	/**
	 * Builds the long-press menu from cache and playback state with ids 11 to 19, which
	 * onContextItemSelected dispatches on. Nothing beyond the header is added unless both the
	 * cache service and the playlist are present.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if(audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				// Downloadable items not yet cached offer download, cancel, stream, pause and stop
				// entries; the play entry is offered only in the other two branches.
				if(item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUrl())) {
					if(Podcast13525_Episode.downloadsEnabled && canDownload(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if(isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);							
					}
					
					String url = getCurrentUrl();
					boolean showStreamMenuItem = false;					
					if(audioCacheService != null) {
						CacheStatus cacheStatus = audioCacheService.getStatus(url);
						// Stream is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused.
						if(cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING && cacheStatus != CacheStatus.PAUSED) {
							showStreamMenuItem = true;
						}
					}
					if(showStreamMenuItem) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);															
					}

					if(isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);						
					}
					
					if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);						
					}
				}
				else if(audioService != null) {
					if(!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);						
					}
					
					if(isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);						
					}
					
					if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);						
					}
				}
				else {
					if(!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);						
					}
				}
							
				// Rewind depends on the seek bar's current progress, so it appears once the shown
				// position is past 0.
				if(seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);						
				}
				
				if(audioCacheService.isCached(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);						
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Id 15 plays with the preferred mode, 14 forces streaming, 11 downloads with autoplay and
		// 12 without. The boolean third argument to download matches the AUTOPLAY extra of the
		// fallback intent.
		switch(item.getItemId()) {
		case 15:
			playWithMode(playMode);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13525");
			break;
		case 11:
			if(audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, true);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13525");
			break;
		case 12:
			if(audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 14:
			playWithMode(PlayMode.STREAM);
			Analytics.trackEventWithLabel("Podcast Episode", "Play", "Podcast13525");
			break;
		case 13:
			if(audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 17:
			// Stop and rewind act only while the service plays from this playlist; pause acts only
			// while it plays the displayed track.
			if(isPlayingFromPlaylist()) {
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case 16:
			if(isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 18:
			if(isPlayingFromPlaylist()) {
				audioService.seekTo(0);

				if(audioCacheService != null && playlist != null) {
					AudioItem playingItem = playlist.getCurrentItem();
					if(playingItem != null) {
						audioCacheService.setProgress(playingItem.getUri(), 0);
					}
				}

				if(getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 19:
			if(audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			}			
			else {
				Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		Object nonConfigurationInstance = super.onRetainNonConfigurationInstance();
		
		return nonConfigurationInstance;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate to restore the displayed track.
		outState.putInt("Track", currentTrack);
	}

	/**
	 * startService runs first, so the service keeps running after this screen unbinds. Binding is
	 * requested only when not already bound; otherwise progress is refreshed at once.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if(!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateProgress();
		}
	}
	
	/**
	 * Displays the track at trackIndex and syncs the status, seek bar, menus and buttons with the
	 * services. An index with no item leaves currentTrack and the views unchanged.
	 */
	void loadTrack(int trackIndex) {
		if(playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {
				currentTrack = trackIndex;
				String title = item.getTitle();
				String description = item.getDescription();
				String trackDate;
				if(item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();
					if(d != null) {
						// The relative date has minute resolution (60000 ms) and abbreviated
						// units; a date that does not parse is shown as its raw string.
						trackDate = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						trackDate = item.getDate();
					}
				}
				else {
					trackDate = "";
				}
				
				TextView textView;

				textView = (TextView)findViewById(R.id.title_text);
				if(textView != null) {
					textView.setText(title);
				}

				textView = (TextView)findViewById(R.id.track_text);
				if(currentTrack != -1 && playlist != null) {
					// The position is shown one-based: index 0 in a 12-track playlist gives the
					// x_of_y text for 1 and 12.
					String trackString = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if(textView != null) {
						textView.setText(trackString);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				textView = (TextView)findViewById(R.id.date_text);
				if(trackDate != null && trackDate.length() > 0) {
					if(textView != null) {
						textView.setText(trackDate);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				                                                                                                  
				textView = (TextView)findViewById(R.id.description_text);
				if(textView != null) {
					if(description != null) {
						textView.setText(description);
					}
					else {
						textView.setText(getString(R.string.no_description));
					}										
				}
				
				TextView headingView = (TextView)findViewById(R.id.artist_heading);
				View lineView = (View)findViewById(R.id.artist_line);
				TextView artistView = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if(artist.length() > 0) {
					if(headingView != null) {
						headingView.setVisibility(View.VISIBLE);										
					}
					if(lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if(artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);										
					}
				}
				else {
					if(headingView != null) {
						headingView.setVisibility(View.GONE);										
					}
					if(lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if(artistView != null) {
						artistView.setVisibility(View.GONE);										
					}
				}
				                 
				// The status comes from the cache service; while it is unbound, the previous
				// status text stays.
				updateStatus(item.getUri());
				if(item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
					if(getSeekBar() != null) {
						// Duration is in seconds and the seek bar works in milliseconds, so 90 s
						// gives a max of 90000.
						seekBar.setMax(item.getDuration() * 1000);																		
					}
				}
				// A stored position is restored only when it is above 0.
				updateSavedProgress(item.getUri());
				
				updateGotoMenuItem();
				updateMenuItems();
				
				// Same state handling as the audio receiver's STATE_CHANGED branch, but taken from
				// the service's current state instead of a broadcast.
				if(audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getState();
					if(state == PlaybackState.Playing) {
						updateProgress();
						stopTicker();
						showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));											
					}
					else if(state == PlaybackState.Paused) {
						startTicker();
						showStatus(CacheStatus.PAUSED);						
					}
					else if(state == PlaybackState.Stopped) {
						resetProgress();
						stopTicker();
						showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));											
					}
					else if(state == PlaybackState.Preparing) {
						stopTicker();
						if(playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if(currentItem != null && currentItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(currentItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				Analytics.trackEventWithLabel("Podcast (" + ActionBarHelper.getTitle(this, themeId) + ")", "Show Track", title);
			}
		}		
	}
	
	/**
	 * A null or empty URL never matches, so the empty string returned when no track is loaded is
	 * not treated as current.
	 */
	final boolean isCurrentTrack(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}
	
	final void pausePlayback() {
		if(audioService != null && playlist != null) {
			// Pauses only when the service plays the displayed track of this playlist. The cache
			// status is set to PAUSED before the PAUSE intent is sent.
			boolean isPlayingCurrentTrack = playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
			if(isPlayingCurrentTrack) {
				if(audioCacheService != null) {
					audioCacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev520144.app490533.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));	
			}
		}
	}
	
	/**
	 * True only when the service plays this playlist and its track index equals the displayed one;
	 * isPlayingFromPlaylist drops the index check.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
	}
	
	private boolean isPlayingFromPlaylist() {
		return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());		
	}
	
	/**
	 * False without a cache service. Otherwise it is true for every status except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, so a cancelled or failed download is offered again.
	 */
	private boolean canDownload(String url) {
		boolean canDownload = false;
		if(audioCacheService != null) {
			CacheStatus cacheStatus = audioCacheService.getStatus(url);
			if(cacheStatus != CacheStatus.QUEUED && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING) {
				canDownload = true;
			}
		}
		return canDownload;
	}

	private boolean isQueuedOrDownloading(String url) {
		boolean isQueuedOrDownloading = false;
		if(audioCacheService != null) {
			CacheStatus cacheStatus = audioCacheService.getStatus(url);
			if(cacheStatus == CacheStatus.QUEUED || cacheStatus == CacheStatus.DOWNLOADING) {
				isQueuedOrDownloading = true;
			}
		}
		return isQueuedOrDownloading;
	}

	/**
	 * The shared buttons area also switches its click listener, so tapping it pauses while playing
	 * and plays otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);											
		}
		if(playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if(pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	final void updateStatus(String url) {
		if(audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(url);
			showStatus(status);
		}
	}

	/**
	 * Falls back to defaultStatus when the cache has nothing. With no service or a NONE status,
	 * resolveStatus(url, PLAYING) returns PLAYING, while a DOWNLOADED entry is returned unchanged.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus defaultStatus) {
		CacheStatus status;
		if(audioCacheService != null) {
			status = audioCacheService.getStatus(url);
		}
		else {
			status = CacheStatus.NONE;
		}
		if(status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}
	
	/**
	 * Returns an empty string, never null, when there is no playlist or no item at currentTrack.
	 */
	final String getCurrentUrl() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	final void updateSavedProgress(String url) {
		if(audioCacheService != null) {
			int progress = audioCacheService.getProgress(url);
			if(progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTimeText(TimeFormatter.formatMillis(progress));
			}
		}		
	}
	
	final void setStatusText(String text) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null) {
			statusText.setText(text);
		}
	}
	
	void showStatus(CacheStatus status) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null) {
			// STOPPED and READY clear the status line instead of showing a label.
			if(status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
		
	/**
	 * Seek bar progress in milliseconds, or 0 when the view is missing; it is used as the start
	 * position for play requests.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;
		if(getSeekBar() != null) {
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}
	
	/**
	 * Starts the displayed track. Local files and live streams play directly, and cached
	 * downloadable items play at once. Uncached ones stream in STREAM mode; in any other mode they
	 * are downloaded with autoplay requested. An invalid index does nothing.
	 */
	void playWithMode(PlayMode mode) {
		if(playlist != null && playlist.isValidIndex(currentTrack)) {
			if(audioService != null) {
				// The bound service receives this playlist and is refreshed and activated before
				// any play request is sent.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			if(item != null) {
				if(item.isLocalFile() || item.isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					// The seek position is passed as SEEK_TO and also stored as cache progress, so
					// the same start point is restored if the track is loaded again.
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
					if(audioCacheService != null) {
						audioCacheService.setProgress(item.getUri(), seekTo);
					}

					showStatus(CacheStatus.PLAYING);
					startAudioService(intent);
				}
				else if(!item.isLiveStream() && item.isDownloadable()) {
					if(audioCacheService != null) {
						if(audioCacheService.isCached(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
							audioCacheService.setProgress(item.getUri(), seekTo);

							// If the service is already streaming this same item, the label is
							// STREAMING even though a cached copy now exists.
							if(audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							}
							else {
								showStatus(CacheStatus.PLAYING);
							}

							startAudioService(intent);
						}
						else {
							if(mode == PlayMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", currentTrack);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
								audioCacheService.setProgress(item.getUri(), seekTo);
				
								// In streaming mode, the label is PLAYING only if the service is
								// already playing this item from a local file.
								if(audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
									showStatus(CacheStatus.PLAYING);
								}
								else {
									showStatus(CacheStatus.STREAMING);
								}

								startAudioService(intent);								
							}
							else if(canDownload(item.getUri())) {
								String url = item.getUri();
								if(url != null && url.length() > 0) {
									// A download needs external storage. The seek position is
									// saved first so updateSavedProgress restores it, and a false
									// return from download is reported with a toast.
									if(StorageUtils.isExternalStorageAvailable()) {
										audioCacheService.setProgress(item.getUri(), getSeekPosition());
										if(!audioCacheService.download(url, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();										
										}
									}
									else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();										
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
	
	final void resetProgress() {
		if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
            seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Always looks up the seek bar again. It shows the live position and duration when the service
	 * has prepared the displayed track, and otherwise the position stored in the cache. While
	 * playing, it schedules seekUpdater one second later; it then installs a new seek listener and
	 * sets the play/pause buttons.
	 */
	final void updateProgress() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null && audioService != null) {
			boolean isPlayingCurrentTrack = playlist != null && playlist.hasId(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
			if(audioService.isPrepared() && isPlayingCurrentTrack) {
				// Max comes from the service duration in milliseconds, matching the position
				// values set below.
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				if(pos > 0) {
                    seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.formatMillis(pos));
				}
				else {
                    seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}								
				int duration = audioService.getDuration();
				if(duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTimeText("0:00");
				}

				if(audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdater, 1000L);
				}
			}
			else {
				AudioItem currentItem = null;
				if(playlist != null) {
					currentItem = playlist.getItem(currentTrack);
				}
				if(audioCacheService != null && currentItem != null) {
					int progress = audioCacheService.getProgress(currentItem.getUri());
					if(progress > 0) {
                        seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.formatMillis(progress));
					}
					else {
                        seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else {
                    seekBar.setProgress(0);
				}
			}			
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

			updatePlayPauseButtons(audioService.isPlaying() && isPlayingCurrentTrack);
		}
	}
	
	/**
	 * Skips an id already in the menu, so the same entry is never added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
		if(menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
		}
	}
	
	private void setTotalTimeText(String text) {
		if(totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	final void setCurrentTimeText(String text) {
		if(currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	final void startTicker() {
		if(progressTicker != null) {
			progressTicker.start();
		}
	}
	
	final void stopTicker() {
		// Stopping requires the current time view to have been looked up already; afterwards that
		// view is made visible.
		if(progressTicker != null && currentTimeText != null) {
			progressTicker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Field initializers run when the activity object is created, before onCreate, so these
	 * connections, listeners and the ticker exist when onCreate and onStart use them.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection13(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection7(this);


	private EpisodePlayButtonListener playClickListener = new EpisodePlayButtonListener(this, (byte) 0);
	private EpisodePlayClickListener2 pauseClickListener = new EpisodePlayClickListener2(this, (byte) 0);

	private ProgressTicker progressTicker = new ProgressTicker(new CoverBlinkRunnable(this));
	Runnable seekUpdater = new EpisodeProgressUpdater3(this);

	

}
