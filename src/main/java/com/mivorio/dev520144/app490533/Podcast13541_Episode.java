/*
 * Shows one episode of the current playlist with its title, position, date, description, status
 * and seek bar, and lets the user play, pause, stop, rewind, stream, download or delete it.
 * onStart loads the playlist, binds AudioService and AudioCacheService, and registers three
 * broadcast receivers. onStop saves the cache file, unbinds both services and unregisters the
 * receivers. Those receivers, the service connections and the click listeners all work on the same
 * package-visible fields (trackIndex, playlist, audioService, audioCache and the cached views).
 * Playback requests go to AudioService as intents. Download and delete calls go to the bound cache
 * directly, or as start intents while it is unbound. Menu visibility is worked out again from the
 * cache status of getCurrentUri().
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

public class Podcast13541_Episode extends SherlockActivity
{
	// Menu options
	private static final int MENU_PLAY_AND_DOWNLOAD = 11;
	/**
	 * Context-menu item ids, handled in onContextItemSelected. addMenuItem adds each one only if
	 * the menu does not hold it yet.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
	
	/**
	 * -1 means the title index is not resolved yet. onCreate looks it up, and a negative result
	 * makes the action bar fall back to app_name.
	 */
	int titleResId = -1;
	/**
	 * Index of the shown track in playlist. It stays -1 until showTrack finds an item, is saved
	 * under "Track" in onSaveInstanceState, and is compared with the service's track index by the
	 * receivers.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;
	
	/**
	 * Static, so one flag serves every instance. While it is false the download entries stay out
	 * of both the context menu and the options menu.
	 */
	private static boolean menuEnabled = true;
	
	Playlist playlist;
	/**
	 * serviceBound is set once the service connection is up. serviceBinding marks a bind already
	 * requested, so onStart does not bind twice. onStop clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	AudioService audioService;
	/**
	 * Used for the plain Play context item; onStart replaces it with the mode saved in
	 * PodcastPreferences.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * Created with the activity, so tasks the cache receiver posts to it run on the activity's
	 * thread.
	 */
	final Handler handler = new Handler();
	
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCache;
	
	boolean seeking;
	
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;
	
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	
	SeekBar seekBar;
	/**
	 * Looked up lazily by the cache and downloader receivers and kept here once found.
	 */
	ProgressBar downloadProgress;
	
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private PlayClickListener5 playClickListener = new PlayClickListener5(this, (byte) 0);
	private PauseClickListener4 pauseClickListener = new PauseClickListener4(this, (byte) 0);
	

	private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection10(this);
	
	/**
	 * Makes the current-time text blink while paused: startBlink is called on Paused, and
	 * stopBlink on Playing, Stopped and Preparing.
	 */
	private ProgressTicker progressBlinker = new ProgressTicker(new BlinkRunnable2(this));
	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar finds the service playing the shown
	 * track.
	 */
	Runnable progressUpdater = new ProgressUpdater5(this);
	
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    
    private Podcast13541_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast13541_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast13541_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * The view is found once and kept. onStop sets seekBar to null, so the first call after a
	 * restart looks it up again.
	 */
	final SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	return seekBar;
    }
    
    /**
     * Determine the cache state of a URI and return either the cached state or the default. 
     * 
     * @param uri The URI to query.
     * @param defaultStatus The value returned if the URI is not in the cache.
     * @return The cache status of the URI or the provided default if the URI is not in the cache
     * or the cache service is not bound.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
    	// An unbound cache counts as NONE. For example, with no cache bound, resolveStatus(uri,
    	// PLAYING) returns PLAYING; if the cache reports DOWNLOADED, that is returned instead.
    	CacheStatus status = audioCache != null ? audioCache.getStatus(uri) : CacheStatus.NONE;
    	return status == CacheStatus.NONE ? defaultStatus : status;
    }
    
    /**
     * Does nothing when playlist is null or has no item at trackIndex, and trackIndex keeps its
     * old value. Otherwise it fills every view for that item and then lets the live service state
     * override the status.
     */
    void showTrack(int trackIndex) {
    	if (playlist != null) {
    		AudioItem track = playlist.getItem(trackIndex);
    		if (track != null) {
    			this.trackIndex = trackIndex;
    			
	    		String title = track.getTitle();
	    		String description = track.getDescription();
		    	String releaseDateString = "";
		    	if (track.getDate() != null && track.getDate().length() > 0) {
		    		// A parsed date becomes an abbreviated relative span at minute resolution. An
		    		// unparseable date string is shown as it is, and an empty one hides the date
		    		// view.
		    		Date releaseDate = DateParser.parse(track.getDate());
		    		Date now = new Date();
		    		if (releaseDate != null) {
		    			releaseDateString = DateUtils.getRelativeTimeSpanString(
		    					releaseDate.getTime(), 
		    					now.getTime(),
		    					DateUtils.MINUTE_IN_MILLIS,
		    					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
		    					.toString();
		    		}
		    		else {
		    			releaseDateString = track.getDate();
		    		}
		    	}
	
			    TextView titleText = (TextView)findViewById(R.id.title_text);
			    if (titleText != null) {
			    	titleText.setText(title);
			    }
			    
			    TextView innerTrackText = (TextView)findViewById(R.id.track_text);
			    if (this.trackIndex != -1 && playlist != null) {
			    	// The position is shown 1-based: index 0 in a 12-item playlist gives the
			    	// arguments 1 and 12.
			    	String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
			    	if (innerTrackText != null) {
			    		innerTrackText.setText(trackText);
			    		innerTrackText.setVisibility(TextView.VISIBLE);
			    	}
			    }
			    else if (innerTrackText != null) {
			    	innerTrackText.setVisibility(TextView.GONE);
			    }
			    
			    TextView dateText = (TextView)findViewById(R.id.date_text);
			    if (releaseDateString != null && releaseDateString.length() > 0) {
			    	if (dateText != null) {
			    		dateText.setText(releaseDateString);
			    		dateText.setVisibility(TextView.VISIBLE);
			    	}
			    }
			    else if (dateText != null) {
		    		dateText.setVisibility(TextView.GONE);
			    }
	    		TextView descriptionText = (TextView)findViewById(R.id.description_text);
			    if (descriptionText != null) {
				    if (description != null) {
				        descriptionText.setText(description);
				    }
				    else {
				    	descriptionText.setText(getString(R.string.no_description));
				    }
			    }
			    
			    TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
			    View artistLine = (View)findViewById(R.id.artist_line);
	    		TextView artistText = (TextView)findViewById(R.id.artist_text);
	    		String artistNames = "";
	    		if (artistNames.length() > 0) {
	    			if (artistHeading != null) {
	    				artistHeading.setVisibility(TextView.VISIBLE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
	    			}
			    	if (artistText != null) {
					    artistText.setText(artistNames);
			    		artistText.setVisibility(TextView.VISIBLE);
			    	}
	    		}
	    		else {
	    			if (artistHeading != null) {
	    				artistHeading.setVisibility(TextView.GONE);
	    			}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
	    			}
			    	if (artistText != null) {
			    		artistText.setVisibility(TextView.GONE);
			    	}
	    		}
			    
    			// Cached status and progress are applied first; the block on the service state
    			// below can then replace the status with the live one.
    			updateStatus(track.getUri());
		    	if (track.getDuration() > 0) {
		    		setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
		    		if (getSeekBar() != null) {
		    			// Track durations are in seconds and the seek bar works in milliseconds,
		    			// so a 90-second track gives a max of 90000.
		    			seekBar.setMax(track.getDuration() * 1000);
		    		}
		    	}
		    	updateProgress(track.getUri());
		    	updateGotoItem();
		    	updateMenuItems();
		    	
		    	// Same handling as STATE_CHANGED in the service receiver, so opening a track while
		    	// the service is running shows its current state straight away.
		    	if (audioService != null) {
		    		updatePlayPauseButtons(audioService.isPlaying());
		    		PlaybackState state = audioService.getState();
		    		if (state == PlaybackState.Playing) {
		    			updateSeekBar();
						stopBlink();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		    		}
		    		else if (state == PlaybackState.Paused) {
		    			startBlink();
		    			showStatus(CacheStatus.PAUSED);
		    		}
		    		else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopBlink();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		    		}
		    		else if (state == PlaybackState.Preparing) {
						stopBlink();
						if (playlist != null) {
							AudioItem item = playlist.getItem(this.trackIndex);
							if (item != null && 
									item.isRemote() &&
									(audioCache == null || !audioCache.isCached(item.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
		    		}
		    	}

		    	Analytics.trackEventWithLabel(
		    			"Podcast (" + ActionBarHelper.getTitle(this, this.titleResId) + ")",
		    			"Show Track",
		    			title);
	    	}
    	}
    }
    
    /**
     * startService keeps the service running apart from the binding. The bind is requested only
     * once; when the service is already bound, the seek bar is refreshed here instead.
     */
    void startAudioService(Intent intent) {
		startService(intent);

		// Bind to the audio service if it is not already bound
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
    }
    
    /**
     * Prevents duplicate entries with the same id in the context menu.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
    	if (menu.findItem(id) == null) {
        	menu.add(Menu.NONE, id, Menu.NONE, titleResId);
    	}
    }
    
    
    /**
     * STOPPED and READY clear the text, and every other status shows its label. The text view is
     * looked up lazily because onStop nulls it.
     */
    void showStatus(CacheStatus status) {
    	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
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
     * Does nothing without a playlist or a valid trackIndex. Local files and live streams are
     * played directly, and other non-remote items are skipped. A remote item is played from the
     * cache, streamed in STREAM mode, or otherwise downloaded if its status allows it. While the
     * cache is unbound a remote item only shows an error toast.
     */
    void playTrack(PlayMode mode) {
    	if (playlist != null && playlist.isValidIndex(trackIndex)) {
    		
    		// The service is given this playlist before the PLAY intent, so the TRACK_INDEX extra
    		// refers to this playlist.
    		if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.refresh();
        		audioService.setActive(true);
    		}
    		
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null) {
				if (currentItem.isLocalFile() || currentItem.isLiveStream()) {
	            		Intent intent = 
            			new Intent(
            					"com.mivorio.dev520144.app490533.audio.action.PLAY", 
                    			null, 
                    			getApplicationContext(), 
                    			AudioService.class);
		            	intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
		            	intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		        		// Playback resumes at the seek bar's position in milliseconds, 0 when
		        		// there is no bar, and the same position is stored in the cache.
		        		int seekPosition = getSeekProgress();
	            		intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
	            		
	            		// As in the remote branches, audioCache is checked for null first.
	            		if (audioCache != null) {
	            			audioCache.setProgress(currentItem.getUri(), seekPosition);
	            		}
	            		showStatus(CacheStatus.PLAYING);
		            	
		        		startAudioService(intent);
				}
				else if (currentItem.isLiveStream() || !currentItem.isRemote()) {
					// Nothing that can be played.
				}
				else if (audioCache != null) {
	            	if (audioCache.isCached(currentItem.getUri())) {
	            		Intent intent = 
	            			new Intent(
	            					"com.mivorio.dev520144.app490533.audio.action.PLAY", 
	                    			null, 
	                    			getApplicationContext(), 
	                    			AudioService.class);
			            	intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
			            	intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		        			int seekPosition = getSeekProgress();
		            		intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
		            		
		            		audioCache.setProgress(currentItem.getUri(), seekPosition);
	            			// The label depends on what the service is already doing with this
	            			// same file: STREAMING if it is streaming it, PLAYING otherwise.
	            			if (audioService != null && isPlayingFile(audioService.getCurrentItem().getUri()) &&
			            		audioService.isStreaming()) {
			            		showStatus(CacheStatus.STREAMING);
		            		}
		            		else {
			            		showStatus(CacheStatus.PLAYING);
		            		}
			            	
			        		startAudioService(intent);
	            	}
	            	else if (mode == PlayMode.STREAM) {
	            		Intent intent = 
	            			new Intent(
	            					"com.mivorio.dev520144.app490533.audio.action.PLAY", 
	                    			null, 
	                    			getApplicationContext(), 
	                    			AudioService.class);
			            	intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
			            	intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
		        			int seekPosition = getSeekProgress();
		            		intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
		            		
		            		audioCache.setProgress(currentItem.getUri(), seekPosition);
	            			if (audioService != null && isPlayingFile(audioService.getCurrentItem().getUri()) &&
	            					audioService.isPlayingLocalFile()) {
		            			showStatus(CacheStatus.PLAYING);
	            			}
	            			else {
		            			showStatus(CacheStatus.STREAMING);
	            			}

	            			startAudioService(intent);
	            	}
	            	else if (isDownloadable(currentItem.getUri())) {
	            		String uri = currentItem.getUri();
	            		if (uri != null && uri.length() > 0) {
		    	       		// A download needs external storage, and the current seek position is
		    	       		// stored first so playback can later start from it.
		    	       		if (StorageUtils.isExternalStorageAvailable()) {
		            			audioCache.setProgress(
		            					currentItem.getUri(), 
		            					getSeekProgress());
		    	            	// Uses the same flags as the play-and-download context item. A
		    	            	// false return means the download could not be started, and a
		    	            	// toast reports it.
		    	            	if (!audioCache.download(
		    	            			uri, 
		    	            			false,
		    	            			true)) {
		    	            		Toast.makeText(
		    	            				Podcast13541_Episode.this, 
		    	            				R.string.error_unable_to_start_download, 
		    	            				Toast.LENGTH_LONG)
		    	            		.show();
		    	            	}
		    	       		}
		    	       		else {
		            			Toast.makeText(
		            					Podcast13541_Episode.this, 
		            					R.string.error_external_storage_not_available, 
		            					Toast.LENGTH_LONG)
		            			.show();
		    	       		}
	            		}
	            	}
		    	}
		    	else {
		    		Toast.makeText(
		    				this, 
		    				R.string.error_unable_to_access_cache, 
		    				Toast.LENGTH_LONG).show();
		    	}
			}
    	}
    }
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast13541);
		Analytics.init(this);

    	
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
        	try {
        		statusText.setTextColor(ColorParser.parseColor("#bebebe"));
        	}
        	catch (IllegalArgumentException e) {
        		// Do nothing.
        	}
        }
        
        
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
        	buttonsView = (View)findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        
        
        // Set the title line to match the title of the playlist.
        if (titleResId == -1) {
        	titleResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev520144.app490533.Podcast13541");
	    }
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.resolve(this, "classic"));
			if (titleResId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
			}
			else {
				ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			}
		}
    	

	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.podcast13541_background_image);
	    }
	    
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
    
			if (playlist != null && trackIndex != -1) {
	    		showTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
	    	Intent intent = getIntent();
	        if (intent != null) {
	        	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        	playlist = Podcast13541_PlaylistManager.getCurrentPlaylist();
	    		showTrack(trackIndex);
	        }
		}
        
        LifecycleTracker.onCreate(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (menu != null) {
    		menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null && playlist != null) {
            	AudioItem currentItem = playlist.getItem(trackIndex);
            	// Download, stream and pause/stop entries apply only to a remote item that is not
            	// cached yet.
            	if (currentItem != null && currentItem.isRemote() && !audioCache.isCached(getCurrentUri())) {
        	    	if (menuEnabled && isDownloadable(getCurrentUri())) {
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_PLAY_AND_DOWNLOAD, 
    		            		R.string.audio_context_menu_download_and_play);
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_DOWNLOAD, 
    		            		R.string.audio_context_menu_download);
        	    	}
        	    	
    	            if (isQueuedOrDownloading(getCurrentUri())) {
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_CANCEL_DOWNLOAD, 
    		            		R.string.audio_context_menu_cancel_download);
    	            }
    	            
    	            String uri = getCurrentUri();
    	            CacheStatus status;
    	            // Streaming is offered only when the URI is not already streaming,
    	            // downloading, downloaded, playing or paused. For example, NONE offers Stream
    	            // and DOWNLOADING does not.
    	            boolean canStream = audioCache != null &&
    	            		(status = audioCache.getStatus(uri)) != CacheStatus.STREAMING &&
    	            		status != CacheStatus.DOWNLOADING &&
    	            		status != CacheStatus.DOWNLOADED &&
    	            		status != CacheStatus.PLAYING &&
    	            		status != CacheStatus.PAUSED;
        	        if (canStream) {
		            addMenuItem(
		            		menu, 
		            		Podcast13541_Episode.MENU_STREAM,
		            		R.string.audio_context_menu_stream);
        	        }
        	        
        	        if (isServicePlayingTrack() && audioService.isPlaying()) {
		            addMenuItem(
		            		menu, 
		            		Podcast13541_Episode.MENU_PAUSE, 
		            		R.string.audio_context_menu_pause);
        	        }
        	        
        	        if (isServicePlayingTrack() && 
        	        		(audioService.isPlaying() || audioService.isPaused())) {
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_STOP, 
    		            		R.string.audio_context_menu_stop);
        	        }
            	}
    	    	else if (audioService != null) {
    	    	    if (!isServicePlayingTrack() || !audioService.isPlaying()) {
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_PLAY, 
    		            		R.string.audio_context_menu_play);
    	    	    }

    	    	    if (isServicePlayingTrack() && audioService.isPlaying()) {
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_PAUSE, 
    		            		R.string.audio_context_menu_pause);
    	    	    }
            	
    	    	    if (isServicePlayingTrack() && 
    	    	    		(audioService.isPlaying() || audioService.isPaused())) {
    		            addMenuItem(
    		            		menu, 
    		            		Podcast13541_Episode.MENU_STOP, 
    		            		R.string.audio_context_menu_stop);
    	    	    }
    	    	}
    	    	else if (!isServicePlayingTrack() || !audioService.isPlaying()) {
		            addMenuItem(
		            		menu, 
		            		Podcast13541_Episode.MENU_PLAY, 
		            		R.string.audio_context_menu_play);
    	    	}
        
	            // Rewind is offered only once the seek bar has moved past 0. The seekBar field is
	            // read directly here, without the lazy lookup.
	            if (seekBar != null && seekBar.getProgress() > 0) {
		            addMenuItem(
		            		menu, 
		            		Podcast13541_Episode.MENU_REWIND, 
		            		R.string.audio_context_menu_rewind);
	            }
    	    	
            	// Delete appears only for an item whose URI is in the cache.
            	if (currentItem != null && audioCache.isCached(getCurrentUri())) {
    	            addMenuItem(
    	            		menu, 
    	            		Podcast13541_Episode.MENU_DELETE, 
    	            		R.string.audio_context_menu_delete);
            	}
        	}
		}
    }
    

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Every handled id returns true. Play uses the preferred mode, and Stream forces streaming
        // whatever the preference is.
        switch (item.getItemId()) {
        	case MENU_PLAY:
            	playTrack(this.playbackMode);
				Analytics.trackEventWithLabel(
						"Podcast Episode",
						"Play",
						"Podcast13541");
            	return true;
            	
        	case MENU_STREAM:
        		playTrack(PlayMode.STREAM);
				Analytics.trackEventWithLabel(
						"Podcast Episode",
						"Play",
						"Podcast13541");
            	return true;
            	
        	case MENU_PLAY_AND_DOWNLOAD:
        		// With the cache bound it downloads directly; otherwise a DOWNLOAD start intent
        		// with AUTOPLAY true starts the cache service, whose receiver then begins
        		// playback.
        		if (audioCache != null) {
                	audioCache.download(
                			getCurrentUri(), 
                			false,
                			true);
        		}
        		else {
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
                			null, 
                			getApplicationContext(), 
                			AudioCacheService.class);
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                			getCurrentUri());
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
            		
            		startService(intent);
        		}
				Analytics.trackEventWithLabel(
						"Podcast Episode",
						"Play",
						"Podcast13541");
            	return true;
            	
    		case MENU_DOWNLOAD:
        		if (audioCache != null) {
                	audioCache.download(
                			getCurrentUri(), 
                			false,
                			false);
        		}
        		else {
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
                			null, 
                			getApplicationContext(), 
                			AudioCacheService.class);
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                			getCurrentUri());
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
            		
            		startService(intent);
        		}
                return true;
                
    		case MENU_CANCEL_DOWNLOAD:
            	if (audioCache != null) {
                	audioCache.cancelDownload(getCurrentUri());
            	}
                return true;
                
        	case MENU_DELETE:
        		if (audioCache != null) {
            		audioCache.deleteItem(getCurrentUri());
        		}
        		else {
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", 
                			null, 
                			getApplicationContext(), 
                			AudioCacheService.class);
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                			getCurrentUri());
            		
            		startService(intent);
        		}
            	return true;

            	
        	// Works only when the service's playlist is this one. The cache progress is reset for
        	// the playlist's current item, which can differ from the shown trackIndex. The seek
        	// bar is reset only when the service is playing the shown track.
        	case MENU_REWIND:
        		// Only when the service's track belongs to this playlist
            	if (isServiceTrackInPlaylist()) {
            		// Update the player record
            		audioService.seekTo(0);
            		
            		// Also reset the progress stored in the cache.
            		if (audioCache != null && playlist != null) {
            			AudioItem currentItem = playlist.getCurrentItem();
            			if (currentItem != null) {
                			audioCache.setProgress(currentItem.getUri(), 0);
            			}
            		}

            		// Also update the seek bar and time if they exist and the current track is playing.
                	if (getSeekBar() != null && isServicePlayingTrack()) {
                    	seekBar.setProgress(0);
                    	setCurrentTime("0:00");
               		}
            	}
            	
            	return true;

        	case MENU_PAUSE:
        		if (isServicePlayingTrack())
        		{
        			pausePlayback();
        		}
            	return true;

        	case MENU_STOP:
        		if (isServiceTrackInPlaylist())
        		{
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.audio.action.STOP", 
                			null, 
                			getApplicationContext(), 
                			AudioService.class);
                	startService(intent);
        		}
            	return true;

        	default:
        		return super.onContextItemSelected(item);
        }
    }
    
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
    	super.onDestroy();
    	
        // Dropping both drawables lets the background image be freed together with the activity.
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
        
        // These items are kept so that updateMenuItems and onPrepareOptionsMenu can toggle them
        // later without searching the menu.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        // With sharing off, the share item is taken out of the menu; with it on, a text/plain send
        // intent is attached to the share provider.
        if (this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
            	ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                	actionProvider.a("share_history.xml");
                	String shareText = "";
                	
            		String feedTitle = getTitle().toString();
            		if (playlist != null) {
                		AudioItem shareItem2 = playlist.getItem(trackIndex);
                		if (shareItem2 != null) {
                    		String trackTitle = shareItem2.getTitle();
                    		String trackArtist = shareItem2.getArtist();
                    		String trackAlbum = shareItem2.getAlbum();
                    		String trackYear = shareItem2.getDate();
                    		
                    		boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                    		boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                    		boolean hasYear = (trackYear != null && trackYear.length() > 0);
                    		
                    		// The text has the form title, optional parenthesised details, then
                    		// URI. For example, title T with artist A, album B and no date gives
                    		// "T (A, B) uri", and with no details it gives "T uri".
                    		if (!hasArtist && !hasAlbum && !hasYear) {
                        		shareText = trackTitle + " " + shareItem2.getUri();
                    		}
                    		else {
                    			shareText = trackTitle + " (";
                    			if (hasArtist) {
                    				shareText += trackArtist;
                    				if (hasAlbum) {
                        				shareText += ", " + trackAlbum;
                    				}
                    				if (hasYear) {
                        				Date date = DateParser.parse(trackYear);
                        				if (date != null) {
		                    				shareText += ", " + 
		                						DateUtils.formatDateTime(
		                								this, 
		                								date.getTime(), 
		                								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        				}
                    				}
                    			}
                    			else if (hasAlbum) {
                    				shareText += trackAlbum;
                    				if (hasYear) {
                        				Date date = DateParser.parse(trackYear);
                        				if (date != null) {
		                    				shareText += ", " + 
		        	    						DateUtils.formatDateTime(
		        	    								this, 
		        	    								date.getTime(), 
		        	    								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        				}
                    				}
                    			}
                    			if (hasYear) {
                    				Date date = DateParser.parse(trackYear);
                    				if (date != null) {
	                    				shareText += DateUtils.formatDateTime(
	                								this, 
	                								date.getTime(), 
	                								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    				}
                    			}
                    			shareText += ")";
                        		shareText += " " + shareItem2.getUri();
                    		}
                		}
            		}
            		else {
            			// With no playlist loaded, only the activity title is shared.
            			shareText = feedTitle;
            		}
                	
                	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                	intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    		this.getString(R.string.listening_to, shareText));
                    actionProvider.a(intent);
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
     * Returns false while the cache is unbound. Otherwise any status except QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING allows a download, for example NONE or CANCELLED.
     */
    private boolean isDownloadable(String uri) {
    	if (audioCache != null) {
	    	CacheStatus status = audioCache.getStatus(uri);
	    	return status != CacheStatus.QUEUED &&
	        	status != CacheStatus.DOWNLOADING &&
	    		status != CacheStatus.DOWNLOADED &&
	    		status != CacheStatus.PLAYING;
    	}
    	return false;
    }
    
    /**
     * True when the service is playing from this playlist at all, whichever track it has.
     */
    private boolean isServiceTrackInPlaylist() {
    	return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
    }
    
    private boolean isQueuedOrDownloading(String uri) {
    	if (audioCache != null) {
	    	CacheStatus status = audioCache.getStatus(uri);
	    	return status == CacheStatus.QUEUED ||
	    		status == CacheStatus.DOWNLOADING;
    	}
    	return false;
    }
    
    /**
     * Stricter than isServiceTrackInPlaylist: the service's track index must also equal the shown
     * trackIndex.
     */
    private boolean isServicePlayingTrack() {
    	return audioService != null && playlist != null && 
       			playlist.hasId(audioService.getPlaylistId()) && 
       			audioService.getTrackIndex() == trackIndex; 
    }
    
    /**
     * Compares with the shown track's URI only; it does not ask the service whether anything is
     * playing.
     */
    final boolean isPlayingFile(String fileName) {
    	return fileName != null && 
    		fileName.length() > 0 && 
    		fileName.equals(getCurrentUri());
    }

	/**
	 * The cache is marked PAUSED before the PAUSE intent is sent, and only when the service has
	 * the shown track of this playlist.
	 */
	final void pausePlayback() {
		// If the requested track is the track currently being streamed
		if (audioService != null && playlist != null && isServiceTrackInPlaylist() &&
				audioService.getTrackIndex() == trackIndex) {
	        if (audioCache != null) {
	        	audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
	        }

	        Intent intent = new Intent(
	        		"com.mivorio.dev520144.app490533.audio.action.PAUSE", 
	    			null, 
	    			getApplicationContext(), 
	    			AudioService.class);
	    	startService(intent);			
		}
	}
    
	final void setStatusText(String statusText) {
    	if (this.statusText == null) {
    		this.statusText = (TextView)findViewById(R.id.status_text);
    	}
    	
    	if (this.statusText != null) {
    		this.statusText.setText(statusText);
    	}
	}
	
	/**
	 * Milliseconds from the seek bar, or 0 when the layout has none.
	 */
	private int getSeekProgress() {
    	return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void updateStatus(String uri) {
		if (audioCache != null) {
			showStatus(audioCache.getStatus(uri));
		}
	}
	
	/**
	 * Empty while no playlist is loaded. The receivers reject empty URIs, so no broadcast can
	 * match the screen before a playlist exists.
	 */
	final String getCurrentUri() {
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}
	
	/**
	 * Only a positive stored progress is applied; 0 leaves the seek bar and time text as they are.
	 */
	final void updateProgress(String uri) {
	    if (audioCache != null) {
			int progress = audioCache.getProgress(uri);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
	    }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Go-to-current is visible when the service is on this playlist and its current index is
    	// set and differs from the shown one: current 3 while showing 5 shows it.
    	if (gotoTrackItem != null) {
        	if (playlist != null && audioService != null) {
        		boolean trackInPlaylist = playlist.hasId(audioService.getPlaylistId());
        		int currentTrackIndex = playlist.getCurrentIndex();
        		gotoTrackItem.setVisible(
        				trackInPlaylist && 
        				currentTrackIndex != -1 &&
        				currentTrackIndex != trackIndex);
        	}
        	else {
            	gotoTrackItem.setVisible(false);
            }
    	}
    	
    	if (menuEnabled && audioCache != null && playlist != null) {
        	AudioItem currentItem = playlist.getItem(trackIndex);
    		String uri = currentItem != null ? getCurrentUri() : "";
        	// For a remote item not yet cached, Cancel appears while the URI is QUEUED or
        	// DOWNLOADING. In the other branch Delete appears for cached remote items.
        	if (currentItem != null && currentItem.isRemote() && !audioCache.isCached(uri)) {
                if (downloadItem != null) {
                    downloadItem.setVisible(isDownloadable(uri));
                }
                if (cancelDownloadItem != null) {
                    cancelDownloadItem.setVisible(isQueuedOrDownloading(uri));
                }
                if (deleteItem != null) {
                	deleteItem.setVisible(audioCache.isCached(getCurrentUri()));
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
    	        	deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isCached(uri));
    	        }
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
    
    /**
     * Compares each item's current visibility with the one worked out here and calls
     * invalidateOptionsMenu only if something changed. This lets the receivers call it on every
     * event cheaply. Cancel here needs DOWNLOADING exactly, unlike onPrepareOptionsMenu, which
     * also accepts QUEUED.
     */
    final void updateMenuItems() {
    	boolean changed = false;

    	if (audioCache != null && playlist != null) {
    		String uri = getCurrentUri();
        	AudioItem currentItem = playlist.getItem(trackIndex);
        	boolean hasDownloadOption = currentItem != null && 
        		currentItem.isRemote() && 
        		!audioCache.isCached(uri);

	        if (downloadItem != null) {
	        	boolean visible = downloadItem.isVisible();
	        	boolean newVisible = hasDownloadOption && isDownloadable(uri);
	        	if (visible != newVisible) {
	        		downloadItem.setVisible(newVisible);
	        		changed = true;
	        	}
	        }
	        if (cancelDownloadItem != null) {
	        	boolean visible = cancelDownloadItem.isVisible();
	        	boolean newVisible = hasDownloadOption &&
	        		audioCache != null && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING;
	        	if (visible != newVisible) {
	        		cancelDownloadItem.setVisible(newVisible);
	        		changed = true;
	        	}
	        }
	        if (deleteItem != null) {
	        	boolean visible = deleteItem.isVisible();
	        	boolean newVisible = currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentUri());
	        	if (visible != newVisible) {
	        		deleteItem.setVisible(newVisible);
	        		changed = true;
	        	}
	        }
    	}
    	else {
	        if (downloadItem != null && downloadItem.isVisible()) {
	        	downloadItem.setVisible(false);
	        	changed = true;
	        }
	        if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
	        	cancelDownloadItem.setVisible(false);
	        	changed = true;
	        }
	        if (deleteItem != null && deleteItem.isVisible()) {
	        	deleteItem.setVisible(false);
	        	changed = true;
	        }
    	}
    	
    	
    	if (changed) {
    		// Invalidation makes the menu be prepared again, which calls onPrepareOptionsMenu.
    		invalidateOptionsMenu();
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.download:
        		if (audioCache != null) {
                	audioCache.download(
                			getCurrentUri(), 
                			false,
                			false);
        		}
        		else {
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
                			null, 
                			getApplicationContext(), 
                			AudioCacheService.class);
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                			getCurrentUri());
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
            		
            		startService(intent);
        		}
        		return true;
				
			case R.id.cancel_download:
            	if (audioCache != null) {
                	audioCache.cancelDownload(getCurrentUri());
            	}
            	return true;
				
			case R.id.delete:
        		if (audioCache != null) {
            		audioCache.deleteItem(getCurrentUri());
        		}
        		else {
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", 
                			null, 
                			getApplicationContext(), 
                			AudioCacheService.class);
                	intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
                			getCurrentUri());
            		
            		startService(intent);
        		}
				return true;

			// Jumps the screen to the playlist's current index. -1 means there is no current track
			// and gives a toast instead.
			case R.id.goto_current_track:
            	if (playlist != null) {
            		int trackIndex = playlist.getCurrentIndex();
            		if (trackIndex != -1) {
            			showTrack(trackIndex);
            		}
            		else {
            			// Duration 1 equals Toast.LENGTH_LONG.
            			Toast.makeText(this, R.string.no_current_track, 1).show();
            		}
            	}
            	else {
        			Toast.makeText(this, R.string.error_no_playlist, 1).show();
            	}
            	return true;
				
			case R.id.rewind:
            	// Only when the service's track belongs to this playlist
            	if (isServiceTrackInPlaylist()) {
            		// Update the player record
            		audioService.seekTo(0);
            		
            		// Also reset the progress stored in the cache.
            		if (audioCache != null && playlist != null) {
            			AudioItem currentItem = playlist.getCurrentItem();
            			if (currentItem != null) {
                			audioCache.setProgress(currentItem.getUri(), 0);
            			}
            		}

            		// Also update the seek bar and time if they exist and the current track is playing.
                	if (getSeekBar() != null && isServicePlayingTrack()) {
                    	seekBar.setProgress(0);
                    	setCurrentTime("0:00");
               		}
            	}
            	
            	return true;
				
			case R.id.stop:
            	if (isServiceTrackInPlaylist()) {
                    Intent intent = new Intent(
                    		"com.mivorio.dev520144.app490533.audio.action.STOP", 
                			null, 
                			getApplicationContext(), 
                			AudioService.class);
                	startService(intent);
            	}
            	return true;
				
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
            	return true;
				
			default:
				// ActionBarHelper gets the first chance at any other item; the superclass handles
				// the rest.
				return ActionBarHelper.handleMenuItem(this, item) || 
					super.onOptionsItemSelected(item);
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
    private void setTotalTime(String time) {
    	if (totalTimeText == null) {
    		totalTimeText = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeText != null) {
    		totalTimeText.setText(time);
    	}
    }
    
    /**
     * Shows go-to-current only while the service plays from this playlist and the playlist's
     * current index differs from the shown track. It invalidates the menu only on a change.
     */
    final void updateGotoItem() {
    	if (gotoTrackItem != null) {
    		boolean isVisible = gotoTrackItem.isVisible();
    		boolean isCurrentTrackIndex =
    			audioService != null && 
    			trackIndex != -1 &&
   				isServiceTrackInPlaylist() &&
    			(playlist == null || playlist.getCurrentIndex() != trackIndex);
    		if (isVisible != isCurrentTrackIndex) {
    			gotoTrackItem.setVisible(isCurrentTrackIndex);
    			invalidateOptionsMenu();
    		}
    	}
    }
    
    /**
     * Sets the bar and time text back to zero, looking up the seek bar first if onStop cleared it.
     */
    final void resetProgress() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }
    
    final void updateSeekBar()
    {
    	// Always looked up again here rather than through getSeekBar, so a view that was replaced
    	// is picked up.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null) {
    		boolean isTrackIndex = 
    			playlist != null && 
    			playlist.hasId(audioService.getPlaylistId()) &&
   				audioService.getTrackIndex() == trackIndex;
	        // A prepared service on the shown track supplies the position and duration. Otherwise
	        // the progress stored in the cache is used, and with no cache or track the bar just
	        // goes to 0.
	        if (audioService.isPrepared() && isTrackIndex) {
	    		seekBar.setMax(audioService.getDuration());
	    		
	    		// Update the progress bar if progress has been made or reset progress if this is a new track.
	    		int position = audioService.getPosition();
	    		if (position > 0) {
	    			seekBar.setProgress(position);
	            	setCurrentTime(TimeFormatter.formatMillis(position));
	    		}
	    		else {
	        		seekBar.setProgress(0);
	            	setCurrentTime("0:00");
	    		}
	    		
	    		// Update the total time
	    		int duration = audioService.getDuration(); 
	    		if (duration > 0) {
	            	setTotalTime(TimeFormatter.formatMillis(duration));
	    		}
	    		else {
	            	setTotalTime("0:00");
	    		}
	    		
	    		if (audioService.isPlaying()) {
		    		// The updater is scheduled only while playing, so a paused or stopped service
		    		// leaves the bar still.
		    		seekBar.postDelayed(progressUpdater, 1000L);
	    		}
	        } 
	        else {
	    		// Go get the track's progress from cache
	            AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
		        if (audioCache != null && track != null) {
		    		int position = audioCache.getProgress(track.getUri());
		    		
		    		// Update the progress bar if progress has been made or reset progress if this is a new track.
		    		if (position > 0) {
		    			seekBar.setProgress(position);
		            	setCurrentTime(TimeFormatter.formatMillis(position));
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

            // The listener is set again on every call, so the view found above is always the one
            // with a listener.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
            updatePlayPauseButtons(audioService.isPlaying() && isTrackIndex);
    	}
    }
    
    final void startBlink() {
        if (progressBlinker != null) {
	        progressBlinker.start();
        }
    }
    
    final void stopBlink() {
        if (progressBlinker != null && currentTimeText != null) {
	        progressBlinker.stop();
			currentTimeText.setVisibility(TextView.VISIBLE);
        }
		
    }
    
    /**
     * Exactly one of Play and Pause is visible. The buttons container gets the click listener that
     * matches, so tapping it toggles playback.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
        if (buttonsView == null) {
        	buttonsView = (View)findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
	        buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
	    	playButton.setVisibility(isPlaying ? ImageButton.GONE : ImageButton.VISIBLE);
        }
        if (pauseButton != null) {
	    	pauseButton.setVisibility(isPlaying ? ImageButton.VISIBLE : ImageButton.GONE);
        }
    }



    @Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    // Dialog 0 is built and prepared by DialogFactory; other ids go to the superclass.
	    case 0:
            dialog = DialogFactory.createDialog(this);
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
	    case 0:
            DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * The playlist is replaced only when the manager has one. An intent without TRACK_INDEX keeps
	 * the current track on screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    if (intent != null) {
		    this.setIntent(intent);
	
		    Playlist intentPlaylist = Podcast13541_PlaylistManager.getCurrentPlaylist();
	    	if (intentPlaylist != null) {
	    		playlist = intentPlaylist;
	    	}
	    	
	    	int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (newTrackIndex != -1) {
	    		showTrack(newTrackIndex);
	    	}
	    }
	}

	@Override
	public void onBackPressed() {
	    LifecycleTracker.onBackPressed(this);
		this.finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		// Restored in onCreate, and used by onStart to show the same track again.
		outState.putInt(
				"Track",
				trackIndex);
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
	protected void onStart() {
		super.onStart();
	    LifecycleTracker.onStart(this);
		
    	// Fetch the playlist if it has not been set yet
    	if (playlist == null) {
        	playlist = Podcast13541_PlaylistManager.getCurrentPlaylist();
    		
    		if ((playlist = Podcast13541_PlaylistManager.getCurrentPlaylist()) != null) {
    			// Display the initial track
    	        if (trackIndex != -1) {
    	    		showTrack(trackIndex);
    	        }
    	        else {
    		    	Intent intent = getIntent();
    		        if (intent != null) {
	        	        int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				        if (intentTrackIndex != -1) {
				    		showTrack(intentTrackIndex);
				        }
    		        }
    	        }
    		}
    	}
    	else {
            if (trackIndex != -1) {
        		showTrack(trackIndex);
            }
			else {
		    	Intent intent = getIntent();
		        if (intent != null) {
			        int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			        if (intentTrackIndex != -1) {
			    		showTrack(intentTrackIndex);
			        }
		        }
		    }
    	}
		
		// The preferred mode is read on every start, so changes made in PodcastPreferences apply
		// when the user comes back.
		PlayMode savedPlaybackMode = PodcastPreferences.getPlayMode(this);
		if (savedPlaybackMode != this.playbackMode) {
			this.playbackMode = savedPlaybackMode;
		}
        

		// Start the audio service in case it isn't already running.
		if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
        	Intent intent = new Intent(
        			"com.mivorio.dev520144.app490533.audio.action.START", 
        			null, 
        			getApplicationContext(), 
        			AudioService.class);
        	intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
        	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Bind to the cache service.
        if (!cacheServiceBound && !cacheServiceBinding) {
        	cacheServiceBinding = true;
        	Intent cacheIntent = new Intent(
        			"com.mivorio.dev520144.app490533.AudioCache.action.START", 
        			null, 
        			getApplicationContext(), 
        			AudioCacheService.class);
        	bindService(cacheIntent, cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters it and nulls
        // the field, so the next start registers a new one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast13541_Episode$AudioServiceReceiver(this);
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

            fileDownloaderReceiver = new Podcast13541_Episode$FileDownloaderReceiver(this);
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

            audioCacheReceiver = new Podcast13541_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        
		// Runs last, after the bind requests, so it works from whatever service and cache state
		// the fields hold at this point.
		updateSeekBar();
    	Analytics.onScreenView(this, "Podcast Episode");
	}


	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the current cache contents.
        if (audioCache != null) {
            // The cache is saved before unbinding while it is still reachable; when it is unbound,
            // a SAVE_CACHE intent with the same file name asks the service to do it.
            audioCache.saveCache("Podcast13541_cache.dat");
        }
        else {
        	Intent cacheIntent = new Intent(
        			"com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE", 
        			null, 
        			getApplicationContext(), 
        			AudioCacheService.class);
        	cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILENAME", "Podcast13541_cache.dat");
        	startService(cacheIntent);
        }
        
    	// Unbind the audio service if it is bound.
    	if (serviceBound) {
    		// Nulling audioService and audioCache after unbinding makes every method on this
    		// screen treat the services as unavailable until the next start.
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		serviceBinding = false;
    		audioService = null;
    	}
    	
    	// Unbind the cache service if it is bound.
    	if (cacheServiceBound) {
    		unbindService(cacheServiceConnection);
    		cacheServiceBound = false;
    		cacheServiceBinding = false;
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

        // These cached views are cleared so the next start looks them up again.
        statusText = null;
	    seekBar = null;
        
        LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
}
