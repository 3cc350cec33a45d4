/*
 * Shows one podcast's episodes in a list and drives playback and downloads through two bound
 * services, the audio player and the download cache. In onCreate the playlist is either built
 * straight from resource arrays or, when those arrays make it expandable, requested from the
 * playlist manager service, whose broadcasts later install it, hand it to the player and redraw
 * the list. onStart binds both services and registers three broadcast receivers, and onStop saves
 * an expandable playlist and undoes each binding and registration. Context-menu choices, the
 * player buttons and the options menu all act on the shared playlist field by row position.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Podcast 13533's list screen: the episodes its playlist manager expands from the feed, saves and
 * loads again, played by the audio service and downloaded by the cache service; a tap opens the
 * episode screen. Its helpers (PlaylistServiceConnection6, CacheServiceConnection12, the track-info
 * runnables and listeners, CacheRefreshTask2) use the fields and members below.
 */
public class Podcast13533 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids for showDialog; onCreateDialog and onPrepareDialog switch on them. Showing
	 * PROGRESS_DIALOG is what starts a track-info lookup, because its preparation launches the
	 * metadata task.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;

	/**
	 * Static, so the helper and the cache flag are shared by every instance of this screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Read by isCacheEnabled and by the context menu, which offers download items only while it is
	 * true; nothing in this class changes it.
	 */
	private static boolean cacheEnabled = true;
	/**
	 * -1 means not yet resolved; onCreate fills it once, and onStart reapplies the same id to the
	 * action bar on every start.
	 */
	int themeId = -1;

	/**
	 * The list's current playlist, replaced whenever the manager broadcasts a loaded or expanded
	 * one; for an expandable playlist it stays null until that first broadcast, so most uses check
	 * it for null.
	 */
	Playlist playlist;
	/**
	 * Computed once in onCreate from the track type and file arrays; when true the playlist is
	 * loaded, saved and refreshed through the manager service instead of being built in place.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onCreate to match playlistExpandable; onCreateOptionsMenu keeps the refresh item only
	 * when it is true.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a request to show refresh progress made before the options menu exists, so
	 * onCreateOptionsMenu can replay it once refreshMenuItem is set.
	 */
	private boolean startProgressWhenReady;
	boolean needsReload;

	/**
	 * Gates checked in onContextItemSelected for the ringtone, notification and alarm choices and,
	 * with shareEnabled, for the share entry; of the four only share starts out true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * Null-checked before each use because binding completes asynchronously; onDestroy clears it.
	 */
	AudioService audioService;
	boolean serviceBound;
	/**
	 * True from the bind request until onStop, so startAudioService does not issue a second bind
	 * while one is pending.
	 */
	private boolean serviceBinding;
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection6(this);

	AudioCacheService audioCacheService;
	/**
	 * Same pattern as the player's fields: the reference may be null while bound or binding, and
	 * onStop uses the flags to decide whether to unbind.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection12(this);
	/**
	 * Held so onStop can cancel a refresh still running; each startCacheRefresh call replaces it.
	 */
	CacheRefreshTask2 cacheRefreshTask;

	/**
	 * Each receiver is registered in onStart only while its field is null and is unregistered and
	 * nulled in onStop, giving one registration per start-stop cycle.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	boolean unusedFlag;
	private ProgressTicker timeBlinker = new ProgressTicker(new ToggleVisibilityRunnable(this));
	Runnable refreshRunnable = new ProgressUpdateRunnable5(this);

	private View trackInfoView;
	/**
	 * The item whose track info was asked for; set from the context menu before PROGRESS_DIALOG is
	 * shown and read when that dialog is prepared.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata lookup, kept so onDestroy can cancel it.
	 */
	TrackInfoTask metadataTask;
	boolean showingTrackInfo;
	/**
	 * Text for the track-info dialog, written by applyTrackInfo and shown by onPrepareDialog;
	 * applyTrackInfo leaves artist, album and year empty, so after it those rows are hidden.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Declared volatile, so isNewHtml sees the latest value written from any thread.
	 */
	volatile String lastHtml;

	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	/** Time in the player's format, m:ss. */
	static String formatTime(int millis) {
		return TimeFormatter.formatMillis(millis);
	}

	/** Called as the player is bound and while it plays; this screen has no player view of its own to update. */
	static void updatePlaybackUi() {
	}

	/** Whether episodes may be downloaded and played from the cache. */
	static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/** Brings the cache's statuses for this playlist in line with the files and the player. */
	void startCacheRefresh() {
		// A new task is made on every call, because a task runs only once; the field keeps the
		// latest so onStop can cancel it.
		cacheRefreshTask = new CacheRefreshTask2(this);
		cacheRefreshTask.execute();
	}

	void handleCacheServiceDisconnected() {
		// Only the reference is dropped; audioCacheBound keeps its value, so onStop still unbinds.
		audioCacheService = null;
	}

	void startPendingPlayback() {
		// Plays the first row, position 0, through the same path as the Play context item.
		playTrack(0);
	}

	void clearPendingReload() {
		needsReload = false;
	}

	void setCurrentTime(String text) {
		// The view is looked up lazily and cached; a layout without R.id.time_current leaves the
		// text unset instead of failing.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/** False for the stream whose status page was found bad last. */
	boolean isNewHtml(String uri) {
		// A null URI counts as not new, so for it no status-page lookup is started and empty
		// metadata is shown.
		return uri != null && !uri.equals(lastHtml);
	}

	boolean isDownloadedFileAvailable(String uri) {
		// False without a bound cache service or for a null or empty URI, and those checks come
		// first so the service is never asked for a path in those cases.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Fills the track-info fields from the item and, for a live stream, its status page. */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Compared by identity, so only the very instance returned by TrackMetadata.empty() counts
		// as no metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// With a current song the heading becomes the item title, two line separators, then
			// the song; for example "Show", a blank line, "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Five lines of stream status joined by the platform separator: online when status is
			// non-zero, else offline, then current and unique listeners, peak, maximum, and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
			.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
			.append(lineSeparator)
			.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
			.append(lineSeparator)
			.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
			.append(lineSeparator)
			.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
			.append(lineSeparator)
			.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
			.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Reset on every call so values from an earlier item never carry over to this one.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void loadTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Both are cleared first, as the lookup has finished and onDestroy then has nothing to
		// cancel; the dialog work itself is posted to run on the main thread.
		metadataTask = null;
		trackInfoItem = null;

		handler.post(new TrackInfoDisplayRunnable(this, item, metadata));
	}

	/** New track info opens at its top. */
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	void clearTrackInfoTask() {
		metadataTask = null;
	}

	void clearTrackInfoItem() {
		trackInfoItem = null;
	}

	private void loadPlaylist(long maxAgeMilliseconds) {
		// The manager answers with a broadcast handled by PlaylistManagerReceiver, where
		// PLAYLIST_NOT_LOADED leads on to expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.action.LOAD", null, this, Podcast13533_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13533_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13533_PlaylistManager.class);

		// The playlist is placed in the manager's static slot before the service is started, with
		// the same name and modes onCreate uses for a non-expandable playlist.
		Podcast13533_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(this)
		.setName("Podcast13533/podcast_playlist_490533_520144_13533")
		.setExpandMode(ExpandMode.MANUAL)
		.setShuffleMode(ShuffleMode.SEQUENTIAL)
		.setRepeatMode(RepeatMode.OFF)
		.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13533_Episode")
		.build());

		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13533_track_files);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13533_track_titles);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13533_track_descriptions);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13533_track_types);
		// Same file name as loadPlaylist and savePlaylist pass, tying the three requests to one
		// saved playlist.
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13533_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		// The spinner stays until PLAYLIST_EXPANDED, an ERROR carrying status ERROR_EXPANDING, or
		// onStop hides it.
		showRefreshProgress();
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.action.SAVE", null, this, Podcast13533_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13533_playlist.json");

		// Published through the manager's static slot before the SAVE request, which itself
		// carries only the file name.
		Podcast13533_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	void refreshList() {
		// The adapter is created once; later calls swap its playlist in and pass the cache service
		// only when it is bound, leaving any earlier one in place.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13533));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			adapter.setPlaylist(playlist);
			if (audioCacheService != null) {
				adapter.setCacheService(audioCacheService);
			}
		}
	}

	/** Hands the new playlist to the player, at the player's track when it plays this podcast. */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing is done until the player is bound and there is a playlist to give it.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				// If the player holds this very object, nothing needs carrying over; if it holds a
				// different playlist, not just a different copy, the method returns and leaves the
				// player alone.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Trace: the player at index 3 whose item 3 is still its current item gives 3
					// directly; if they differ, the current item is searched for in the new
					// playlist, first as an item and then by URI, and -1 means not found.
					int trackIndex = servicePlaylist.getCurrentIndex();

					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// An invalid index, such as -1, leaves the new playlist's own index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			// Also reached when the player had no playlist, so a player with none adopts this one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	final void startAudioService() {
		// Guards against a second bind while one is pending or held; PLAYER_TYPE 2 is the same
		// value onClick and the cache receiver send.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	private void playTrack(int position) {
		if (playlist != null) {
			// The index is set before the item is fetched, and it stays moved even when no player
			// is bound to act on it.
			playlist.setCurrentIndex(position);
		}

		AudioItem item = playlist != null ? playlist.getItem(position) : null;

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);

			if (audioCacheService != null) {
				// Resumes where the cache last saved this episode's progress; a negative value
				// means none, and then no SEEK_TO is sent.
				int seekTo = audioCacheService.getProgress(item.getUri());

				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
				}
			}

			startService(intent);

			// Dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;

			// The play intent itself is reused to bind when the player is not yet bound.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Compares playlists by content rather than identity, so a player holding an equal copy
		// counts as playing this list.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void setTrackTitle(String text) {
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/** The mode goes to the player and the playlist, and is kept in the preferences the lists share. */
	private void setRepeatMode(RepeatMode mode) {
		// Player and playlist are updated only if present, but the preference is written every
		// time; commit writes it synchronously.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).edit().putString("REPEAT_MODE", mode.name()).commit();
	}

	private void showRefreshProgress() {
		// Before the options menu is built there is no item to spin, so the request is remembered
		// and replayed by onCreateOptionsMenu.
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
		// Also clears any deferred request, so a menu built later shows no spinner.
		startProgressWhenReady = false;
	}

	/** "Listening to" the title, with its artist, album and date, and the episode's URI. */
	private String describeItem(AudioItem item) {
		// Example: title "Ep 5", artist "Host", no album and a date give "Ep 5 (Host, <short
		// date>)", then a space and the URI go into the listening_to string; with no details, no
		// parentheses are added.
		String result = item.getTitle();
		String artist = item.getArtist();
		String album = item.getAlbum();
		String date = item.getDate();

		boolean haveArtist = (artist != null && artist.length() > 0);
		boolean haveAlbum = (album != null && album.length() > 0);
		boolean haveDate = (date != null && date.length() > 0);

		if (haveArtist || haveAlbum || haveDate) {
			String details = "";
			if (haveArtist) {
				details = artist;
			}
			if (haveAlbum) {
				details += (details.length() > 0 ? ", " : "") + album;
			}
			if (haveDate) {
				details += (details.length() > 0 ? ", " : "") + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			}
			result += " (" + details + ")";
		}

		return getString(R.string.listening_to, result + " " + item.getUri());
	}

	private void setAsSound(int position, int type) {
		// Needs mounted external storage; each failure is reported with a toast and nothing is
		// started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = playlist != null ? playlist.getItem(position) : null;

			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			} else {
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// A device counts as a phone unless TelephonyManager reports no phone type, so a
				// null manager also counts as a phone.
				boolean isPhone = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

				if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The item, the playlist's folder and the sound type are handed to
					// SetRingtoneService, which does the work outside this screen.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);

					startService(intent);
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(int type) {
		// Any type other than the three RingtoneManager constants throws; setAsSound is only
		// called with those three.
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/** Shows a track-info field with its heading and line, or hides all three when it is empty. */
	private void showTrackInfoField(int headingId, int lineId, int textId, String value) {
		boolean show = value != null && value.length() > 0;
		// Each view is looked up by id and skipped if the layout lacks it, so the layout may leave
		// out any part of a row.
		View heading = trackInfoView.findViewById(headingId);
		View line = trackInfoView.findViewById(lineId);
		TextView text = (TextView)trackInfoView.findViewById(textId);

		if (heading != null) {
			heading.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (line != null) {
			line.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (text != null) {
			text.setText(value);
			text.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// Resolved only once per instance; onStart reapplies the stored id.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// A long press on a row then opens onCreateContextMenu.
		registerForContextMenu(getListView());

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13533_background_image);
		}

		needsReload = false;
		playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13533_track_types, R.array.Podcast13533_track_files);

		// While the manager is already loading or expanding, no new request is sent because the
		// running one will broadcast its result; an expansion under way shows the spinner at once.
		if (!Podcast13533_PlaylistManager.isLoadingOrExpanding(this)) {
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(86400000L);	// an older saved playlist is expanded again
			} else {
				// A fixed playlist is built directly from the four track arrays and shown at once,
				// with no round trip through the manager.
				playlist = new PlaylistBuilder(this)
				.setName("Podcast13533/podcast_playlist_490533_520144_13533")
				.setTracks(this, R.array.Podcast13533_track_files, R.array.Podcast13533_track_titles, R.array.Podcast13533_track_descriptions, R.array.Podcast13533_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(ShuffleMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13533_Episode")
				.build();

				refreshList();
			}
		} else {
			needRefreshAction = playlistExpandable;

			if (Podcast13533_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then change music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Binding happens on every start because onStop unbinds.
		startAudioService();

		// Same guard as startAudioService, applied to the cache service.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;

			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			// Each filter lists exactly the actions its receiver handles; adding CATEGORY_DEFAULT
			// lets broadcasts carrying that category still match.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver();
			registerReceiver(audioCacheReceiver, intentFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			registerReceiver(playlistManagerReceiver, intentFilter);
		}

		Analytics.onScreenView(this, "Podcast");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is refreshed on return: status EXPANDED leads to expanding
		// again and SAVED to loading the saved copy, while any other status leaves the list as it
		// is.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			PlaylistStatus playlistStatus = Podcast13533_PlaylistManager.getStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Podcast13533_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			// cancel(true) also allows the running task's thread to be interrupted.
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Both flags are cleared so the next onStart binds afresh.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// The adapter lets go of the cache service before that binding is dropped below.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(null);
		}

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// setTrackTitle looks trackTitleView up again when needed, and while seekBar is null the
		// position broadcast skips its update.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();

		// A lookup still running is cancelled with interruption allowed, and the item it served is
		// forgotten.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// The drawable is released before the view reference is dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/** The player buttons under the list. */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Plays from the playlist's current index, or 0 when there is no playlist.
				intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
				startService(intent);

				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13533");
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(id == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// When the player holds this playlist it moves tracks itself; otherwise only the
			// list's own index moves and the rows are redrawn.
			if (isPlayingPlaylist()) {
				startService(new Intent(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceMode.MANUAL);
				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The episode screen gets the row position as TRACK_INDEX and the playlist through the
		// manager's static slot set just below; CLEAR_TOP closes any screens above an episode
		// screen already in the task.
		Intent intent = new Intent(this, Podcast13533_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);

		Podcast13533_PlaylistManager.setCurrentPlaylist(playlist);

		LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The row position becomes each menu item's id, which onContextItemSelected reads back as
		// the position, while the group id names the action.
		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			menu.setHeaderTitle(item.getTitle());

			// Download, play and rewind choices need the cache service; without it only share can
			// appear.
			if (audioCacheService != null) {
				String uri = item.getUri();
				CacheStatus status = audioCacheService.getStatus(uri);
				boolean playingItem = isPlayingPlaylist() && playlist.getCurrentIndex() == position;

				// Example: a remote episode whose status is none of the listed ones gets Download
				// and play, Download and Stream; with status STREAMING it gets only Download;
				// while DOWNLOADING it gets Cancel download instead.
				if (item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(uri)) {	// a remote episode or stream, not downloaded
					if (cacheEnabled && status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
						if (status != CacheStatus.STREAMING) {
							menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, position, 0, R.string.audio_context_menu_download);
					}
					if (status == CacheStatus.DOWNLOADING) {
						menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
					}
					if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
						menu.add(14, position, 0, R.string.audio_context_menu_stream);
					}
					// Pause and Stop for a remote row follow the player's own state, and only for
					// the row it is playing.
					if (playingItem && audioService.isPlaying()) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					if (playingItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
					}
				} else {	// a local or downloaded episode
					// Local or downloaded rows use the playlist's recorded state: Play unless this
					// row is playing, Pause while playing or preparing, and Stop unless stopped.
					PlaybackState state = playlist.getState();

					if (!playingItem || state != PlaybackState.Playing) {
						menu.add(15, position, 0, R.string.audio_context_menu_play);
					}
					if (playingItem && (state == PlaybackState.Playing || state == PlaybackState.Preparing)) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					if (playingItem && state != PlaybackState.Stopped) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
					}
					if (audioCacheService.isCached(uri)) {
						menu.add(19, position, 0, R.string.audio_context_menu_delete);
					}
				}

				// Rewind appears only when there is a position to go back from: the player's
				// position for the playing row, the cache's saved progress for any other row.
				if (playingItem ? audioService.getPosition() > 0 : audioCacheService.getProgress(uri) > 0) {
					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}
			}

			if (shareEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		AudioItem audioItem = playlist != null ? playlist.getItem(position) : null;

		switch (item.getGroupId()) {
		case 1:	// set ringtone
			if (ringtoneEnabled) {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:	// set notification
			if (notificationEnabled) {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:	// set alarm
			if (alarmEnabled) {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:	// share
			if (shareEnabled) {
				if (audioItem != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, describeItem(audioItem));
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 6:	// track info
			if (audioItem != null) {
				trackInfoItem = audioItem;
				// The progress dialog's preparation reads trackInfoItem and starts the lookup.
				showDialog(PROGRESS_DIALOG);
			}
			break;
		case 11:	// download and play
		case 12:	// download
			// Live streams and non-remote items are not downloaded; group 11 asks the cache to
			// autoplay when done, which the cache receiver acts on, and without a bound cache the
			// request goes as a DOWNLOAD intent instead.
			if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
				if (audioCacheService != null) {
					audioCacheService.download(audioItem.getUri(), false, item.getGroupId() == 11);
				} else {
					Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
					intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", item.getGroupId() == 11);
					startService(intent);
				}
			}
			break;
		case 13:	// cancel download
			if (audioItem != null && audioCacheService != null) {
				audioCacheService.cancelDownload(audioItem.getUri());
			}
			break;
		case 14:	// stream
		case 15:	// play
			playTrack(position);
			Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13533");
			break;
		case 16:	// pause
		case 17:	// stop
			// Only the row the player is on is acted upon; refresh and setActive run before the
			// action is sent.
			if (isPlayingPlaylist() && playlist.getCurrentIndex() == position) {
				audioService.refresh();
				audioService.setActive(true);
				startService(new Intent(item.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case 18:	// rewind: the playing episode goes back to its start, any other one is saved at 0
			if (audioItem != null) {
				if (isPlayingPlaylist() && playlist.getCurrentIndex() == position) {
					audioService.refresh();
					audioService.setActive(true);
					audioService.seekTo(0);
				}
				// Saved progress is reset for any row, so playTrack, which seeks to that progress,
				// later starts from 0.
				if (audioCacheService != null) {
					audioCacheService.setProgress(audioItem.getUri(), 0);
				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			}
			break;
		case 19:	// delete
			if (audioItem != null) {
				// Deletion goes to the bound service directly, or as a DELETE intent that starts
				// it when unbound; the resulting DELETED broadcast shows a toast.
				if (audioCacheService != null) {
					audioCacheService.deleteItem(audioItem.getUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
					startService(intent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		menu.removeItem(R.id.share);	// an episode is shared from its context menu

		ActionBarHelper.addMenuItems(inflater, menu);

		// Without the refresh action the item is removed and refreshMenuItem nulled, so progress
		// calls then change nothing visible.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			// Recomputed each time the menu is prepared, since playback may have moved.
			menuItem.setVisible(isPlayingPlaylist() && playlist.getCurrentIndex() != -1);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			return true;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		case R.id.refresh:
			expandPlaylist();
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13533");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			return true;
		case R.id.shuffle_mode_on:
		case R.id.shuffle_mode_off:
			return true;	// the list plays in order
		case R.id.repeat_mode_off:
			setRepeatMode(RepeatMode.OFF);
			return true;
		case R.id.repeat_mode_single:
			setRepeatMode(RepeatMode.ONE_TRACK);
			return true;
		case R.id.repeat_mode_all:
			setRepeatMode(RepeatMode.ALL_TRACKS);
			return true;
		case R.id.goto_current_track:
			// Checked again here because the player may have changed since the menu was prepared.
			if (isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
				Intent intent = new Intent(this, Podcast13533_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", playlist.getCurrentIndex());
				Podcast13533_PlaylistManager.setCurrentPlaylist(playlist);

				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			return true;
		default:
			// Items not handled here go first to ActionBarHelper and then to the base class.
			return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TRACK_INFO_DIALOG:
			// The inflated view is kept because onCreateDialog runs once per id while
			// onPrepareDialog refills this view each time the dialog is shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			return new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
			.setOnCancelListener(new DismissFlagCancelListener(this))
			.create();
		case PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelListener5(this));
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// Filled only while showingTrackInfo is set; an empty title is shown as
			// track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);

				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				scrollView.post(new ScrollToPositionRunnable(this, scrollView));
			}
		} else if (id == PROGRESS_DIALOG) {
			// Chooses one of three lookups for the item, a stream's status page, an asset's tags
			// or a file's tags, each stored in metadataTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;

			if (item == null) {
				// Posted rather than run at once, so it runs after this preparation has finished.
				handler.post(new TrackInfoErrorToastRunnable(this));
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			} else if (item.getTrackType().isLiveStream()) {
				if (isNewHtml(item.getUri())) {	// the stream's status page
					MetadataTask task = new MetadataTask(new TrackInfoCallback7(this, item));
					metadataTask = task;
					task.execute(item.getUri());
				} else {	// its status page was bad last time
					loadTrackInfo(item, TrackMetadata.empty());
				}
			} else if (item.isAsset()) {	// the tags of a bundled file
				AssetInfoTask task = new AssetInfoTask(new MediaMetadataCallback(this, item));
				metadataTask = task;

				try {
					String folder = playlist.getFolder();
					// The asset path is folder/uri, or the bare uri when the folder is empty; if
					// opening fails, the request is cleared and an error is posted.
					task.execute(getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
				} catch (IOException e) {
					metadataTask = null;
					trackInfoItem = null;
					handler.post(new TrackInfoErrorRunnable7(this, item));
				}
			} else {	// the tags of an episode file
				FileInfoTask task = new FileInfoTask(new MediaMetadataCallback(this, item));
				metadataTask = task;
				task.execute(item.getUri());
			}
		}
	}

	/** The player's broadcasts, heeded while it plays this screen's playlist. */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts about any other playlist are ignored.
			if (isPlayingPlaylist()) {
				String action = intent.getAction();

				if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
					((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The position in milliseconds feeds both the seek bar and the time text;
						// for example 75000 shows as 1:15.
						int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTime(formatTime(position));
					}
				} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}

	/** The download cache's broadcasts: new statuses, downloads to play, deletions and errors. */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String uri = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
			// Index of the episode the broadcast concerns in this list, or -1 when the URI is
			// missing, there is no playlist or the episode is not in it.
			int index = uri != null && playlist != null ? playlist.indexOfUri(uri) : -1;

			if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Playback starts only for a download-and-play request on an episode of this list,
				// at that episode's index.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false)) {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						audioService.setActive(true);
					}

					Intent playIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY", null, Podcast13533.this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(playIntent);

					// Binds the player if it is not bound yet, so this screen can follow the
					// playback just started.
					startAudioService();
				}
			} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED".equals(action)) {
				if (index != -1) {
					Toast.makeText(Podcast13533.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED".equals(action)) {
				// Only this podcast's cache file triggers a status refresh.
				if ("Podcast13533_cache.dat".equals(intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FILENAME"))) {
					startCacheRefresh();
				}
			} else if ("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast13533.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/** The playlist manager's broadcasts: a loaded or expanded playlist is shown and played on. */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean loaded = "com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
			boolean expanded = "com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);

			if (loaded || expanded) {
				// The manager's static slot holds the loaded or expanded result.
				Playlist newPlaylist = Podcast13533_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
					playlist = newPlaylist;
					// Repeat and shuffle are forced back to off and sequential, whatever the
					// loaded copy says.
					playlist.setRepeatMode(RepeatMode.OFF);
					playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);

					syncServicePlaylist(playlist);

					refreshList();

					// Only a loaded playlist is saved here; an expansion was requested with
					// SAVE_AFTER_EXPANDING.
					if (loaded) {
						savePlaylist();
					}

					// Rebuilds the options menu, whose current-track item depends on the new
					// playlist.
					invalidateOptionsMenu();
				}

				if (expanded) {
					hideRefreshProgress();
				}
			} else if ("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved playlist was loaded, the playlist is expanded instead, which also
				// shows the spinner.
				expandPlaylist();
			} else if ("com.mivorio.dev520144.app490533.Podcast13533.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an error while expanding hides the spinner; other errors leave it as it is.
				if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS"))) {
					hideRefreshProgress();
				}
			}
		}
	}
}
