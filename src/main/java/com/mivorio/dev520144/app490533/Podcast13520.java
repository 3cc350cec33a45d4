/*
 * Shows a podcast playlist as a list and drives playback and downloads through two bound services:
 * an audio player service and an audio cache service. The playlist is built directly from resource
 * arrays when it is not expandable. Otherwise a playlist manager service loads a saved file or
 * expands it, and reports back by broadcast; the receiver then replaces the `playlist` field,
 * rebinds the list adapter and syncs the player's copy. onStart binds both services and registers
 * four receivers, and onStop saves the playlist, cancels work, unbinds and unregisters, so the two
 * must stay paired. Context-menu items, buttons and options-menu actions send intents or direct
 * calls to the services, and a track-info dialog runs background tasks whose results come back
 * through `loadTrackInfo`.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast13520 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bundle keys. Each is written in onSaveInstanceState and read back in onCreate, or in
     * onRestoreInstanceState for STATE_LIST. Renaming a key on one side only silently drops that
     * value after the activity is recreated.
     */
    private static final String STATE_LIST = "listState";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * refreshes it every time it is shown.
     */
    private static final int DIALOG_NO_EXTERNAL_STORAGE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Joined with "Podcast13520_Episode" to form the detail activity name stored in every playlist
     * this class builds.
     */
    static private final String PLAYLIST_CAT = "com.mivorio.dev520144.app490533.";
    /**
     * Feature switches copied into the instance fields below. With these values the ringtone,
     * notification and alarm context-menu cases do nothing. The share item is removed from the
     * options menu, so sharing is offered only from the context menu.
     */
    static private final boolean RINGTONE_ENABLED = false;
    static private final boolean NOTIFICATION_ENABLED = false;
    static private final boolean ALARM_ENABLED = false;
    static private final boolean SHARE_MENU_ENABLED = true;
    static private final boolean SHOW_SHARE_IN_ACTIONBAR = false;
    static private final boolean DOWNLOAD_ENABLED = true;
    /**
     * PLAYLIST_FILENAME is the file the playlist manager loads, saves and expands into.
     * CACHE_FILENAME is matched against the cache service's LOADED broadcast.
     */
    static private final String PLAYLIST_FILENAME = "Podcast13520_playlist.json";
    static private final String CACHE_FILENAME = "Podcast13520_cache.dat";

    /**
     * Context-menu group ids. onCreateContextMenu adds each item under one of these groups, using
     * the row position as the item id, and onContextItemSelected switches on the group to choose
     * the action.
     */
    static private final int MENU_GROUP_SET_RINGTONE = 1;
    static private final int MENU_GROUP_SET_NOTIFICATION = 2;
    static private final int MENU_GROUP_SET_ALARM = 3;
    static private final int MENU_GROUP_SHARE_TRACK = 4;
    static private final int MENU_GROUP_TRACK_INFO = 6;
    static private final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    static private final int MENU_GROUP_DOWNLOAD = 12;
    static private final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    static private final int MENU_GROUP_STREAM = 14;
    static private final int MENU_GROUP_PLAY = 15;
    static private final int MENU_GROUP_PAUSE = 16;
    static private final int MENU_GROUP_STOP = 17;
    static private final int MENU_GROUP_REWIND = 18;
    static private final int MENU_GROUP_DELETE = 19;
    static private ThemeHelper themeHelper = new ThemeHelper();
	static private boolean downloadEnabled = DOWNLOAD_ENABLED;
 	/**
 	 * Background task currently fetching track info. onPrepareDialog sets it, loadTrackInfo and
 	 * failed asset opens clear it, and onDestroy cancels it.
 	 */
 	TrackInfoTask trackInfoTask;
 	/**
 	 * Last fetched stream text that isNewHtml compares against a live-stream uri. It is kept in
 	 * the saved-state bundle across recreation.
 	 */
 	volatile String lastFetchedHtml;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeIndex = -1;
    Playlist playlist;
    private PlayMode playMode = PlayMode.STREAM;
    PlaylistListener playlistListener; 
    private Toast toast = null;
    AudioService audioService;
    /**
     * serviceBinding marks a player bind request in flight. startAudioService and playTrack test
     * these flags before binding again, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = RINGTONE_ENABLED;
    private boolean notificationEnabled = NOTIFICATION_ENABLED;
    private boolean alarmEnabled = ALARM_ENABLED;
    private boolean shareMenuEnabled = SHARE_MENU_ENABLED;
    private boolean shareOptionEnabled = SHOW_SHARE_IN_ACTIONBAR;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * When true, bindListAdapter starts track 0 once the service and playlist are both available.
     * onCreate resets it to false.
     */
    boolean autoStartPending;
    /**
     * Remembers a refresh-spinner request made before the refresh menu item existed.
     * onCreateOptionsMenu replays it, and it is kept across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * needRefreshAction keeps the refresh menu item, and is set only for expandable playlists.
     * playlistExpandable decides whether onStop saves and whether onRestart reloads.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Track-info dialog contents. setTrackInfo fills them, onPrepareDialog shows the non-empty
     * ones, and onSaveInstanceState and onCreate carry them across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. Its presence in the saved bundle makes onCreate load the
     * playlist fresh.
     */
    AudioItem trackInfoItem;
    boolean positionIsEstimate = false;
    /**
     * Created on the thread that builds the activity, so runnables posted from task callbacks run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    private ServiceConnection playerConnection = new AudioServiceConnection19(this);
	private int rotation = -1;   
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private View trackInfoView;
    private String statusText;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection6(this);
	AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	LoadCacheTask3 cacheLoadTask;
    /**
     * Captured in onRestoreInstanceState and applied in onResume, then set to null so it is
     * applied only once.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Converts list rows to playlist indexes: index = listOffset + position. With an offset of 0,
     * row 3 is track 3.
     */
    private int listOffset;
    private ProgressTicker playlistChangeListener = new ProgressTicker(new PlaylistChangeCallback(this));
    Runnable updateTask = new StatusUpdateRunnable(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Buttons that reach the player do nothing until the service connection has set
		// audioService.
		if (v != null) {
			int viewid = v.getId();
			
			if (viewid == R.id.play) {
				// The service is given this playlist before the play intent, so the TRACK_INDEX
				// extra refers to this list. The index falls back to 0 when there is no playlist.
				// PLAYER_TYPE 2 matches the value startAudioService binds with.
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent stateIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					
					stateIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					stateIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					this.startService(stateIntent);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13520");
				}
			} else if (viewid == R.id.pause) {
				if (this.audioService != null) {
					Intent stateIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(stateIntent);
				}
			} else if (viewid == R.id.stop) {
				if (this.audioService != null) {
					Intent stateIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(stateIntent);
				}
			} else if (viewid == R.id.prev) {
				// When the service is playing this playlist, the service moves to the previous
				// track itself. Otherwise only the local current index moves, and the adapter is
				// refreshed so the highlighted row follows.
				if (this.isPlayingThisPlaylist()) {
					Intent stateIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(stateIntent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (viewid == R.id.next) {
				// Same split as previous: the service advances when it is playing this list,
				// otherwise the local playlist advances in MANUAL mode.
				if (this.isPlayingThisPlaylist()) {
					Intent stateIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(stateIntent);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (viewid == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode = this.getShuffleMode();
				String msg;
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					msg = this.getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					msg = this.getString(R.string.audio_shuffle_is_off);
				}
			} else if (viewid == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current mode is read
				// from the same preference key that setRepeatMode writes. valueOf throws if the
				// stored string is not a RepeatMode constant name.
				RepeatMode newMode = RepeatMode.OFF;
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
					case OFF:
						newMode = RepeatMode.ONE_TRACK;
						this.setRepeatMode(newMode,
								this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						newMode = RepeatMode.ALL_TRACKS;
						this.setRepeatMode(newMode,
								this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						newMode = RepeatMode.OFF;
						this.setRepeatMode(newMode,
								this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean foundItem = false;
		Intent intent;
		
		// The item id is the list row position set in onCreateContextMenu. An id of -1 means the
		// item is not one of ours, so it goes to the superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			foundItem = true;
			itemId += listOffset;	// convert to playlistIndex
			switch (item.getGroupId()) {
				case MENU_GROUP_TRACK_INFO:
				{
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// trackInfoItem must be set before showDialog, because onPrepareDialog
							// reads it to start the fetch.
							this.trackInfoItem = audioItem;
							this.showDialog(DIALOG_GETTING_TRACK_INFO);
						}				
					}
				}
				
				break;
				
				case MENU_GROUP_DOWNLOAD_AND_PLAY:
				{
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						// Only remote, non-live items are downloaded. If the cache service is
						// bound it is called directly; otherwise the same request goes out as a
						// DOWNLOAD intent. AUTOPLAY true makes the receiver play the track once
						// the DOWNLOADED broadcast arrives.
						if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
								this.startService(downloadIntent);
							}
							
							Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13520");
						}
					}
				}
				
				break;
				
				case MENU_GROUP_DOWNLOAD:
				{
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						// Same as download-and-play, except that AUTOPLAY is false, so finishing
						// the download starts nothing.
						if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
								this.startService(downloadIntent);
							}
						}
					}	
				}		
				
				break;
			
				case MENU_GROUP_CANCEL_DOWNLOAD:
				{
					// Cancelling needs a bound cache service; there is no intent fallback here.
					if (this.playlist != null && this.audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
						
				break;
				
				case MENU_GROUP_STREAM:
				{
					// Stream and play both go through playTrack, which resumes from any progress
					// stored in the cache.
					this.playTrack(itemId);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13520");
				}
					
				break;
			
				case MENU_GROUP_PLAY:
				{
					this.playTrack(itemId);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13520");
				}
			
				break;
			
				case MENU_GROUP_PAUSE:
				{
					if (this.audioService != null && this.playlist != null) {
						// Pause is sent only when this row is the current track of the playlist
						// the service holds. refresh and setActive run before the intent is sent.
						boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(itemId);
						
						if (isPlaying) {
							this.audioService.refresh();
							this.audioService.setActive(true);
							Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null,
									this, this.audioService.getClass());
							this.startService(pauseIntent);
						}
					}
				}
				
				break;
				
				case MENU_GROUP_STOP:
				{
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(itemId);
						
						if (isPlaying) {
							this.audioService.refresh();
							this.audioService.setActive(true);
							Intent stopIntent = new Intent(this.audioService.getStopAction(), null,
									this, this.audioService.getClass());
							this.startService(stopIntent);
						}
					}
				}
				
				break;
				
				case MENU_GROUP_REWIND:
				{
					if (this.audioService != null && this.playlist != null) {
						// For the playing track, the service seeks to 0 and the stored progress is
						// zeroed. For any other track only the stored progress is zeroed, so the
						// next playTrack sends SEEK_TO 0. The list is redrawn only if something
						// changed.
						boolean didSomething = false;
						boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(itemId);
						
						if (isPlaying) {
							this.audioService.refresh();
							this.audioService.setActive(true);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
							}
							didSomething = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
							didSomething = true;
						}
						
						if (didSomething) {
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				
				break;
				
				case MENU_GROUP_DELETE:
				{
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
										null, this.getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
								this.startService(deleteIntent);
							}
						}
					}
				}
				
				break;
				
				
				// These three cases are gated by flags that are false by constant, so they fall
				// through to break.
				case MENU_GROUP_SET_RINGTONE:
					if (ringtoneEnabled) {
						this.setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					}
					
					break;
					
				case MENU_GROUP_SET_NOTIFICATION:
					if (notificationEnabled) {
						this.setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					break;
					
				case MENU_GROUP_SET_ALARM:
					if (alarmEnabled) {
						this.setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
					}
					
					break;
					
				case MENU_GROUP_SHARE_TRACK:
					if (shareMenuEnabled) {
						intent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(itemId);
							if (audioItem != null) {
								String title = this.formatNowPlaying(audioItem);
	
								if (title.length() == 0) {
									title = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
								}
	
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
	
						if (intent != null) {
							this.startActivity(intent);
						}
					}
					
					break;
					
				// Unknown groups return the superclass result directly instead of foundItem.
				default:
					return super.onContextItemSelected(item);
			} 
		} else {
			foundItem = super.onContextItemSelected(item);
		}

		return foundItem;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.audio_list);
		Analytics.init(this);
		
        // The theme is resolved once; a field already set keeps its value.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean themeName = themeHelper.resolve(this, "classic");
            ActionBarHelper.setupActionBar(actionBar, false, themeName);
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.podcast13520_background_image);
		}
		
		// True when the saved bundle held a pending track-info item or an open dialog. It forces a
		// fresh playlist load below.
		boolean justLoadedPlaylist = false;
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean(STATE_SHOWING_TRACK_INFO);	
			lastFetchedHtml = bundle.getString(STATE_LAST_BAD_7_HTML);
			
			String logMe = "got mLastBad7Html: " + lastFetchedHtml;
			trackInfoItem = (AudioItem) bundle.getParcelable(STATE_GETTING_TRACK_INFO);
			justLoadedPlaylist = trackInfoItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = bundle.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = bundle.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = bundle.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = bundle.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = bundle.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = bundle.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = bundle.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			
			statusText = bundle.getString(STATE_STATUS_TEXT);
			// Pushes the saved status text back into the title view.
			if (statusText != null) {
				setStatusText(statusText);
			}
			
			startProgressWhenReady = bundle.getBoolean(STATE_START_PROGRESS);
			needRefreshAction = bundle.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = bundle.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}
		
		autoStartPending = false;
		
		// Three paths. If the manager is idle and the playlist is expandable, a saved copy is
		// requested and the list waits for the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		// If the playlist is not expandable, it is built from the resource arrays and bound now.
		// If the manager is busy, no new request is sent; the flags are recomputed on a fresh
		// start and the spinner is shown while it expands.
		if (!Podcast13520_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
		    		R.array.Podcast13520_track_types, R.array.Podcast13520_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean fetchLatest = false;
				if (showingTrackInfo || justLoadedPlaylist) {
					fetchLatest = true;
				}
				// fetchLatest gives a max age of 0; otherwise 86400000 ms (24 hours) lets a saved
				// file up to a day old be used.
				loadPlaylist(fetchLatest ? 0L : 86400000L);	// load saved if it's recent					
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Podcast13520/podcast_playlist_490533_520144_13520")
					.setTracks(this, R.array.Podcast13520_track_files, R.array.Podcast13520_track_titles,
							R.array.Podcast13520_track_descriptions, R.array.Podcast13520_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity(PLAYLIST_CAT + "Podcast13520_Episode")
					.build();
				
				bindListAdapter(listView);				
			}
		} else {
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this,
			    		R.array.Podcast13520_track_types, R.array.Podcast13520_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Podcast13520_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout group = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleTracker.onCreate(this, group);
		
		ActivityHelper.init(this);
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// The menu item id stores the raw row position; onContextItemSelected adds listOffset
		// again to get back to this index.
		int playlistIndex = listOffset + adapterInfo.position;
		if (this.playlist != null && this.playlist.isValidIndex(playlistIndex)) {
			AudioItem audioItem = this.playlist.getItem(playlistIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Every play and download entry needs a bound cache service. Without it the menu shows
			// only the header and the share item.
			if (audioCacheService != null) { 
				// Remote items that are not local and not cached get download and stream entries.
				// Every other item gets play, pause, stop, rewind and delete entries based on the
				// playlist's playback state.
				if (audioItem != null 
					&& audioItem.isRemote()
					&& !audioItem.isLocalFile()
					&& !audioCacheService.isCached(audioItem.getUri())) {
					if (downloadEnabled) {
						String audioUri = audioItem.getUri();
						CacheStatus cacheStatus;
						// The assignment inside the expression reads the status once. Download is
						// offered unless the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
						// Download-and-play is also hidden while STREAMING.
						boolean needsDownload = audioCacheService != null 
										&& (cacheStatus 
											= audioCacheService.getStatus(audioUri))
											!= CacheStatus.QUEUED
											&& cacheStatus != CacheStatus.DOWNLOADING
											&& cacheStatus != CacheStatus.DOWNLOADED
											&& cacheStatus != CacheStatus.PLAYING;
										 
						if (needsDownload) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, adapterInfo.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
						
							menu.add(MENU_GROUP_DOWNLOAD, adapterInfo.position, 0,
									R.string.audio_context_menu_download);						
						}
					}
					
					String audioUri = audioItem.getUri();
					boolean isDownloading = audioCacheService != null
							&& audioCacheService.getStatus(audioUri) == CacheStatus.DOWNLOADING;
					
					if (isDownloading) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD, adapterInfo.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					
					String audioUrl = audioItem.getUri();
					CacheStatus cacheStatus;
					// Stream is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED or
					// PLAYING. A QUEUED item can therefore still be streamed.
					boolean canStream = audioCacheService != null 
									&& (cacheStatus 
											= audioCacheService.getStatus(audioUrl))
											!= CacheStatus.STREAMING
											&& cacheStatus != CacheStatus.DOWNLOADING
											&& cacheStatus != CacheStatus.DOWNLOADED
											&& cacheStatus != CacheStatus.PLAYING;
					
					if (canStream) {
						menu.add(MENU_GROUP_STREAM, adapterInfo.position, 0,
								R.string.audio_context_menu_stream);						
					}
					
					// A row counts as playing only if the service holds this same playlist and the
					// row is its current index.
					boolean isPlayingList = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					boolean isPlaying = isPlayingList && this.playlist.isCurrentIndex(playlistIndex);
					
					if (isPlaying && this.audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, adapterInfo.position, 0,
								R.string.audio_context_menu_pause);
					}
					
					if (isPlaying 
							&& (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, adapterInfo.position, 0,
								R.string.audio_context_menu_stop);
						// For the playing row, rewind depends on the service position. For other
						// rows it depends on the progress the cache has stored, for example 0
						// after a rewind hides it.
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, adapterInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, adapterInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isPlayingList = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					boolean isPlaying = isPlayingList && this.playlist.isCurrentIndex(playlistIndex);
					
					// This branch uses the playlist's own PlaybackState, which syncServicePlaylist
					// copies from the service. Play is shown unless this row is current and
					// Playing.
					PlaybackState playbackState = this.playlist.getState();
					if (!isPlaying || playbackState != PlaybackState.Playing) {
						menu.add(MENU_GROUP_PLAY, adapterInfo.position, 0,
								R.string.audio_context_menu_play);						
					}
					
					if (isPlaying) {
						if (playbackState == PlaybackState.Playing
							|| playbackState == PlaybackState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, adapterInfo.position, 0,
									R.string.audio_context_menu_pause);	
						}
						
						// Stop is offered for the current row in any state except Stopped,
						// including Preparing and paused.
						if (playbackState != PlaybackState.Stopped) {
							menu.add(MENU_GROUP_STOP, adapterInfo.position, 0,
									R.string.audio_context_menu_stop);
						}
						
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, adapterInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, adapterInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
					
					// Delete appears only for items the cache already holds.
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(MENU_GROUP_DELETE, adapterInfo.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}			
			
			if (shareMenuEnabled) {
				menu.add(MENU_GROUP_SHARE_TRACK, adapterInfo.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_NO_EXTERNAL_STORAGE:
				dialog = DialogFactory.createDialog(this);
				break;
				
			case DIALOG_TRACK_INFO:
			{	
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
				// can reach its children.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OkListener3(this))
					.setOnCancelListener(new CancelListener3(this));
				AlertDialog alert = builder.create();
				dialog = alert;
			}
		
			break;
			
			case DIALOG_GETTING_TRACK_INFO:
			{
				// An indeterminate spinner. The actual fetch starts in onPrepareDialog each time
				// this dialog is shown.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener8(this));				
			}
			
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
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
	    // With the share flag off the item is removed; with it on, the provider is given a history
	    // file and the current share intent.
	    if (shareOptionEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
			    ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareActionProvider != null) {
	            	shareActionProvider.a("share_history.xml");
	                Intent shareIntent = buildShareIntent();
	                shareActionProvider.a(shareIntent);
	            }
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    
	    ActionBarHelper.addMenuItems(inflater, menu);
	    
	    // The refresh item stays only for expandable playlists. A spinner requested before the
	    // menu existed is applied now.
	    if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (startProgressWhenReady) {
	    		showRefreshProgress();
	    	}
	    } else {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
		    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		AudioService service = this.audioService;
		
		// Cancels any pending track-info fetch and drops the item, so a late result has nothing to
		// load.
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		
		this.audioService = null;
		
		// Clears both drawables so the view no longer holds the background bitmap after destroy.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen for the row's playlist index. The playlist is first published
		// through the manager's static setter, and LifecycleTracker performs the launch through
		// the runnable.
		int playlistIndex = this.listOffset + position;
		if (playlistIndex >= 0) {
			Intent intent = new Intent(this, Podcast13520_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", playlistIndex);
			Podcast13520_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));			
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent = null;
		
		switch (item.getItemId()) {
			// The repeat menu entries pass a null toast string, so the mode changes without a
			// toast.
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				
				break;
				
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				
				break;

			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				
				break;
				
			case R.id.shuffle_mode_on:
			{
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				break;
			}
				
			case R.id.shuffle_mode_off:
			{
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
			}
				
			// Opens the current track only when the service holds this playlist and an index is
			// set. handled is true in every branch, including the toast branches.
			case R.id.goto_current_track:
				if (this.playlist != null && this.audioService != null) {
					boolean isPlayingList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					int currentTrack = this.playlist.getCurrentIndex();
					if (isPlayingList && currentTrack != -1) {
						intent = new Intent(this, Podcast13520_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
						Podcast13520_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
					toast.show();
				}
				
				handled = true;
				break;
				
			case R.id.stop:
				if (this.audioService != null) {
					Intent stateIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					this.startService(stateIntent);
				}
				
				handled = true;
				break;
				
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				this.startActivity(intent);
				handled = true;
				break;
				
			// The scroll position is saved first so bindListAdapter can restore it when the
			// expanded playlist arrives.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13520");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				handled = true;
				break;
				
			case R.id.share:
				intent = buildShareIntent();	                
            	this.startActivity(intent);
            	handled = true;
            	break;
				
			default:
				break;
		}
		
		// Anything not handled here goes to the action-bar helper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Persists the scroll position and player state each time the screen leaves the
		// foreground.
		this.saveListPosition();
		this.retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) { 
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
			// Each section shows its heading, divider and text only when the value is non-empty;
			// otherwise all three are set to GONE. An empty title shows the no-title string
			// instead of being hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView infoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (infoTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						infoTextView.setText(trackInfoTitle);
					} else {
						infoTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (infoTextView != null) {
						infoTextView.setText(trackInfoArtist);
						infoTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (infoTextView != null) {
						infoTextView.setText(trackInfoAlbum);
						infoTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (infoTextView != null) {
						infoTextView.setText(trackInfoYear);
						infoTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (infoTextView != null) {
						infoTextView.setText(trackInfoShoutcast);
						infoTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				infoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (infoTextView != null) {
						infoTextView.setText(trackInfoDescription);
						infoTextView.setVisibility(View.VISIBLE);
					
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting defers the runnable to a later pass of the UI loop, after
							// the text just set has been laid out.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (infoTextView != null) {
						infoTextView.setVisibility(View.GONE);
					}
				}
			}
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
        	// Live streams fetch metadata only when isNewHtml accepts the uri, and otherwise load
        	// empty metadata at once. Assets are read through a file descriptor, and any other
        	// item is read by uri on a file task.
        	AudioItem item = this.trackInfoItem;
        	if (item != null) {
	        	if (item.getTrackType().isLiveStream()) {
		        	if (this.isNewHtml(item.getUri())) {
		        		this.trackInfoItem = item;
		    			MetadataCallback6 callback = new MetadataCallback6(this, item);
		    			MetadataTask task = new MetadataTask(callback); 
		    			this.trackInfoTask = task;
		    			
		    			task.execute(new String[]{item.getUri()});
		        	} else {
		        		this.loadTrackInfo(item, TrackMetadata.empty());
		        	}
	        	} else {
		    		this.trackInfoItem = item;
		    		TrackInfoCallback callback = new TrackInfoCallback(this, item);
		    		if (item.isAsset()) {
		    			AssetInfoTask task = new AssetInfoTask(callback);
		    			this.trackInfoTask = task;
		    			
		    			try {
		    				String filename = item.getUri();
		    				// The asset path is folder + "/" + file, for example folder "audio"
		    				// and file "ep1.mp3" give "audio/ep1.mp3". A null or empty folder uses
		    				// the file name alone.
		    				String subdir = this.playlist.getFolder();

		    				String pathname;
		    				if (subdir == null || "".equals(subdir)) {
		    					pathname = filename;
		    				} else {
		    					pathname = subdir + "/" + filename;
		    				}
		    				
							AssetFileDescriptor afd = getAssets().openFd(pathname);
							task.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (this.handler != null) {
								this.handler.post(new ErrorRunnable(this, item));
							}
						}
		    		} else {
		    			FileInfoTask task = new FileInfoTask(callback);
		    			this.trackInfoTask = task;
		    			
		    			task.execute(new String[]{item.getUri()});
		    		}
	        	}
        	} else {
    			// With no item to describe, a runnable is posted and the failure is logged as an
    			// analytics event.
    			if (this.handler != null) {
    				this.handler.post(new NoItemRunnable(this));
    			}
        		
    			Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
        	}
        } else if (id == DIALOG_NO_EXTERNAL_STORAGE) {
        	DialogFactory.prepareDialog(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem playingItem = menu.findItem(R.id.goto_current_track);
		if (playingItem != null) {
			// The go-to-current-track item is visible only under the same test its handler uses.
			if (this.playlist != null && this.audioService != null) {
				boolean isPlayingList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentTrack = this.playlist.getCurrentIndex();
				playingItem.setVisible(isPlayingList && currentTrack != -1);
			} else {
				playingItem.setVisible(false);
			}
		}
	
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload. An EXPANDED status triggers a new expansion, and SAVED
		// reloads the file if it is at most 24 hours old.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
	    	PlaylistStatus status = Podcast13520_PlaylistManager.getStatus(this);
	    	
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(86400000L);
	    	}
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        
        listState = state.getParcelable(STATE_LIST);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Restores the list scroll captured in onRestoreInstanceState, once.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that the instance is being retained for a configuration change; onPause resets
		// it.
		retainingInstance = true;	
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Also kept in the field, which onResume applies if the activity resumes without being
		// recreated.
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST, listState);
		
		// The item is saved only while a fetch is pending; onCreate uses its presence to force a
		// fresh load.
		if (this.trackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
		}

		outState.putString(STATE_LAST_BAD_7_HTML, lastFetchedHtml);
		
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		
		// The scroll offset is read only while the dialog is showing, since trackInfoView exists
		// only then.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(STATE_START_PROGRESS, startProgressWhenReady);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

    	LifecycleTracker.onStart(this);
    	
    	ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
    	
		// The play mode preference is read again on every start.
		this.playMode = PodcastPreferences.getPlayMode(this);
		startAudioService();
		
		// Binds the cache service once. audioCacheBinding blocks a second bind while the first is
		// in flight, and onStop clears both flags.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Receivers are registered only when their fields are null. onStop unregisters them and
		// sets the fields to null, so each start registers a fresh set.
		if (audioCacheReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			iFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			iFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			iFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			iFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			iFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			iFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new AudioCacheServiceReceiver(this); 

			if (audioCacheReceiver != null) {
				this.registerReceiver(audioCacheReceiver, iFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver(this); 

			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, iFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver(this); 
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, iFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver(this); 
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, iFilter);
			}
		}
		
		Analytics.onScreenView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Podcast13520_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (this.serviceBound) {
			unbindService(playerConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		// The adapter drops its cache service before the cache connection is unbound below. The
		// cast assumes the adapter set in bindListAdapter.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener) null);
		}

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These views are looked up again when next needed, in setStatusText and in the position
		// receiver.
		trackTitleView = null;
		seekBar = null;
		this.hideRefreshProgress();
		
		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
	/**
	 * Builds "title (album, artist, date) uri" and wraps it in the listening_to string. For
	 * example, title "Ep 1", artist "Ann" and uri "ep1.mp3" give "Ep 1 (Ann) ep1.mp3". Dates go
	 * through DateParser and are shown abbreviated. With no title, the uri alone is used; with a
	 * null item, an empty string.
	 */
	private String formatNowPlaying(AudioItem audioItem) {
		String title = "";
		if (audioItem != null) {
			title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getDate();
				boolean needAlbum = album != null && album.length() > 0;
				boolean needArtist = artist != null && artist.length() > 0;
				boolean needYear = year != null && year.length() > 0;
				if (needAlbum || needArtist || needYear) {
					String description = title + " (";
					if (needAlbum) {
						description += album;
						if (needArtist) {
							description += ", " + artist;
						}
						if (needYear) {
							description += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (needArtist) {
						description += artist;
						if (needYear) {
							description += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (needYear) {
						description += DateUtils.formatDateTime(this,
								DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					description += ")";
					
					title = description;
				}
				
				if (title.length() > 0) {
					title += " ";
				}

				title += audioItem.getUri();
			} else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
			}
		}
		
		return getString(R.string.listening_to, title); 	
	}

    /**
     * Turns a RingtoneManager type into its display name, and throws IllegalArgumentException for
     * any other value.
     */
    private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
	
	/**
	 * Needs mounted external storage, a valid index and a non-live item. A device reporting
	 * PHONE_TYPE_NONE may not set a ringtone but may still set notification and alarm sounds. A
	 * missing TelephonyManager is treated as a phone. The item, folder and type go to
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int playlistIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem audioItem = null;
				if (this.playlist.isValidIndex(playlistIndex)) {
					audioItem = this.playlist.getItem(playlistIndex);
				}
				
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast toast 
							= Toast.makeText(this, 
									getString(R.string.unable_to_set_live_stream, 
									ringtoneTypeName(ringtoneType)),
									Toast.LENGTH_LONG);
						toast.show();
					} else {
						TelephonyManager service = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean hasPhone = service == null ? 
								true : TelephonyManager.PHONE_TYPE_NONE != service.getPhoneType();
						boolean blockRingtone = !hasPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE; 
						if (!blockRingtone) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", audioItem);
							String subdir = this.playlist.getFolder();
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", subdir);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							this.startService(intent);
						} else {
							Toast toast 
								= Toast.makeText(this, 
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG);
							toast.show();
						}
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast 
				= Toast.makeText(this, 
						getString(R.string.unable_to_set_no_external_storage,
						ringtoneTypeName(ringtoneType)),
						Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asynchronous. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
	 * the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long fileMaxAge) {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.action.LOAD", null, 
    			this, Podcast13520_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", fileMaxAge);
    	startService(intent);
	}

	/**
	 * The first call creates the adapter with the cache service, which may still be null. Later
	 * calls swap in the current playlist and attach the cache service only once it is bound. The
	 * saved scroll index and pixel offset written by saveListPosition are then reapplied.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast13520));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			
			SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int index = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				
				this.getListView().setSelectionFromTop(index, top);
			}
			
			// A pending auto-start plays track 0 only when the service is stopped, or paused on
			// another playlist. If the service or playlist is missing, the flag stays set for the
			// next call.
			if (autoStartPending && playlist != null && audioService != null) {
				boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isStopped()
					|| (audioService.isPaused() && !isPlayingList)) {
					this.playTrack(0);
				}
				
				autoStartPending = false;
			}
		}
	}
	
	/**
	 * Called from the track-info callbacks. The task and item are cleared before posting, so a new
	 * request can start while the posted runnable applies the result on the UI thread.
	 */
	void loadTrackInfo(AudioItem audioItem, TrackMetadata trackMetadata) {
		this.trackInfoTask = null;
		this.trackInfoItem = null;
		
		if (this.handler != null) {
			this.handler.post(new TrackInfoRunnable2(this, audioItem, trackMetadata));
		}
	}
	
	// Fills the track info fields from a live stream's metadata, or from the item alone.
	void setTrackInfo(AudioItem audioItem, TrackMetadata trackMetadata) {
		// empty() is compared by identity, so only that shared instance counts as no metadata.
		if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (trackMetadata.getSongTitle().length() > 0) {
				// The stream's song title goes under the item title, separated by a blank line.
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			
			// A non-zero status reads as online. The listener counts and bitrate follow, one per
			// line.
			trackInfoShoutcast = new StringBuilder()
					.append(trackMetadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackMetadata.getCurrentListeners()),
							Integer.valueOf(trackMetadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(trackMetadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(trackMetadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(trackMetadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
    /**
     * Applies the mode to the service and the playlist, and persists it under the key the repeat
     * button reads. One Toast is reused, with its text replaced on each call; a null or empty
     * string shows nothing.
     */
    private void setRepeatMode(RepeatMode newMode, String toastString) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(newMode);
		}
		
		if (this.playlist != null) {
			this.playlist.setRepeatMode(newMode);
		}
		
		SharedPreferences pref = this.getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", newMode.name());
				edit.commit();
			}
		}
		
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	/**
	 * Returns false for null or for the same text as the last fetch, so the same stream is not
	 * queried twice in a row.
	 */
	boolean isNewHtml(String html) {
		boolean isNew = true;
		if (html == null || html.equals(lastFetchedHtml)) {
			isNew = false;
		}
		
		return isNew;
	}
	
	/**
	 * True only when the cache service is bound and a file exists at the cache path for a
	 * non-empty uri.
	 */
	boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
  
    /**
     * The playlist's current index is set first, so the service sees the new track when it is
     * handed the playlist. Stored progress goes out as SEEK_TO when it is 0 or more, for example 0
     * after a rewind. The player is bound if it is not bound yet.
     */
    private void playTrack(int playlistIndex) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(playlistIndex);
		}
    	ListAdapter adapter = this.getListAdapter();
		AudioItem audioItem = (AudioItem) adapter.getItem(playlistIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(this.playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent stateIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			stateIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlistIndex);
			
			if (this.audioCacheService != null) {
				int secsPlayed = this.audioCacheService.getProgress(audioItem.getUri());
				if (secsPlayed >= 0) {
					stateIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", secsPlayed);
				}
			}
			
			startService(stateIntent);
			// Cleared so setStatusText looks the title view up again.
			this.trackTitleView = null;
			
			if (!this.serviceBound) {
				this.serviceBinding = true;
				bindService(stateIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
    }

    // Hands the new playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// The service's copy is compared with the playlist field, which the receivers have
				// already replaced with newPlaylist. If it is that same instance, only the
				// playback state is copied. A different playlist by identity returns without
				// touching the service.
				if (!servicePlaylist.isSameInstance(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					// The service's index is kept when its item still matches the service's
					// current item. Otherwise the current item is searched by item, then by uri.
					// For example, an item now at index 4 moves the selection to 4. An index of -1
					// leaves the selection unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// Copied so onCreateContextMenu can read the playback state from the playlist.
				newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
			}
			
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
    }
    
	/**
	 * Saves the first visible row and its pixel offset from the top (0 when no row is laid out),
	 * plus the playlist's state name and current index.
	 */
	private void saveListPosition() {
		int index = this.getListView().getFirstVisiblePosition();
	    View v = this.getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    
		SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);				
				if (playlist != null) {
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				edit.commit();
			}
		}
	}

	/**
	 * The title view is found lazily, because onStop and playTrack clear it.
	 */
	private void setStatusText(String text) {
    	statusText =  text;
    	if (this.trackTitleView == null) {
    		this.trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	
    	if (this.trackTitleView != null) {
    		this.trackTitleView.setText(text);
    	}
	}

	/**
	 * Many receivers and buttons use this test: the service is bound and holds this same playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	/**
	 * Text precedence. First, an active service's now-playing text (unless it equals no_track)
	 * plus the current item's uri. Next, the playlist's current item formatted by
	 * formatNowPlaying. Last, listening_to with the screen title.
	 */
	private Intent buildShareIntent() {
		Intent intent;
		String title = "";
    	if (this.audioService != null && this.audioService.isActive()) {
	        String serviceStatus =  this.audioService.getNowPlayingText();
	        if (serviceStatus != null
	        	&& serviceStatus.length() > 0
	        	&& !serviceStatus.equals(this.getString(R.string.no_track))) {
	        	title = this.getString(R.string.listening_to, serviceStatus);
	        }
	        
			AudioItem item;
			if ((item = this.audioService.getCurrentItem()) != null) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
    	} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
    		title = this.formatNowPlaying(this.playlist.getCurrentItem());
    	}

        if (title.length() == 0) {
        	title = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        
        return intent;
	}

	/**
	 * If the refresh item exists, a spinner replaces it. Otherwise the request is remembered and
	 * replayed in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		startProgressWhenReady = false;
	}
	
	/**
	 * Builds a playlist with the same name and modes and no tracks set here, and publishes it
	 * through the manager. The resource ids are sent so the service can fill it, and it is saved
	 * to PLAYLIST_FILENAME afterward. PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, hides
	 * the spinner. If building fails, the existing playlist is rebound.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.action.EXPAND", null, 
    			this.getApplicationContext(), Podcast13520_PlaylistManager.class);
    	
		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setName("Podcast13520/podcast_playlist_490533_520144_13520")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(this.getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity(PLAYLIST_CAT + "Podcast13520_Episode");
				
		Playlist newPlaylist = builder.build();
		if (newPlaylist != null) {
			Podcast13520_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast13520_track_files);
		
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast13520_track_titles);
		
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast13520_track_descriptions);

			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast13520_track_types);
			
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG);
			toast.show();
			
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Publishes the current playlist through the manager, then asks the service to write it.
	 * Called from onStop and after PLAYLIST_LOADED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.action.SAVE", null,
				this,
				Podcast13520_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast13520_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			} else {
        		shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}
	
	/**
	 * Loaded and expanded playlists always get repeat mode OFF from here.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Binding with BIND_AUTO_CREATE creates the player service if needed. The START action and
	 * PLAYER_TYPE 2 travel in the bind intent.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			this.serviceBinding = true;
			Intent stateIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this,
					AudioService.class);
			stateIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(stateIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Receives cache service broadcasts while the activity is started, and keeps the list and
	 * autoplay in step with download state.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast13520 podcast;
		
		public AudioCacheServiceReceiver(Podcast13520 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any status change redraws the rows so their cache indicators update.
			if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					boolean autoPlay = false;
					int index = -1;
					if (this.podcast.playlist != null) {
						index = this.podcast.playlist.indexOfUri(uri);
					}
					
					if (index != -1) {
						autoPlay = intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

						if (autoPlay) {
							if (this.podcast.audioService != null) {
								this.podcast.audioService.setPlaylist(this.podcast.playlist);
								this.podcast.audioService.refresh();
								this.podcast.audioService.setActive(true);
							}
							Intent broadIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, 
										this.podcast, AudioService.class);
							
							broadIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
							broadIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
							this.podcast.startService(broadIntent);
							this.podcast.startAudioService();
						}
					}
				}	
			}
			
			else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
				// Shows a toast only when the deleted file belongs to this playlist.
				String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					int index = -1;
					if (this.podcast.playlist != null) {
						index = this.podcast.playlist.indexOfUri(uri);
					}
					
					if (index != -1) {
						Toast toast = Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
						toast.show();
					}	
				}
			}
			
			else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
				// When the cache file has loaded, a LoadCacheTask3 starts and the list is redrawn.
				// The task is cancelled in onStop.
				String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME");
				if (filename != null && filename.equals(CACHE_FILENAME)) {
					this.podcast.cacheLoadTask = new LoadCacheTask3(this.podcast);
					if (this.podcast.cacheLoadTask != null) {
						this.podcast.cacheLoadTask.execute(new Void[0]);
					}
					
					BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}					
				}
			} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			
			else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
				// Shows the cache service's error text, if any, as a long toast.
				String errorText = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (errorText != null && errorText.length() > 0) {
					Toast toast = Toast.makeText(this.podcast, errorText, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Player broadcasts are ignored unless the service is playing this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast13520 podcast;
		
		public AudioServiceReceiver(Podcast13520 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (this.podcast.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
						
					BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.podcast.seekBar != null) {
						// Position updates move the seek bar and time label. They are skipped when
						// seekBar is null, as it is after onStop.
						int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
						this.podcast.seekBar.setProgress(seekPosition);
						String timeString = TimeFormatter.formatMillis(seekPosition);
						if (this.podcast.timeCurrentView == null) {
							this.podcast.timeCurrentView = (TextView) this.podcast.findViewById(R.id.time_current);
						}
						
						if (this.podcast.timeCurrentView != null) {
							this.podcast.timeCurrentView.setText(timeString);
						}
					}
				} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {				
				} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
					// A player error replaces the status text in the title view.
					String text = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
					if (text != null) {
						this.podcast.setStatusText(text);
					}
				}
			}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast13520 podcast;
		
		public SetRingtoneReceiver(Podcast13520 podcast) {
			this.podcast = podcast;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Receives playlist manager results, and swaps the new playlist into the activity, the adapter
	 * and the player.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast13520 podcast;
		
		public PlaylistManagerReceiver(Podcast13520 podcast) {
			this.podcast = podcast;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isPlayingList = false;
			String action = intent.getAction();
			if ("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			      // Decided before the playlist is replaced: the player should take the new list
			      // if it holds none, or holds the old one.
			      if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null
			      					|| this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
			      	isPlayingList = true;
			      }
			      
			      RepeatMode repeatMode = getRepeatMode();
				
				  ShuffleMode shuffleMode = this.podcast.getShuffleMode();
				  Playlist newPlaylist = Podcast13520_PlaylistManager.getCurrentPlaylist();
				  if (newPlaylist != null) {
					  // The new playlist replaces the field, gets the fixed repeat mode and
					  // current shuffle mode, and is synced to the service and rebound. A loaded
					  // list is saved again. invalidateOptionsMenu recomputes the
					  // go-to-current-track item.
					  this.podcast.playlist = newPlaylist;
					  this.podcast.playlist.setRepeatMode(repeatMode);
					  this.podcast.playlist.setShuffleMode(shuffleMode);
					  
					  this.podcast.syncServicePlaylist(this.podcast.playlist);
					  
					  this.podcast.bindListAdapter(this.podcast.getListView());
					  this.podcast.savePlaylist();
					  
					  if (isPlayingList) {
						  this.podcast.audioService.setPlaylist(this.podcast.playlist);
						  this.podcast.audioService.refresh();
					  }
	
					  this.podcast.invalidateOptionsMenu();
				  }
			} else if ("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {		
				// No usable saved copy, so the playlist is rebuilt by expansion.
				this.podcast.expandPlaylist();
			} else if ("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {		
		      // Same handling as a load, except that the result is not saved here, because
		      // expansion already requested SAVE_AFTER_EXPANDING.
		      if (this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null
		      					|| this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
		      	isPlayingList = true;
		      }
		      
		      RepeatMode repeatMode = getRepeatMode();
				
			  ShuffleMode shuffleMode = this.podcast.getShuffleMode();
			  Playlist newPlaylist = Podcast13520_PlaylistManager.getCurrentPlaylist();
			  if (newPlaylist != null) {
				  this.podcast.playlist = newPlaylist;
				  this.podcast.playlist.setRepeatMode(repeatMode);
				  this.podcast.playlist.setShuffleMode(shuffleMode);
				  
				  this.podcast.syncServicePlaylist(this.podcast.playlist);
				  
				  this.podcast.bindListAdapter(this.podcast.getListView());
				  
				  if (isPlayingList) {
					  this.podcast.audioService.setPlaylist(this.podcast.playlist);
					  this.podcast.audioService.refresh();
				  }

				  this.podcast.invalidateOptionsMenu();
			  }

				// The spinner is hidden even when the manager returned no playlist.
				this.podcast.hideRefreshProgress();				
			} else if ("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {		
			} else if ("com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status name is parsed with valueOf, which throws on an unknown name. Only
				// ERROR_EXPANDING hides the spinner.
				String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						this.podcast.hideRefreshProgress();
						break;
						
					default:
						break;
					}
				}		
			}	
		}
	}
}
