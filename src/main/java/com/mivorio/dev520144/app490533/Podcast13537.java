/*
 * Runs the podcast episode list screen: it shows a playlist in a list, binds to the audio player
 * and audio cache services, and drives playback, downloads, sharing, ringtone requests and a track
 * info dialog from buttons, option menus and long-press menus. On create it either builds the
 * playlist from resource arrays or, when the tracks must be expanded, asks the playlist manager
 * service to load a saved JSON file; results return as broadcasts to the receiver classes, which
 * use the package-visible fields and static helpers here. onStart binds both services and
 * registers four receivers, and onStop saves, unbinds and unregisters them, so service calls are
 * preceded by null checks on the service fields.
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

public class Podcast13537 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Static switch that gates the download entries of the long-press menu for every instance of
	 * the screen.
	 */
	private static boolean downloadsEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	//track listing
	Playlist playlist;
	/**
	 * Added to a list position to get the playlist index in item clicks and long-press menus; with
	 * offset 0, list position 5 is track 5.
	 */
	private int playlistOffset;

	/**
	 * True when the track resources describe a playlist the manager must expand; decides whether
	 * onRestart reloads and onStop saves the playlist file, and is kept in the saved state.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When true, the next adapter bind plays track 0 if the player is stopped, or paused on
	 * another playlist, and then clears the flag.
	 */
	boolean startupPending;
	/**
	 * Set when the activity hands over a retained instance for a configuration change and reset in
	 * onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * List scroll state held from onRestoreInstanceState until the next onResume, which applies it
	 * once and drops it.
	 */
	private Parcelable listState;
	
	/**
	 * Refresh action of the options menu; null before the menu is created or when the menu has no
	 * refresh item, in which case spinner requests are only remembered.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * show the spinner once it finds the item.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists and kept in
	 * the saved state.
	 */
	private boolean needRefreshAction;
	//track info
	boolean showingTrackInfo;
	/**
	 * View inflated for the track info dialog; its children are filled each time the dialog is
	 * prepared.
	 */
	private View trackInfoView;
	/**
	 * Texts for the track info dialog, kept in the saved state; an empty or null field hides its
	 * heading, divider and text, except the title, which shows a no-title string instead.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Vertical scroll of the track info view, saved only while the dialog is shown; 0 when absent.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched or shown; saving it lets a recreated screen take the track
	 * info path again.
	 */
	AudioItem trackInfoItem;
	/**
	 * Background task fetching track info; cancelled and cleared in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A live stream URI equal to this value skips the metadata fetch and shows empty metadata;
	 * volatile, so a write on one thread is seen by reads on others.
	 */
	volatile String lastBadHtml;
	
	// audio service
	AudioService audioService;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so one start registers each receiver at most once.
	 */
	private Podcast13537$AudioServiceReceiver audioReceiver;
	private Podcast13537$PlaylistManagerReceiver playlistReceiver;
	private Podcast13537$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cached title view, looked up on demand; cleared in onStop and after a track starts so the
	 * next write looks it up again.
	 */
	private TextView titleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Last text written to the title line, saved so a recreated screen shows it again.
	 */
	private String statusText;
	PlaylistListener playlistListener;
	// audio cache
	AudioCacheService audioCacheService;
	/**
	 * audioCacheBound and audioCacheBinding together keep onStart from binding the cache service
	 * twice; onStop resets both after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private Podcast13537$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Cache data load task; startCacheLoad replaces it and onStop cancels the current one.
	 */
	CacheLoadTask7 cacheLoadTask;
	
	/**
	 * Feature switches: the ringtone, notification and alarm long-press actions only act when
	 * their switch is on, shareEnabled adds the share entry to the long-press menu, and
	 * shareMenuEnabled keeps the share item in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	boolean unusedFlag = false;
	
	/**
	 * serviceBound marks a live player connection and bindRequested a bind already asked for, so
	 * bindPlayerService never stacks a second request; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Single toast reused by setRepeatMode, so each new message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Handler on the thread that creates the activity, used to post track info results and errors
	 * back to it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	
	/**
	 * Play mode read from preferences on each onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
	
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme id only in that case.
	 */
	int themeId = -1;
	private ImageView backgroundImage;
	
	/**
	 * The same connection objects must be passed to bindService and unbindService, so each is
	 * created once per activity and reused.
	 */
	private ServiceConnection playerConnection = new PlayerConnection2(this);

	private ServiceConnection cacheConnection = new CacheConnection4(this);

	private ProgressTicker callbackHolder = new ProgressTicker(new ActivityCallback(this));

	Runnable readyRunnable = new ReadyRunnable(this);
	
	// Static helpers used by the receivers and callbacks.
	static String formatPosition(int position) {
		return TimeFormatter.formatMillis(position);
	}
	
	static void bindListAdapterFor(Podcast13537 activity, ListView listView) {
		activity.bindListAdapter(listView);
	}
	
	/**
	 * Builds the track info texts for a stream. With a song title the title reads item title, two
	 * line separators, song title; otherwise just the item title. The stream block lists online or
	 * offline status, current and unique listeners, peak and maximum listeners and bitrate, one
	 * per line. Null metadata, or the instance returned by TrackMetadata.empty(), keeps only the
	 * item title and an empty stream block. Artist, album and year are cleared in every case, and
	 * the description comes from the item.
	 */
	static void applyTrackMetadata(Podcast13537 activity, AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackTitle = item.getTitle();
			}
			// Any nonzero status counts as online, 0 as offline.
			activity.trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		}
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackDescription = item.getDescription();
	}
	
	static boolean refreshPlayerViews() {
		return false;
	}
	
	/**
	 * True only when the cache service is bound, the path is non-empty and the file the cache maps
	 * it to exists; an unbound service gives false.
	 */
	static boolean isCachedFile(Podcast13537 activity, String path) {
		return activity.audioCacheService != null && path != null && path.length() > 0
				&& new File(activity.audioCacheService.getFilePath(path)).exists();
	}
	
	static void showTrackInfoFor(Podcast13537 activity, AudioItem item, TrackMetadata metadata) {
		activity.loadTrackInfo(item, metadata);
	}
	
	// Hands the given playlist to the audio service, keeping the service's current track and state.
	static void syncServicePlaylist(Podcast13537 activity, Playlist playlist) {
		// Hands the playlist over only when both the player and the playlist exist; with no player
		// playlist yet it is installed directly.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the player already holds the screen's own instance, only the playback state
				// is copied; a different instance must be the same playlist by isSamePlaylist to
				// take over the player's current track.
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						// A different playlist returns before setPlaylist, so the player keeps
						// playing its own list.
						return;
					}
					// The player's index is kept only while it still points at the player's
					// current item; otherwise the item is looked up in the new playlist, first as
					// an item, then by URI, and the index is -1 when the player has no item.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid for the new playlist, such as -1, leaves its
					// current index as it was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copies the player's playback state into the incoming playlist before it is
				// handed over.
				playlist.setPlaybackState(activity.audioService.getPlaybackState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}
	
	static boolean refreshNowPlaying() {
		return false;
	}
	
	static boolean isNewHtmlFor(Podcast13537 activity, String html) {
		return activity.isNewHtml(html);
	}
	
	static boolean isManualControl() {
		return true;
	}
	
	static int resetTrackInfoScroll(Podcast13537 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	static AudioItem clearTrackInfoItem(Podcast13537 activity) {
		activity.trackInfoItem = null;
		return null;
	}
	
	static boolean refreshTrackInfo() {
		return false;
	}
	
	static TrackInfoTask clearTrackInfoTask(Podcast13537 activity) {
		activity.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Looks the time view up once and caches it; a layout without that view makes the call a
	 * no-op.
	 */
	static void setTimeText(Podcast13537 activity, String text) {
		if (activity.timeCurrentView == null) {
			activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
		}
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Goes through setTrackTitle, so the text is also kept in statusText for the saved state.
	 */
	static void setStatusText(Podcast13537 activity, String text) {
		activity.setTrackTitle(text);
	}
	
	/**
	 * Stores the new task in the screen before executing it, so onStop can cancel it.
	 */
	static void startCacheLoad(Podcast13537 activity) {
		activity.cacheLoadTask = new CacheLoadTask7(activity);
		if (activity.cacheLoadTask != null) {
			activity.cacheLoadTask.execute();
		}
	}
	
	static void playFirstTrack(Podcast13537 activity) {
		activity.playTrack(0);
	}
	
	static boolean clearStartupPending(Podcast13537 activity) {
		activity.startupPending = false;
		return false;
	}
	
	static PlaylistListener clearPlaylistListener(Podcast13537 activity) {
		activity.playlistListener = null;
		return null;
	}
	
	/**
	 * Opens the episode screen for the tapped row. The intent carries only TRACK_INDEX, so the
	 * playlist itself is published to the playlist manager first. FLAG_ACTIVITY_CLEAR_TOP clears
	 * any screens above an existing episode screen in the task, and the launch is handed to
	 * LifecycleTracker.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectedTrackIndex = playlistOffset + position;
		if (selectedTrackIndex >= 0) {
			Intent intent = new Intent(this, Podcast13537_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", selectedTrackIndex);
			Podcast13537_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * The share item's provider gets its setup only when shareMenuEnabled is set; otherwise the
	 * item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// The refresh item stays only for expandable playlists; a spinner requested before the
		// menu existed is shown now that the item can be found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) showRefreshProgress(); 
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Picks share text in order: while the player is active, the listening-to string for the
	 * now-playing text (unless it equals the no-track text), followed by a space and the current
	 * item's URI; otherwise the label of the screen's current track; if the text is still empty,
	 * the listening-to string for the screen title. Example: now-playing text X and URI u give the
	 * listening-to text for X, a space, then u.
	 */
	private Intent buildShareIntent() {
		String textToShare = "";
		if (audioService != null && audioService.isActive()) {
			String wrapText = audioService.getNowPlayingText();
			if (wrapText != null && wrapText.length() > 0 && !wrapText.equals(getString(R.string.no_track)))
				textToShare = getString(R.string.listening_to, wrapText);
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (textToShare.length() > 0)
					textToShare += (" " + item.getUri());
				else
					textToShare += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			textToShare = buildTrackLabel(playlist.getCurrentItem());
		}
		if (textToShare.length() == 0)
			textToShare = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
		return shareIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Saves list scroll, the item whose info is being fetched, the track info texts, the refresh
	 * flags and the status text; onCreate reads the same keys back, except listState, which
	 * onRestoreInstanceState takes.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll is read from the live view only while the dialog is shown; otherwise no scroll
		// key is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * For expandable playlists, picks up what the playlist manager reported while the screen was
	 * stopped: an expanded status sends a new expand request, and a saved status reloads the file
	 * with a maximum age of 86,400,000 ms, which is 24 × 60 × 60 × 1000, the same one-day value
	 * onCreate uses.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Podcast13537_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}
	
	/**
	 * Applies the saved list scroll once; nulling it keeps a later resume from jumping back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	/**
	 * Commits list position and playlist state to preferences on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		
		savePlaybackState();
		retainingConfig = false;
	}
	
	/**
	 * Marks a configuration change in progress; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayMode(this);
		// Player binding is guarded by serviceBound and bindRequested, and cache binding by
		// audioCacheBound and audioCacheBinding, so repeated starts send one bind request each.
		bindPlayerService();
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (cacheReceiver == null) {
			// The actions in each filter must match the strings its receiver compares against; an
			// action left out of a filter never reaches its branch in the receiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13537$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		
		// register for the broadcasts from AudioService
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast13537$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13537$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13537$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		Analytics.onScreenView(this, "Podcast");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when the manager is not already saving or expanding.
		if (playlistExpandable && !Podcast13537_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		// Unbinding only when bound; both flags are cleared so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// The adapter drops its cache link, passing null through the PlaylistListener overload,
		// before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener)null);
		}

		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Cached views are dropped; setTrackTitle looks the title up again, and the position
		// receiver falls back to refreshing the player views while seekBar is null.
		titleView = null;
		seekBar = null;
		
		// Clears the spinner and resets progressWhenReady, so a stopped screen does not show the
		// spinner again at the next menu creation.
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
		
		Analytics.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean showTrackInfo = false;
				
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13537_background_image);
		}
		
		// After recreation, the track info fields, status text and refresh flags come back from
		// the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String formatted = "got mLastBad7Html: " + lastBadHtml;
			
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// The track info path is taken again if an item's info was being fetched or the dialog
			// was open.
			showTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Cleared at every create, so the first adapter bind does not play anything by itself.
		startupPending = false;
		
		// When the manager is not already loading or expanding, an expandable playlist is
		// requested from its saved file and the list waits for the load broadcast, while a plain
		// playlist is built from the resource arrays and bound at once. If the manager is busy,
		// only the flags are set and the spinner is shown during an expand.
		if (!Podcast13537_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13537_track_types, R.array.Podcast13537_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 gives 86,400,000 ms, one day; 0 is passed when track info is
				// being shown or restored.
				long maxAgeMilliSecs = (showingTrackInfo || showTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylistFile(maxAgeMilliSecs);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Podcast13537/podcast_playlist_490533_520144_13537")
						.setTracks(this, R.array.Podcast13537_track_files, R.array.Podcast13537_track_titles, R.array.Podcast13537_track_descriptions, R.array.Podcast13537_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13537_Episode")
						.build();
				bindListAdapter(listView);
			}
		} else {
			// After recreation the flags already came from the saved state, so they are computed
			// afresh only on a first creation.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13537_track_types, R.array.Podcast13537_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast13537_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleTracker.onCreate(this, layout);
		
		ActivityHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Publishes a playlist built without tracks to the playlist manager, then asks the manager to
	 * fill it from the track resource arrays and save it afterwards as Podcast13537_playlist.json.
	 * The spinner runs until the receiver handles PLAYLIST_EXPANDED or an ERROR with status
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13537_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Podcast13537/podcast_playlist_490533_520144_13537")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13537_Episode")
			.build();
		if (playlist != null) {
			Podcast13537_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13537_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13537_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13537_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13537_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13537_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the maximum age in
	 * milliseconds; the receiver handles PLAYLIST_LOADED and answers PLAYLIST_NOT_LOADED with an
	 * expand request.
	 */
	private void loadPlaylistFile(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.LOAD", null, this, Podcast13537_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13537_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Cancels any track info task and drops the references to the player, the info item and the
	 * background image and its drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Removes the spinner action view and cancels any pending spinner request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Shows the spinner now if the refresh item exists; otherwise records the request so
	 * onCreateOptionsMenu can show it once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * True only when the player is bound and holds the same playlist as the screen by
	 * isSamePlaylist; the receivers and the prev and next buttons use it to choose between
	 * commanding the player and moving the cursor locally.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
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
	
	/**
	 * Checks before starting the ringtone service: external storage must be mounted, the playlist
	 * and the item must exist, and live streams are refused. A device whose telephony manager
	 * reports PHONE_TYPE_NONE cannot take a phone ringtone, but notification and alarm sounds
	 * still go ahead. Each refusal shows a long toast that names the cause or the sound type.
	 */
	private void setRingtoneFor(int pos, int type) {		
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(pos))
					audioItem = playlist.getItem(pos);
				if (null != audioItem) {
					if (audioItem.getTrackType().isLiveStream()) {
						String target = ringtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, target), Toast.LENGTH_LONG).show();
						return;
					}
					boolean shouldBeAbleToSetRingtone = true;
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null) {
						int phoneType = telephonyManager.getPhoneType();
						shouldBeAbleToSetRingtone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
					}
					// Example: on a device reporting PHONE_TYPE_NONE, TYPE_RINGTONE gets the
					// refusal toast while TYPE_ALARM starts the service.
					if (shouldBeAbleToSetRingtone ||  type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String target = ringtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, target), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any type other than ringtone,
	 * notification or alarm throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
	}	
	
	/**
	 * The go-to-current-track item shows only while the player holds this playlist and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean currentTrackVisible = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(currentTrackVisible && currentTrackIndex != -1);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			}
			case R.id.refresh:
				// Refresh commits list position and playlist state before the expand request
				// replaces the playlist.
				savePlaybackState();
				expandPlaylist();
				
				Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13537");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);

				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				handled = false;
				break;
			}

			// The repeat items need a playlist; without one they stay unhandled and fall through
			// to ActionBarHelper and the superclass.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean currentTrackVisible = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackVisible && currentTrackIndex != -1) {
						Intent intent = new Intent(this, Podcast13537_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrackIndex);
						Podcast13537_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		
		// Items not handled here are offered to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Binds the player with BIND_AUTO_CREATE unless it is bound or a bind was already requested;
	 * setting bindRequested first keeps calls from onStart and the cache receiver from stacking
	 * requests. The intent carries player type 2, the same value used by the play requests.
	 */
	final void bindPlayerService() {
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Applies the mode to the player and the playlist, stores its name under REPEAT_MODE in the
	 * preferences file that the repeat toggle reads, and shows the message in the reused toast; a
	 * null or empty message shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the screen's playlist to the player before the play command, so
					// the index refers to this list; a null playlist sends index 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);

					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13537");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the player holds another playlist, prev and next only move this playlist's
				// cursor and redraw the list, leaving playback as it is.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle repeat.
				RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles from the stored value, not from the playlist: OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF, each with its toast. An unset value counts as OFF,
				// and valueOf throws for a stored name that is no RepeatMode constant.
				switch (repeat) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Builds the share label: the title, then in parentheses the album, artist and short-month
	 * release date, each only if present and separated by commas, then a space and the URI. An
	 * item without a title uses just its URI, and a null item an empty label. Example: title T,
	 * artist A, no album and date D give T (A, formatted D) followed by the URI.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String releaseDate = item.getDate();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasReleaseDate = releaseDate != null && releaseDate.length() > 0;
				
				if (hasAlbum || hasArtist || hasReleaseDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += (", " + artist);
						}
						if (hasReleaseDate) {
							java.util.Date releaseDateObj = DateParser.parse(releaseDate);
							title += (", " + DateUtils.formatDateTime(this, releaseDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
						}
					} else if (hasArtist) {
						title += artist;
						if (hasReleaseDate) {
							java.util.Date releaseDateObj = DateParser.parse(releaseDate);
							title += (", " + DateUtils.formatDateTime(this, releaseDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
						}
					} else if (hasReleaseDate) {
						java.util.Date releaseDateObj = DateParser.parse(releaseDate);
						title += DateUtils.formatDateTime(this, releaseDateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				label = title;
			} else {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					label = item.getUri();
				}
			}
		}
		// The label is wrapped in the listening-to format string even when it is empty.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Stores the first visible row and its pixel offset from the list top, so bindListAdapter can
	 * restore the exact scroll with setSelectionFromTop, plus the playlist state name and current
	 * index; an empty list stores top 0.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each entry's group id selects the action in onContextItemSelected and its item id
		// carries the list position, so both methods must agree on the numbers.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = playlistOffset + info.position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Remote, non-local items not yet cached get download, stream, pause, stop and
				// rewind entries driven by the cache status and the player; cached or local items
				// get play, pause, stop, rewind and delete entries driven by the playlist state.
				if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
					if (downloadsEnabled) {
						CacheStatus status = audioCacheService.getStatus(item.getUri());
						// Download entries appear only when the item is not queued, downloading,
						// downloaded or playing; download-and-play is also withheld while it
						// streams.
						if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus streamStatus = audioCacheService.getStatus(item.getUri());
					if (streamStatus != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING
							&& streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					// Current means the player holds this playlist and this index is the
					// playlist's current one.
					boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Play is offered unless this is the current track and the playlist state is
					// Playing.
					boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					PlaybackState state = playlist.getState();
					if (!isCurrentTrack || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// The share entry is added for every valid row when shareEnabled is set.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		
		Intent intent = null;
		
		// The item id is the list position, so position 2 with offset 0 becomes playlist index 2;
		// an id of -1 goes straight to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;
			switch (item.getGroupId()) {
				// Ringtone, notification and alarm requests run only when their switch is on, but
				// the selection counts as handled either way.
				case 1: {
					if (ringtoneEnabled) {
						setRingtoneFor(index, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtoneFor(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtoneFor(index, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;
				}
				case 4: {
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null) {
								String textToShare = buildTrackLabel(item2);
								if (textToShare.length() == 0)
									textToShare = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, textToShare);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					result = true;
					break;
				}
				// Stores the item and shows progress dialog 3, whose preparation starts the info
				// fetch.
				case 6: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							item2.getTrackType().isLiveStream();
							trackInfoItem = item2;
							showDialog(3);
						}
					}
					result = true;
					break;
				}
				// Download-and-play uses the bound cache service, with true as its third argument;
				// with no bound service it starts the service with a DOWNLOAD intent marked
				// AUTOPLAY, which the cache receiver plays from when the download broadcast
				// returns. Live streams and local items are skipped.
				case 11: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null && item2.isRemote() && !item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(item2.getUri(), false, true);
							else {
								intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
								startService(intent);
							}

							Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13537");
						}
					}
					result = true;
					break;
				}
				// Plain download, the same as above but with false as the third argument and
				// AUTOPLAY false.
				case 12: {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null && item2.isRemote() && !item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(item2.getUri(), false, false);
							else {
								intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					result = true;
					break;
				}
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
					result = true;
					break;
				}
				case 14: {
					playTrack(index);

					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13537");
					result = true;
					break;
				}
				case 15: {
					playTrack(index);

					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13537");
					result = true;
					break;
				}
				// Pause and stop act only on the track the player is on in this playlist; refresh
				// and setActive(true) run before the command is sent.
				case 16: {
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setActive(true);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setActive(true);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;
				}
				// Rewind seeks the player to 0 when the track is current and also resets its
				// stored cache progress to 0; for other tracks only the stored progress is reset,
				// which playTrack later sends as SEEK_TO. The list is redrawn only when something
				// was reset.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean rewound;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUri(index), 0);
							rewound = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							rewound = true;
						} else {
							rewound = false;
						}
						if (rewound) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				}
				// Delete uses the bound cache service, or a DELETE intent when the service is not
				// bound.
				case 19: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					result = true;
					break;
				}
				// Unknown groups return the superclass result directly.
				default: 
					return super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Moves the playlist cursor, then, when the adapter has an item at that index and the player
	 * is bound, hands over the playlist, activates the player and sends a play intent with the
	 * index. The same intent binds the player when the screen is not bound yet. The index is used
	 * as the adapter position unchanged.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
			// A stored progress of 0 or more becomes SEEK_TO, so 42000 is sent as 42000; a
			// negative value sends no seek.
			if (audioCacheService != null) {
				int position = audioCacheService.getProgress(audioItem.getUri());
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			
			// Cleared so the next title write looks the view up again.
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * True for a non-null string different from lastBadHtml; null never counts as new.
	 */
	private boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}

	/**
	 * Clears the task and item fields, then posts the result to the handler so it is handled in a
	 * later pass of the handler's thread, not inside the caller.
	 */
	private void loadTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new DeferredTrackInfo(this, item, metadata));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills the info view from the track fields; dialog 3 starts the fetch that
		// produces them; dialog 0 is prepared by DialogFactory.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						textView.setText(trackTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the new description has been laid out.
							scrollView.post(new DescriptionScrollRunnable3(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams query metadata unless their URI equals lastBadHtml, in which case empty
			// metadata is shown at once. Assets are opened as file descriptors under the playlist
			// folder, and other items are read by URI. Each task reports through a callback that
			// holds this activity and the item.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					if (isNewHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;
						StreamInfoCallback6 listener = new StreamInfoCallback6(this, audioItem);
						MetadataTask metadataTask = new MetadataTask(listener);
						trackInfoTask = metadataTask;
						metadataTask.execute(audioItem.getUri());
					} else {
						loadTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback8 listener = new TrackInfoCallback8(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;
						try {
							String path = audioItem.getUri();
							String folder = playlist.getFolder();
							// Example: folder audio and URI a.mp3 open audio/a.mp3; a null or
							// empty folder uses the URI alone.
							String filename = folder != null && !"".equals(folder) ? folder + "/" + path : path;
							assetInfoTask.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable12(this, audioItem));
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(listener);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no stored item, a runnable is posted and the failure is recorded in
				// analytics.
				if (handler != null)
					handler.post(new NullItemRunnable5(this));
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Creates the playlist adapter on the first call; later calls swap the playlist, and the cache
	 * service when bound, into the existing adapter.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13537));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}

			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// Restores the scroll saved by savePlaybackState; without saved values both
				// default to 0, the top of the list.
				getListView().setSelectionFromTop(index, top);
			}
			
			// A pending startup plays track 0 when the player is stopped, or paused on another
			// playlist, and the flag is cleared either way.
			if (startupPending && playlist != null && audioService != null) {
				boolean currentTrackVisible = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !currentTrackVisible)) {
					playTrack(0);
				}
				startupPending = false;
			}
		}
	}
	
	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track info alert around a newly inflated view
	 * kept in trackInfoView, and 3 is an indeterminate progress dialog. The framework creates each
	 * id once and calls onPrepareDialog before every show, so content that changes per show is
	 * filled there.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this))
					.setOnCancelListener(new InfoDialogCancelListener(this))
					.create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener11(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * Publishes the current playlist to the manager and asks it to save the playlist as
	 * Podcast13537_playlist.json.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.SAVE", null, this, Podcast13537_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13537_playlist.json");
		Podcast13537_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Keeps statusText in step for the saved state and writes the text to the title view, which is
	 * looked up on demand and skipped when the layout lacks it.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}
}
