/*
 * Shows one podcast's episodes as a list and drives their playback, downloading and sharing. The
 * list comes either straight from resource arrays or, when those arrays make the playlist
 * expandable, from a playlist manager service. That service loads, expands and saves the list as
 * JSON and reports back through broadcasts. onStart binds the playback and cache services and
 * registers four receivers, and onStop saves the playlist, unbinds the services and unregisters
 * the receivers. Receivers and helper objects reach into package-private fields such as playlist,
 * audioService and seekBar, so those fields are null-checked throughout.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Podcast13539 extends SherlockListActivity
		implements View.OnClickListener {
	/**
	 * Theme id; -1 means not resolved yet, and onCreate then asks ActionBarHelper for it.
	 */
	int themeStyle = -1;
	
	/**
	 * Static, so it is shared by all instances; when false the context menu offers no download
	 * items.
	 */
	static boolean cacheEnabled = true;
	
	/**
	 * Refresh action in the options menu; it is null before onCreateOptionsMenu runs and whenever
	 * needRefreshAction is false, and then showRefreshProgress defers the spinner instead.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item; it is set for an expandable playlist and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Playlist on screen; null until onCreate builds it or the playlist manager delivers it, and
	 * replaced wholesale by the playlist receiver.
	 */
	Playlist playlist;

	private boolean retainingConfig;
	/**
	 * List scroll state held from save or restore until onResume applies it once and clears it.
	 */
	private Parcelable listState;

	PlaylistListener listCallback;
	/**
	 * Offset from list positions to playlist indexes, added in the context-menu and click
	 * handlers; it is private and never assigned, so it stays 0.
	 */
	private int playlistOffset;

	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created lazily and reused by setRepeatMode, which only changes its text before each show.
	 */
	private Toast statusToast = null;

	boolean serviceBound = false;
	/**
	 * Marks a bind already requested, so startAudioService does not bind twice; onStop clears both
	 * flags after unbinding.
	 */
	private boolean serviceBinding = false;

	boolean cacheServiceBound;
	private boolean cacheServiceBinding;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Switches for menu features: the ringtone, notification and alarm actions run only when their
	 * switch is on, and share is added to the context menu only while shareMenuEnabled is set.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;

	/**
	 * isTrackChanged compares against this to decide whether a live stream's info must be fetched
	 * again; it is carried across recreation in the saved state.
	 */
	volatile String lastTrackUrl;
	/**
	 * Track whose info dialog is pending; set before showDialog(DIALOG_GETTING_TRACK_INFO) and
	 * cleared when results arrive or the fetch fails.
	 */
	AudioItem infoTrack;
	CacheLoadTask5 loadCacheTask;
	/**
	 * True when the resource arrays describe a playlist the manager must expand; onCreate,
	 * onRestart and onStop use it to decide whether to involve the manager service.
	 */
	private boolean playlistIsExpandable;
	
	/**
	 * Context-menu group ids; onContextItemSelected switches on the group, while each item's id
	 * carries the list position it was built for.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int SHOW_TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int DOWNLOAD_CONTEXT_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_ONLY_CONTEXT_MENU_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID = 13;
	private static final int STREAM_CONTEXT_MENU_GROUP_ID = 14;
	private static final int STREAM_ONLY_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int REWIND_CONTEXT_MENU_GROUP_ID = 18;
	private static final int DELETE_CONTEXT_MENU_GROUP_ID = 19;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it.
	 */
	private static final int DIALOG_DEFAULT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private ImageView backgroundImage;
	boolean defaultFlag = false;
	private String statusText;

	private TextView titleView;
	private View trackInfoView;

	/**
	 * Whether the track info dialog is showing; saved with the instance state, and while true the
	 * scroll offset of its text is saved as well.
	 */
	boolean showingTrackInfo;

	private int lastRotation = -1;

	/**
	 * When set, populateList may start track 0 and then clears the flag after one check.
	 */
	boolean needsSync;

	TrackInfoTask trackInfoTask;

	/**
	 * Created on the thread that builds the activity, so runnables posted here run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it, and it is saved under StartProgressWhenActionReady.
	 */
	private boolean progressRunning;

	/**
	 * Dialog texts filled by calculateInfoDescription and kept across recreation; trackInfoScrollY
	 * holds the dialog's scroll offset.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Bound playback service; null until the connection supplies it, and set back to null in
	 * onDestroy.
	 */
	AudioService audioService;

	/**
	 * Bound cache service; while it is null, cache actions fall back to starting the service with
	 * an intent.
	 */
	AudioCacheService audioCacheService;
	
	TextView currentTimeView;

	SeekBar seekBar;

	private Podcast13539$AudioServiceReceiver audioServiceReceiver;

	private Podcast13539$AudioCacheServiceReceiver audioCacheReceiver;

	private Podcast13539$SetRingtoneReceiver ringtoneReceiver;

	private Podcast13539$PlaylistManagerReceiver playlistReceiver;

	private ServiceConnection playServiceConnection =
		new PlayerConnection(this);

	private ServiceConnection cacheServiceConnection =
		new CacheConnection(this);

	private ProgressTicker seekBarListener =
		new ProgressTicker(new BlinkRunnable(this));

	Runnable updateRunnable = new PlaylistProgressRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);
		
		// A theme id set before onCreate is kept; only -1 triggers the lookup.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false,
					themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeStyle);
		}

		// Becomes true when a track-info request was in progress before recreation, and then the
		// stale check below gets a zero age limit.
		boolean restoredShowingInfo = false;
		
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.podcast13539_background_image);
		}
		
		// Reads what onSaveInstanceState wrote; the keys must match exactly, including
		// LastBad7Html and StartProgressWhenActionReady.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastTrackUrl = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastTrackUrl;
			infoTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (infoTrack != null) {
				restoredShowingInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				showStatus(statusText);
			}
			
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		
		// When the playlist manager is idle, the playlist source is decided now; otherwise the
		// screen waits for the manager's broadcast.
		if (!Podcast13539_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistIsExpandable =
				Playlist.isExpandable(this,
					R.array.Podcast13539_track_types,
					R.array.Podcast13539_track_files);
			if (this.playlistIsExpandable) {
				needRefreshAction = true;
				// A day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000), sent as the maximum
				// age of the saved playlist; showing or restoring the info dialog lowers it to 0.
				long minAge = 24 * 60 * 60 * 1000;
				minAge = showingTrackInfo ? 0 : minAge;
				minAge = restoredShowingInfo ? 0 : minAge;
				loadPlaylistIfStale(minAge);
			} else {
				// For a non-expandable playlist, the list is built here from the four resource
				// arrays and filled at once, with no broadcast round trip.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast13539/podcast_playlist_490533_520144_13539")
					.setTracks(this,
							R.array.Podcast13539_track_files,
							R.array.Podcast13539_track_titles,
							R.array.Podcast13539_track_descriptions,
							R.array.Podcast13539_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13539_Episode")
					.build();
				populateList(list);
			}
		} else {
			// With the manager busy, a fresh start works out the refresh flag again, while after
			// recreation the restored values stand; the spinner shows only while an expansion is
			// running.
			if (savedInstanceState == null) {
				this.playlistIsExpandable =
					Playlist.isExpandable(this,
							R.array.Podcast13539_track_types,
							R.array.Podcast13539_track_files);
				needRefreshAction = this.playlistIsExpandable; 
			}
			if (Podcast13539_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityHelper.init(this);
		
		Display display =
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// With the share action enabled, the item carries a share provider that gets the intent
		// from buildShareIntent; otherwise the item is removed.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider =
					(ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only for an expandable playlist, and holding a reference to it
		// lets showRefreshProgress swap in the spinner.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				// Progress was requested before the refresh item existed.
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Stops any info fetch still running and drops it together with the pending track.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		infoTrack = null;
		
		audioService = null;

		// Releases the background view's drawables so the view keeps no image once the activity is
		// gone.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		
		switch (item.getItemId()) {
		case R.id.refresh:
			// Saves the scroll position first; populateList restores it when the expanded list
			// arrives.
			savePosition();
			expandPlaylist();
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13539");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			consumed = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			consumed = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode mode = ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			break;
		}
		// Repeat modes apply only when a playlist exists; without one, the item passes on to
		// ActionBarHelper and the superclass.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		case R.id.preferences:
			Intent preferencesIntent =
				new Intent(this, PodcastPreferences.class);
			startActivity(preferencesIntent);
			consumed = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			consumed = true;
			break;
		// Opens the episode screen only when the service holds this same playlist and a track is
		// current; the playlist is first set as the manager's current playlist.
		case R.id.goto_current_track:
			boolean gotoCurrent = false;
			if (playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int track = playlist.getCurrentIndex();
				if (isPlaylist && track != -1) {
					Intent gotoIntent = new Intent(
							this,
							Podcast13539_Episode.class); 
					gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					gotoIntent.putExtra("TRACK_INDEX", track);
					Podcast13539_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(gotoIntent);
					gotoCurrent = true;
				}
			}
			if (!gotoCurrent) {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			consumed = true;
			break;
		default:
			break;
		}
		
		// Items this switch does not consume go to ActionBarHelper first and then to the
		// superclass.
		return consumed ? true :
			ActionBarHelper.handleMenuItem(this, item) ? true :
			super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		int id = view.getId();
		// The service gets this playlist before the play intent so TRACK_INDEX matches it; with no
		// playlist, index 0 is sent.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
						2);
				startService(playIntent);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13539");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// While the service plays this playlist, prev and next go through the service;
			// otherwise only the playlist's own current index moves, and the list redraws to show
			// it.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				getString(R.string.audio_shuffle_is_on);
			} else {
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Begins from the service's current mode, or from OFF when no service is bound.
			RepeatMode mode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast naming the
			// new mode.
			switch (mode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();

		// Saves the scroll position and playback state each time the screen leaves the foreground.
		savePosition();
		
		retainingConfig = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applies the restored list state once and drops it, so later resumes keep the user's
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on return: an EXPANDED status expands again,
		// and a SAVED one asks for a load with a one-day maximum age.
		if (playlistIsExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Podcast13539_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is already saving or expanding, so no second save is queued
		// during that work.
		if (playlistIsExpandable && !Podcast13539_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadCacheTask != null) {
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}
		
		// Unbinds and clears both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(playServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		// Detaches the cache service from the adapter before unbinding it, so the adapter no
		// longer holds it.
		PlaylistAdapter adapter =
			(PlaylistAdapter) getListAdapter(); 
		if (adapter != null) {
			adapter.setCacheService(null);
		}
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		
		// Each receiver field goes back to null because onStart registers only receivers whose
		// field is null; a leftover reference would skip registration.
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// With these views dropped, showStatus looks up the title again, and the playback receiver
		// ignores positions until seekBar is set.
		titleView = null;
		seekBar = null;

		// Clears the spinner and also any deferred spinner request, because progressRunning is
		// reset.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

		playMode = PodcastPreferences.getPlayMode(this);

		// Binds the playback service unless it is already bound or binding.
		startAudioService();

		// cacheServiceBinding keeps a second bind from starting while the first is still
		// connecting.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", 
					null, this, AudioCacheService.class),
					cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each action handled by the cache receiver must be listed here; an action left out of the
		// filter never reaches onReceive.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13539$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13539$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13539$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
				"com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13539$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
        Analytics.onScreenView(this, "Podcast");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, so a return without recreation applies it
		// again in onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (infoTrack != null) {
			outState.putParcelable("GettingTrackInfo", infoTrack);
		}
		outState.putString("LastBad7Html", lastTrackUrl);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog shows; otherwise the key is left out,
		// and onCreate reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Keys here must match those read back in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, once the list is showing.
		listState = savedInstanceState.getParcelable("listState");
	}

	void populateList(ListView list) {
		if (list != null) {
			// Creates the adapter on first use; later calls only swap in its playlist and cache
			// service, so the list keeps the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
					this, playlist, audioCacheService,
					com.mivorio.dev520144.app490533.R.layout.podcast_list_row_podcast13539));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter(); 
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			// Restores what savePosition stored, the first visible row and its top offset in
			// pixels; both read 0 when nothing was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, top);
			}
			// Starts track 0 when the service is stopped, or when it is paused on a different
			// playlist (&& binds tighter than ||); a service paused on this playlist is left
			// alone, and the flag is cleared after one check.
			if (needsSync && playlist != null && audioService != null) {
				boolean syncRequired =
					playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						audioService.isPaused() && !syncRequired) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Called after the specified track's metadata has been retrieved and we are
	 * ready to show the results in a dialog.
	 * 
	 * @param item
	 *            the track whose info is shown
	 * @param info
	 *            the track info object
	 */
	void showTrackInfo(AudioItem item, TrackMetadata info) {
		// Clearing both fields marks the fetch as finished; the dialog work runs through a
		// runnable posted to the handler.
		trackInfoTask = null;
		infoTrack = null;
		
		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable(this, item, info));
		}
	}

	/**
	 * Fills the track info fields from the item and its retrieved metadata.
	 */
	void calculateInfoDescription(AudioItem item, TrackMetadata info) {
		// Empty metadata is tested by reference against TrackMetadata.empty(), so only that exact
		// object or null takes the bare-title branch.
		if (info != null && info != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// With a song title, the dialog title is the track title, a blank line and then
				// the song, e.g. "Ep 4", two separators, "Intro".
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines of stream statistics: online or offline by a nonzero status, current and
			// unique listeners, peak, maximum and bitrate, joined by the platform line separator.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
						info.getCurrentListeners(), info.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
						info.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
						info.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
						info.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked, which makes onPrepareDialog hide those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	private String describeTrack(AudioItem track) {
		String description;
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String date = track.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// Builds "title (artist, album, date)" from whichever parts are present, e.g. "Ep
				// 4" with only album "Season 1" gives "Ep 4 (Season 1)"; the date is parsed by
				// DateParser and shown with an abbreviated month.
				if (hasArtist || hasAlbum || hasDate) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasDate) {
						details = details + DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					title = details + ")";
				}
				// The URI follows the title after one space; with no title only the URI is used,
				// and with neither the description is empty.
				description = (title.length() > 0 ? title + " " : title) + track.getUri();
			} else {
				String uri = track.getUri();
				if (uri != null && uri.length() > 0) {
					description = track.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		// The result is the listening_to string formatted with the description, whatever that
		// description is.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Changes the system sound (ringtone, notification, or alarm) to the item
	 * at the specified position.
	 * 
	 * @param position
	 *            the position of the item in the list
	 * @param ringtoneType
	 *            the type of sound to change [
	 *            {@link RingtoneManager#TYPE_RINGTONE },
	 *            {@link RingtoneManager#TYPE_NOTIFICATION}, or
	 *            {@link RingtoneManager#TYPE_ALARM} ]
	 */
	private void setAsSound(int position, int ringtoneType) {
		String sdcardState = Environment.getExternalStorageState();
		// Requires mounted external storage; otherwise a toast names the sound type.
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot become a system sound and are refused with a toast.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Assumes GSM when no TelephonyManager is available, so only a device that
						// reports PHONE_TYPE_NONE is kept from setting a ringtone; notification
						// and alarm sounds go ahead either way.
						int phoneType = TelephonyManager.PHONE_TYPE_GSM;
						TelephonyManager telephonyManager =
								(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (telephonyManager != null) {
							phoneType = telephonyManager.getPhoneType();
						}
						if (phoneType != TelephonyManager.PHONE_TYPE_NONE ||
								ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// SetRingtoneService makes the change from the item, the playlist
							// folder and the sound type.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG)
								.show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shown under the same test that onOptionsItemSelected applies: the service holds the same
		// playlist and the current index is not -1.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int track = playlist.getCurrentIndex();
				item.setVisible(isPlaylist && track != -1);
			} else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_DEFAULT:
				dialog = DialogFactory.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
				// child views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PositiveButtonListener(this))
					.setOnCancelListener(new DialogCancelListener(this));
				dialog = builder.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Indeterminate progress while metadata loads; cancelling it is handled by
				// ProgressCancelListener9.
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(
						R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setOnCancelListener(
						new ProgressCancelListener9(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Prepares the track info dialogs before they're displayed, filling in the
	 * track info or starting its retrieval.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section (artist, album, year, stream statistics, description) shows with its
			// heading and divider only when its text is non-empty, and is set to GONE otherwise;
			// the title instead falls back to a placeholder.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText =
					(TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					String title = trackInfoTitle;
					if (title != null && title.length() > 0) {
						titleText.setText(title);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView) trackInfoView.findViewById(R.id.artist_text);
				String artist = trackInfoArtist;
				if (artist != null && artist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView) trackInfoView.findViewById(R.id.album_text);
				String album = trackInfoAlbum;
				if (album != null && album.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(album);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView) trackInfoView.findViewById(R.id.year_text);
				String year = trackInfoYear;
				if (year != null && year.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(year);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				String shoutcast = trackInfoShoutcast;
				if (shoutcast != null && shoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(shoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
					(TextView) trackInfoView.findViewById(R.id.description_text);
				String description = trackInfoDescription;
				if (description != null && description.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(description);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollview =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new ScrollToBottomRunnable(this, scrollview));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Picks the fetch by track type: a live stream is queried only when its URI differs
			// from lastTrackUrl and is otherwise shown with empty metadata, a bundled asset is
			// opened by file descriptor, and any other track is read by its URI.
			AudioItem track = infoTrack;
			if (track != null) {
				if (track.getTrackType().isLiveStream()) {
					if (isTrackChanged(track.getUri())) {
						infoTrack = track; 
						MetadataTask task = new MetadataTask(
							new TrackErrorListener(this, track));
						trackInfoTask = task;
						task.execute(track.getUri());
					} else {
						showTrackInfo(track, TrackMetadata.empty());
					}
				} else {
					infoTrack = track; 
					MetadataListener listener = new MetadataListener(this, track);
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							// The asset path is the playlist folder, a slash and the URI, e.g.
							// "audio" and "ep4.mp3" give "audio/ep4.mp3"; an empty folder leaves
							// the name as it is.
							String fileName = track.getUri();
							String path = playlist.getFolder();
							if (path != null && !"".equals(path)) {
								fileName = path + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							infoTrack = null;
							if (handler != null) {
								handler.post(new AssetErrorRunnable(this, track));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(track.getUri());
					}
				}
			} else {
				// With no pending track, an error runnable is posted and the failure is recorded.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_DEFAULT) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View source,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, source, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the adapter position, not realPosition; onContextItemSelected adds
		// the offset again.
		int realPosition = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(realPosition)) {
			AudioItem item = playlist.getItem(realPosition); 
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Remote, non-local, uncached items get the download and stream choices; every
				// other item gets play, pause, stop, rewind and delete as they apply.
				if (item != null && item.isRemote() && !item.isLocalFile() &&
						!audioCacheService.isCached(item.getUri())) {
					String fileUrl;
					if (cacheEnabled) {
						fileUrl = item.getUri();
						boolean canDownload = false;
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService.getStatus(fileUrl);
							// Download is offered unless the URL is queued, downloading,
							// downloaded or playing; download-and-play is also held back while the
							// URL is streaming.
							if (status != CacheStatus.QUEUED &&
									status != CacheStatus.DOWNLOADING &&
									status != CacheStatus.DOWNLOADED &&
									status != CacheStatus.PLAYING) {
								canDownload = true;
							}
						}
						if (canDownload) {
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(DOWNLOAD_CONTEXT_MENU_GROUP_ID, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(DOWNLOAD_ONLY_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					boolean canCancelDownload = false;
					fileUrl = item.getUri();
					if (audioCacheService != null) {
						if (audioCacheService.getStatus(fileUrl) == CacheStatus.DOWNLOADING) {
							canCancelDownload = true;
						}
					}
					if (canCancelDownload) {
						menu.add(CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					fileUrl = item.getUri();
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(fileUrl);
						// Stream is offered unless the URL is streaming, downloading, downloaded
						// or playing.
						if (status != CacheStatus.STREAMING &&
								status != CacheStatus.DOWNLOADING &&
								status != CacheStatus.DOWNLOADED &&
								status != CacheStatus.PLAYING) {
							canStream = true;
						}
					}
					if (canStream) {
						menu.add(STREAM_CONTEXT_MENU_GROUP_ID, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					
					boolean isSelectedPlaylist = audioService != null &&
							playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isSelectedItem = isSelectedPlaylist &&
							playlist.isCurrentIndex(realPosition);
					// Pause needs this item to be the service's current track while the service
					// plays; stop needs playing or paused, and rewind then needs a position above
					// 0.
					if (isSelectedItem && audioService.isPlaying()) {
						menu.add(PAUSE_CONTEXT_MENU_GROUP_ID, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (isSelectedItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(STOP_CONTEXT_MENU_GROUP_ID, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null &&
								(audioService.getPosition() > 0)) {
							menu.add(REWIND_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						// For any other item, rewind appears when the cache service holds a saved
						// progress above 0 for its URI.
						if (audioCacheService.getProgress(item.getUri()) > 0) {
							menu.add(REWIND_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean isSelectedPlaylist = audioService != null &&
							playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isSelectedItem = isSelectedPlaylist &&
							playlist.isCurrentIndex(realPosition);
					// Here the playlist's own state decides: play unless this item is current and
					// playing, pause while playing or preparing, and stop unless stopped.
					PlaybackState playbackState = playlist.getState();
					if (!isSelectedItem || playbackState != PlaybackState.Playing) {
						menu.add(STREAM_ONLY_CONTEXT_MENU_GROUP_ID, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isSelectedItem) {
						if (playbackState == PlaybackState.Playing ||
								playbackState == PlaybackState.Preparing) {
							menu.add(PAUSE_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (playbackState != PlaybackState.Stopped) {
							menu.add(STOP_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null &&
								(audioService.getPosition() > 0)) {
							menu.add(REWIND_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getProgress(item.getUri()) > 0) {
							menu.add(REWIND_CONTEXT_MENU_GROUP_ID, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(DELETE_CONTEXT_MENU_GROUP_ID, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// The id is the adapter position stored when the menu was built; an id of -1 is passed to
		// the superclass.
		int position = item.getItemId();
		if (position != -1) {
			position += playlistOffset;
			switch (item.getGroupId()) { 
			case DELETE_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// With the cache service bound the call is direct; otherwise an intent
						// carrying the same URI starts the service to do it.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case RINGTONE_CONTEXT_MENU_GROUP_ID:
				// Each sound type runs only when its switch is on.
				if (ringtoneMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_CONTEXT_MENU_GROUP_ID:
				if (notificationMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_CONTEXT_MENU_GROUP_ID:
				if (alarmMenuEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHOW_TRACK_INFO_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Stored before showDialog so onPrepareDialog finds the track.
						infoTrack = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case SHARE_CONTEXT_MENU_GROUP_ID:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String share = describeTrack(audioItem);
							// Falls back to the screen title when the track description is empty.
							if (share.length() == 0) {
								share = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, share);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() &&
							!audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// The two download groups differ only in autoplay, true here and false
							// below; the final argument matches the AUTOPLAY extra of the intent
							// path, which the cache receiver checks before starting playback.
							audioCacheService.download(audioItem.getUri(), false, true); 
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13539");
					}
				}
				break;
			case DOWNLOAD_ONLY_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() &&
							!audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false); 
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case STREAM_CONTEXT_MENU_GROUP_ID:
				// Both stream groups play the offset position through playTrack.
				playTrack(position);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13539");
				break;
			case STREAM_ONLY_CONTEXT_MENU_GROUP_ID:
				playTrack(position);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13539");
				break;
			case PAUSE_CONTEXT_MENU_GROUP_ID:
				// Pause and stop act only on the service's current track of this same playlist,
				// and refresh and activate the service before the intent.
				boolean isSelectedPlaylist = audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isSelectedItem = isSelectedPlaylist &&
						playlist.isCurrentIndex(position);
				if (isSelectedItem) {
					audioService.refresh();
					audioService.setActive(true);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case STOP_CONTEXT_MENU_GROUP_ID:
				isSelectedPlaylist = audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist());
				isSelectedItem = isSelectedPlaylist &&
						playlist.isCurrentIndex(position);
				if (isSelectedItem) {
					audioService.refresh();
					audioService.setActive(true);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			case REWIND_CONTEXT_MENU_GROUP_ID:
				// Rewinding the playing item seeks it to 0 and clears its saved progress; for any
				// other item only the saved progress is cleared, which needs the cache service.
				if (audioService != null && playlist != null) {
					isSelectedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					isSelectedItem = isSelectedPlaylist &&
							playlist.isCurrentIndex(position);
					boolean doUpdate = false;
					if (isSelectedItem) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						doUpdate = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							doUpdate = true;
						}
					}
					if (doUpdate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Opens the episode screen after any pending lifecycle work, by way of LifecycleTracker.launch.
		int realPosition = position + playlistOffset;
		// Negative positions are skipped; the playlist is set as the manager's current one before
		// launch, as for the go-to-current menu item.
		if (realPosition >= 0) {
			Intent intent = new Intent(this, Podcast13539_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", realPosition);
			Podcast13539_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this,
					new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Gets the label to use for the specified type of ringtone.
	 * 
	 * @param ringtoneType
	 *            the type of ringtone [
	 *            {@link RingtoneManager#TYPE_RINGTONE },
	 *            {@link RingtoneManager#TYPE_NOTIFICATION}, or {@link RingtoneManager#TYPE_ALARM}
	 *            ]
	 * @return the label that represents the ringtone type
	 */
	private String getTypeLabel(int ringtoneType) {
		String label = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			// Any other type throws, so callers must pass one of the three RingtoneManager
			// constants.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	final boolean isPlayingPlaylist() {
		// True only when the service and the playlist both exist and the service holds this same
		// playlist; the receivers and prev/next depend on it.
		return audioService != null && playlist != null && 
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private Intent buildShareIntent() {
		String title = "";
		// While the service is active, the text is the now-playing line (unless it equals the
		// no_track text) plus the current item's URI after a space; otherwise it describes the
		// playlist's current track.
		if (audioService != null && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(
					getString(R.string.no_track))) {
				// The currently-playing song title was received.
				title = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null) {
				if (title.length() > 0) {
					title += " ";
				}
				title += nowPlaying.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = describeTrack(playlist.getCurrentItem());
		}
		// With nothing to describe, the text falls back to the screen title.
		if (title.length() == 0) {
			title = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeStyle));
		}
		// Plain-text share intent carrying the track title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}
	
	private void savePosition() {
		// Stores the first visible row and its top pixel offset, which populateList passes to
		// setSelectionFromTop; a list with no rows stores a top of 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				// The playback state name and current index are stored too, under playerState and
				// currentTrack.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private void loadPlaylistIfStale(long minAge) {
		// Asks the manager service to load the saved JSON playlist with the given maximum age; the
		// playlist receiver handles the LOADED or NOT_LOADED broadcast that follows.
		Intent loadIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.action.LOAD",
			null, this, Podcast13539_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
			"Podcast13539_playlist.json");
		loadIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", minAge);
		startService(loadIntent);
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	final void startAudioService() {
		// BIND_AUTO_CREATE creates the service if needed; serviceBinding stops repeat binds until
		// onStop clears it.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
				"com.mivorio.dev520144.app490533.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
					2);
			bindService(intent, playServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	private void setRepeatMode(RepeatMode mode, String status) {
		// Sets the mode on the service and on the playlist, stores its name under REPEAT_MODE in
		// the named preferences file, and shows the status text when one is given.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (status != null && status.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	boolean isFileCached(String uri) {
		// True only for a non-empty URI whose cache path exists as a file; false while the cache
		// service is unbound.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}

	private void showRefreshProgress() {
		// Without the menu item yet, the request is kept in progressRunning and
		// onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRunning = false;
	}
	
	void showStatus(String status) {
		// The text is kept in statusText so it survives recreation, and the title view is looked
		// up lazily because onStop clears it.
		statusText = status;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(status);
		}
	}

	void showCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	void loadCache() {
		// Each call replaces the field with a new task, and onStop can cancel only the latest one.
		loadCacheTask = new CacheLoadTask5(this);
		if (loadCacheTask != null) {
			loadCacheTask.execute();
		}
	}

	boolean isTrackChanged(String url) {
		// A null URL counts as unchanged; any other URL that differs from lastTrackUrl, including
		// when that field is null, counts as changed.
		return url != null && !url.equals(lastTrackUrl);
	}
    
	void sync(Playlist newPlaylist) {
		// Hands newPlaylist to the service but keeps its current track: when the service holds
		// another instance of the same playlist, the index is copied over, or found again by item
		// and then by URI.
		if (audioService == null || newPlaylist == null) {
			return;
		}
		Playlist oldPlaylist = audioService.getPlaylist();
		if (oldPlaylist != null) {
			Playlist.checkState();
			// When the service already holds the screen's playlist object, index matching is
			// skipped.
			if (!oldPlaylist.isSameInstance(playlist)) {
				// A different playlist in the service is left untouched.
				if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
					return;
				}
				int trackIndex = oldPlaylist.getCurrentIndex();
				// E.g. if old index 3 still holds the playing item, 3 is kept; if a refresh moved
				// that item to 5, indexOf finds 5.
				if (trackIndex == -1 || !AudioItem.isSame(
						oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
					AudioItem track = audioService.getCurrentItem();
					if (track != null) {
						trackIndex = newPlaylist.indexOf(track);
						if (trackIndex == -1) {
							trackIndex = newPlaylist.indexOfUri(track.getUri()); 
						}
					} else {
						trackIndex = -1;
					}
				}
				// An index of -1 or out of range leaves the new playlist's current index
				// unchanged.
				if (newPlaylist.isValidIndex(trackIndex)) {
					newPlaylist.setCurrentIndex(trackIndex);
				}
			}
			// The service's repeat mode overrides the one set on newPlaylist.
			newPlaylist.setRepeatMode(audioService.getRepeatMode());
		}
		// A service with no playlist takes the new one as it is.
		audioService.setPlaylist(newPlaylist);
		audioService.refresh();
	}

	final void savePlaylist() {
		// The playlist reaches the manager through its static current playlist, not the intent, so
		// it is set just before the service starts.
		Intent saveIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.action.SAVE",
			null, this, Podcast13539_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
			"Podcast13539_playlist.json");
		Podcast13539_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	final void expandPlaylist() {
		Intent expandIntent =
			new Intent("com.mivorio.dev520144.app490533.Podcast13539.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast13539_PlaylistManager.class);
		// Builds a named playlist without tracks, makes it the manager's current playlist and
		// sends the four resource array ids with SAVE_AFTER_EXPANDING set; the spinner stays until
		// EXPANDED or an expanding error arrives.
		Playlist loadedPlaylist = new PlaylistBuilder(this)
			.setName("Podcast13539/podcast_playlist_490533_520144_13539")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13539_Episode")
			.build();
		if (loadedPlaylist != null) {
			Podcast13539_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast13539_track_files);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast13539_track_titles);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast13539_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast13539_track_types);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
				"Podcast13539_playlist.json");
			expandIntent.putExtra(
					"com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	void playTrack(int index) {
		final Playlist p = playlist;
		if (p != null) {
			// The current index is set first so the service, once handed this playlist, starts at
			// the same track.
			p.setCurrentIndex(index);
		}
		// The track is read from the adapter at the same index, so an adapter must be set and the
		// index must fall inside it.
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(p);
				audioService.refresh();
				audioService.setActive(true);
				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
				if (audioCacheService != null) {
					int offsetMsecs = audioCacheService.getProgress(track.getUri());
					// A saved progress of 0 ms or more is sent as SEEK_TO so playback resumes
					// there; a negative value sends no seek.
					if (offsetMsecs >= 0) {
						playIntent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", offsetMsecs);
					}
				}
				startService(playIntent);
				// Dropped so showStatus looks the title view up again.
				titleView = null;
				// Binds with the play intent when not bound yet, and marks the bind as requested.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playIntent, playServiceConnection,
						Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Called when the player is bound and when the progress runnable finds no seek bar; this list
	 * keeps no playback views of its own to refresh.
	 */
	static void refreshPlaybackState() {
	}

}
