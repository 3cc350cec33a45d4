/*
 * An Android list activity that shows a podcast playlist and lets the user play, stream, download,
 * rewind, delete, share and set tracks as ringtones through context and options menus. In onStart
 * it binds AudioService and AudioCacheService and registers four broadcast receivers, and onStop
 * undoes all of it. The receivers call back into package-private fields and methods such as
 * playlist, audioService, updateList and syncServicePlaylist. A non-expandable playlist is built
 * directly from resource arrays. An expandable one is loaded or expanded by
 * Podcast13532_PlaylistManager and read back from its static current playlist. Scroll position and
 * repeat mode are kept in SharedPreferences, and track-info dialog state is kept in the
 * saved-instance Bundle.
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

public class Podcast13532 extends SherlockListActivity implements View.OnClickListener {
	Runnable refreshRunnable = new PlaylistProgressUpdater3(this);

	/**
	 * Gates the two download entries in the context menu; the cancel, stream and play entries do
	 * not depend on it.
	 */
	private static boolean showDownloadActions = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme has not been resolved; onCreate fills it once from ActionBarHelper, and
	 * the action bar, share text and title use it.
	 */
	int themeId = -1;

	/**
	 * The playlist behind the list. It may stay null until the manager's broadcast arrives, so
	 * most handlers check it before use.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;
	private PlayMode playMode = PlayMode.STREAM;
	private Toast toast = null;

	AudioService audioService;
	/**
	 * audioBound and audioBinding prevent binding twice. startAudioService checks both flags,
	 * playTrack checks only audioBound, and onStop clears both after unbinding.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;

	AudioCacheService cacheService;
	/**
	 * Same guard for the cache service, checked in onStart and cleared in onStop.
	 */
	boolean cacheBound = false;
	private boolean cacheBinding = false;

	private TextView trackTitleView;
	SeekBar progressBar;
	/**
	 * Looked up lazily by setCurrentTimeText and the audio receiver, then cached.
	 */
	TextView timeCurrentView;

	private Podcast13532$AudioServiceReceiver audioReceiver;
	private Podcast13532$AudioCacheServiceReceiver cacheReceiver;
	private Podcast13532$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13532$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Menu gates. The ringtone, notification and alarm handlers act only when their flag is set,
	 * showShareItem adds the share entry, and showShareAction keeps the action-bar share item
	 * instead of removing it.
	 */
	private boolean showRingtoneItems = false;
	private boolean showNotificationItems = false;
	private boolean showAlarmItems = false;
	private boolean showShareItem = true;
	private boolean showShareAction = false;

	private ImageView backgroundImage;
	private View trackInfoView;
	/**
	 * The track whose info is being fetched. It is non-null only while a request is pending, and
	 * onSaveInstanceState stores it so that a recreated activity can repeat the request.
	 */
	AudioItem trackInfoItem;
	CacheSyncTask metadataTask;
	TrackInfoTask infoTask;

	/**
	 * The last value compared by isNewHtml; it is restored from the Bundle and read from other
	 * threads, hence volatile.
	 */
	volatile String lastHtml;
	boolean pendingFlag = false;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	private boolean playlistExpandable;
	private MenuItem refreshItem;
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then shows the spinner and clears the flag.
	 */
	private boolean progressWhenReady;
	private String statusText;
	/**
	 * Set by onRetainNonConfigurationInstance and reset on every onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	/**
	 * The same connection objects must go to bindService and unbindService, so they are created
	 * once per activity.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection5(this);
	private ServiceConnection cacheConnection = new PlaylistCacheConnection3(this);
	
	private ProgressTicker actionHolder = new ProgressTicker(new PlaylistBlinkTask(this));

	/* Generate a string suitable for sharing that describes an AudioItem. */
	private String describeItem(AudioItem item) {
		// Builds "title (album, artist, date) uri" from whichever parts are non-empty. For
		// example, title "Ep 1" with no album, an artist and a date gives "Ep 1 (artist, formatted
		// date) uri". Without a title only the URI is used, and a null item leaves the text empty.
		String describedItem = "";
		if (item != null) {
			String title = item.getTitle();

			if ((title != null) && (title.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);

				if (haveAlbum || haveArtist || haveYear) {
					describedItem = title + " (";
					if (haveAlbum) {
						describedItem += album;
						if (haveArtist) describedItem += ", " + artist;
						// The date text is parsed by DateParser and shown as an abbreviated date
						// through DateUtils in the device's locale.
						if (haveYear) describedItem += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
							DateUtils.FORMAT_SHOW_DATE | 
							DateUtils.FORMAT_ABBREV_ALL);
					} else if (haveArtist) {
						describedItem += artist;
						if (haveYear) describedItem += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
							DateUtils.FORMAT_SHOW_DATE | 
							DateUtils.FORMAT_ABBREV_ALL);
					} else if (haveYear) {
						describedItem += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
							DateUtils.FORMAT_SHOW_DATE | 
							DateUtils.FORMAT_ABBREV_ALL);
					}
					describedItem += ")";
				} else {
					describedItem = title;
				}

				if (describedItem.length() > 0) {
					describedItem += " ";
				}

				describedItem += item.getUri();
			} else {
				String uri = item.getUri();

				if ((uri != null) && (uri.length() > 0)) {
					describedItem = item.getUri();
				}
			}
		}

		// The description is the format argument of the listening_to string, so the result is
		// never empty even when describedItem is.
		return getString(R.string.listening_to, describedItem);
	}

	private void setAsRingtone(int position, int type) {
		// Each check below fails with its own long toast: no mounted external storage, no
		// playlist, no item at the position, a live stream, or a ringtone on a device without a
		// phone radio. Only an item that passes all of them is handed to SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Podcast13532.this, getString(R.string.unable_to_set_live_stream, 
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. With PHONE_TYPE_NONE only
						// the ringtone type is refused, and notification and alarm sounds still go
						// through.
						boolean onCellularNetwork = ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
						
						if (!onCellularNetwork && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(Podcast13532.this, R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist folder and the type travel as extras. The
							// activity's ringtone receiver is registered for the service's
							// RINGTONE_SET and ERROR broadcasts.
							Intent intent = new Intent(Podcast13532.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(Podcast13532.this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast13532.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast13532.this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to label strings and throws IllegalArgumentException
	 * for any other value. The storage and live-stream toasts call it, so a bad type fails there.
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
	 * Asks the playlist manager service to load PLAYLIST_FILENAME; maxAge goes into
	 * MAX_AGE_MILLISECS. The result returns as a broadcast that the playlist receiver handles.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.LOAD", null, 
			this, Podcast13532_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Does nothing for a null list. The first call creates the PlaylistAdapter with the row
	 * layout, and later calls put the current playlist and cache service into the existing
	 * adapter.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, 
				    R.layout.podcast_list_row_podcast13532));
			} else {
				// The cast holds because this method is the only place that sets the list adapter.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) adapter.setCacheService(cacheService);
				}
			}

			// Restores the scroll position that savePosition wrote; with nothing saved it starts
			// at row 0 with offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();

				listView.setSelectionFromTop(index, top);
			}
				
			// A one-time auto-start. When the flag is set and both the playlist and the service
			// exist, track 0 plays if the service is stopped, or paused on another playlist. The
			// flag is then cleared.
			if (needsStartCheck && (playlist != null) && (audioService != null)) {
				boolean isPlayingOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingOurPlaylist)) {
					playTrack(0);
				}

				needsStartCheck = false;
			}
		}
	}

	void showTrackInfo(AudioItem item, TrackMetadata info) {
		// Clearing both fields marks the request as finished, so onSaveInstanceState no longer
		// stores it for a retry.
		infoTask = null;
		trackInfoItem = null;
		
		if (uiHandler != null) {
			// The dialog work is posted to the UI-thread handler instead of being done in the
			// caller.
			uiHandler.post(new PlaylistTrackInfoTask(this, item, info));
		}
	}

	// Fills the track info fields from the item and, for live streams, from the stream metadata.
	void applyTrackMetadata(AudioItem item, TrackMetadata info) {
		// TrackMetadata.empty() is compared by reference, so only that returned instance counts as
		// having no metadata.
		if ((info != null) && (info != TrackMetadata.empty())) {
			String newline = System.getProperty("line.separator");

			// When the stream reports a song, the title becomes the item title, a blank line, then
			// the song title, for example "Station\n\nSong".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// A non-zero status reads as online. The listener counts and bitrate fill the stream
			// section that onPrepareDialog shows only when non-empty.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// These are always cleared, so values from a previous track never show; onPrepareDialog
		// hides their empty sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE,
	 * which the repeat toggle in onClick reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {
		if (audioService != null) audioService.setRepeatMode(mode);
		
		if (playlist != null) playlist.setRepeatMode(mode);
		
	    SharedPreferences prefs = getSharedPreferences(SAVED_STATE_PLAYLIST, MODE_PRIVATE);
	    if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
	        if (edit != null) {
		        edit.putString("REPEAT_MODE", mode.name());
		        // commit writes before returning, so the next tap on the toggle reads the mode
		        // that was just set.
		        edit.commit();
	        }
	    }
	
	    // A null or empty description, as the options-menu items pass, changes the mode without a
	    // toast.
	    if ((description != null) && (description.length() > 0)) {
			if ((description != null) && (description.length() > 0)) {
				if (toast == null) {
					// One Toast is kept and reused, so quick repeated taps update a single message
					// rather than queue several.
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(description);
					toast.show();
				}
			}
	    }
	}

	static boolean isDebugLogging() {
		return false;
	}

	static boolean isAutoStartEnabled() {
		return true;
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Reconciles the loaded cache with storage and the player.
	 */
	void startCacheLoad() {
		metadataTask = new CacheSyncTask(this);
		// Each call starts a new task. onStop cancels and clears whichever task is stored here.
		metadataTask.execute();
	}

	boolean hasCachedFile(String uri) {
		// False when the cache service is unbound or the URI is empty; otherwise it checks that
		// the service's file path for the URI exists on disk.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(cacheService.getFilePath(uri)).exists();
	}

	boolean isNewHtml(String html) {
		// Null never counts as new, and neither does a value equal to lastHtml. For a live stream
		// whose URI matches lastHtml, onPrepareDialog shows empty metadata instead of fetching.
		return (html != null) && !html.equals(lastHtml);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		
		super.onBackPressed();
	}

	void playTrack(int track) {
		// The playlist index is set first, so the service, given this playlist below, starts from
		// the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		// Needs the list adapter to be set, because the item is read from it by list position.
		AudioItem item = (AudioItem)getListAdapter().getItem(track);
		
		if (item != null) {
			// Without a bound service nothing plays, but the playlist index has already moved.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();

				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPlayAction(), null,
					Podcast13532.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", track);

				// Resumes from the cache service's saved position for this URI; a negative value
				// means none is saved, so no SEEK_TO is sent.
				if (cacheService != null) {
					int seekPosition = cacheService.getProgress(item.getUri());
					
					if (seekPosition >= 0) {
						intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
					}
				}
				startService(intent);

				// Forces setStatusText to look the title view up again.
				trackTitleView = null;
				// The play intent is reused for binding, so playing a track also brings up the
				// connection when it is missing.
				if (!audioBound) {
					audioBinding = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	// Shows a status message in the track title view.
	void setStatusText(String text) {
		// Stored so that onSaveInstanceState can keep it and onCreate can show it again.
		this.statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Read and cleared by updateList, which runs the auto-start check only while this is true.
	 */
	boolean needsStartCheck;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	
	@Override public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);
		
		// Resolved only once per instance; later calls keep the first theme.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13532_background_image);
		}
		
		// Set when a track-info request was pending at save time; the playlist is then loaded with
		// max age 0.
		boolean skippedFreshnessCheck = false;
		
		// Restores the track-info dialog state, the status text and the refresh-menu flags that
		// onSaveInstanceState wrote.
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			lastHtml = savedState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastHtml;
			
			trackInfoItem = savedState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) skippedFreshnessCheck = true;
			
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			statusText = savedState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}
		
		needsStartCheck = false;
	
		// The playlist is set up here only while the manager is not already loading or expanding.
		// An expandable playlist is requested from the manager and gets the refresh action.
		// Otherwise the playlist is built from the resource arrays and shown at once.
		if (!Podcast13532_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13532_track_types, 
				R.array.Podcast13532_track_files);
			if (playlistExpandable) {				
				needRefreshAction = true;
				
				// Max age 0 when track info is involved, otherwise 86400000 ms (24 hours).
				loadPlaylist(showingTrackInfo || skippedFreshnessCheck ? 0L : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Podcast13532/podcast_playlist_490533_520144_13532").setTracks(this, R.array.Podcast13532_track_files, 
					R.array.Podcast13532_track_titles, R.array.Podcast13532_track_descriptions, 
					R.array.Podcast13532_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13532_Episode").build();

				updateList(listView);
			}
		} else {
			// With a saved state the restored flags are kept; on a fresh start they are worked out
			// again from the resources.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13532_track_types, R.array.Podcast13532_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// The manager is still expanding, so the spinner is shown now, or deferred until the
			// menu exists.
			if (Podcast13532_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys adjust media volume while this screen is in front.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActivityHelper.init(this);
		
		// The display rotation at creation is kept in displayRotation.
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
			
		if (disp != null) {
			displayRotation = disp.getRotation();
		}
	}

	final ShuffleMode currentShuffleMode() {
		// Returns SEQUENTIAL, the shuffle mode each playlist built or received by this activity is
		// given.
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

	@Override public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// listOffset turns list positions into playlist indexes. Menu items store the list
		// position as their item id, and onContextItemSelected adds the offset again.
		int position = info.position;
		int trackNumber = listOffset + position;
		boolean trackCanBePlayedOrPaused = (playlist != null) && playlist.isValidIndex(trackNumber);
		AudioItem item = null;

		// Invalid positions get no entries at all, not even share. The group id of each entry
		// selects its action in onContextItemSelected.
		if (trackCanBePlayedOrPaused) {
			item = playlist.getItem(trackNumber);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
				
			// Every playback and cache entry needs the bound cache service; without it only the
			// header and share appear.
			if (cacheService != null) {
				// Streamable means remote, not a local file and not yet cached. Other items get
				// the play, pause, stop, rewind and delete branch below.
				boolean mayBeStreamed = (item != null) && 
					(item.isRemote()) && 
					(!item.isLocalFile()) &&
					((cacheService != null) && !cacheService.isCached(item.getUri()));
				
				if (mayBeStreamed) {
					if (showDownloadActions) {
						String uri = item.getUri();
						// Download is offered unless the URI is queued, downloading, downloaded or
						// playing. "Download and play" is also hidden while the URI is streaming.
						boolean showDownload = (cacheService != null) && (cacheService.getStatus(uri) != CacheStatus.QUEUED) &&
							(cacheService.getStatus(uri) != CacheStatus.DOWNLOADING) &&
							(cacheService.getStatus(uri) != CacheStatus.DOWNLOADED) &&
							(cacheService.getStatus(uri) != CacheStatus.PLAYING);
	
						if (showDownload) {
							if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(Menu.FIRST + 10, info.position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(Menu.FIRST + 11, info.position, Menu.NONE, R.string.audio_context_menu_download);
						}
					}

					String uri = item.getUri();
					// Cancel appears only while the URI is actually downloading.
					boolean showCancelDownload = (cacheService != null) && (cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
					
					if (showCancelDownload) {
						menu.add(Menu.FIRST + 12, info.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
					}
					
					uri = item.getUri();
					// Stream is offered unless the URI is already streaming, downloading,
					// downloaded or playing.
					boolean showStream = (cacheService != null) && (cacheService.getStatus(uri) != CacheStatus.STREAMING) &&
						(cacheService.getStatus(uri) != CacheStatus.DOWNLOADING) &&
						(cacheService.getStatus(uri) != CacheStatus.DOWNLOADED) &&
						(cacheService.getStatus(uri) != CacheStatus.PLAYING);
					
					if (showStream) {
						menu.add(Menu.FIRST + 13, info.position, Menu.NONE, 
							R.string.audio_context_menu_stream);
					}
				
					// True only when the service holds this playlist and the row is its current
					// index.
					boolean currentlyPlaying = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackNumber);

					// For the current row: pause while playing, stop while playing or paused, and
					// rewind when the service position is past 0. When stopped, rewind depends on
					// the cache service's saved progress.
					if (currentlyPlaying) {
						if (audioService.isPlaying()) {
							menu.add(Menu.FIRST + 15, info.position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (audioService.isPlaying() || audioService.isPaused()) {
							menu.add(Menu.FIRST + 16, info.position, Menu.NONE, R.string.audio_context_menu_stop);
							if ((audioService != null) && (audioService.getPosition() > 0)) {
								menu.add(Menu.FIRST + 17, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
							}
						} else if (cacheService.getProgress(item.getUri()) > 0) {
							menu.add(Menu.FIRST + 17, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						// Other rows can be rewound when the cache service has saved progress past
						// 0 for them.
						if (cacheService.getProgress(item.getUri()) > 0) {
							menu.add(Menu.FIRST + 17, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// Cached or local items follow the playlist's PlaybackState instead of the
					// service's playing and paused flags.
					boolean currentlyPlaying = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackNumber);
					
					PlaybackState playerState = playlist.getState();
					
					// Play is hidden only when this row is current and already playing.
					if (!currentlyPlaying || (playerState != PlaybackState.Playing)) {
						menu.add(Menu.FIRST + 14, info.position, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (currentlyPlaying) {
						// Pause also appears while preparing, so a track can be stopped from
						// loading before it starts.
						if ((playerState == PlaybackState.Playing) || (playerState == PlaybackState.Preparing)) {
							menu.add(Menu.FIRST + 15, info.position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (playerState != PlaybackState.Stopped) {
							menu.add(Menu.FIRST + 16, info.position, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(Menu.FIRST + 17, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getProgress(item.getUri()) > 0) {
							menu.add(Menu.FIRST + 17, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}

					// Delete is offered only when the cache service reports the URI as cached.
					if (item != null && cacheService.isCached(item.getUri())) {
						menu.add(Menu.FIRST + 18, info.position, Menu.NONE, R.string.audio_context_menu_delete);
					}
				}
			}

			if (showShareItem) {
				menu.add(Menu.FIRST + 3, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
 
	private void savePosition() {
		ListView listView = getListView();
		
		// Stores the first visible row and the pixel offset of its top edge, 0 for an empty list,
		// so updateList can restore the exact scroll. The playlist state and current track are
		// saved with them.
		int index = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top  = (view == null) ? 0 : view.getTop();
		
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    
	    if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			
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

	final boolean isPlayingPlaylist() {
		// True only when a service is bound and holds a playlist that counts as the same as this
		// one; the audio receiver and prev/next depend on it.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	@Override protected Dialog onCreateDialog(int id) {
		// A switch expression yields one dialog per id. The track-info view is kept in
		// trackInfoView so that onPrepareDialog and onSaveInstanceState can reach it.
		return switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			yield new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
				.setOnCancelListener(new DialogCancelListener4(this))
				.create();
			
		// An indeterminate progress dialog; the track-info request itself starts in
		// onPrepareDialog when this dialog is shown.
		case DIALOG_LOADING:
			ProgressDialog d = new ProgressDialog(this);
			
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			d.setOnCancelListener(new LoadCancelListener2(this));
			
			yield d;
			
		case DIALOG_ERROR_INFO:
			yield DialogFactory.createDialog(this);
			
		default:
			yield super.onCreateDialog(id);
		};
	}

	@Override protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Drops any pending track-info request and the service reference, then clears the
		// background image's drawables before releasing the view.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		// Opens the episode screen for the track with CLEAR_TOP. The playlist is published through
		// the manager's static current playlist before the launch.
		int trackNumber = listOffset + position;
		if (trackNumber >= 0) {
			Intent intent = new Intent(this, Podcast13532_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackNumber);
			Podcast13532_PlaylistManager.setCurrentPlaylist(playlist);

			// The launch goes through LifecycleTracker with a runnable instead of calling
			// startActivity directly.
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			// Play uses the playlist's current index, or 0 when there is no playlist. It does
			// nothing without a bound service.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null,
						Podcast13532.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);

					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13532");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
						Podcast13532.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
						Podcast13532.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, prev is sent to the service.
				// Otherwise only the playlist's current index moves back and the list is redrawn,
				// with nothing played.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
						Podcast13532.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast13532.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Same split for next: a service action while this playlist is playing, otherwise
				// a manual step of the playlist cursor and a redraw.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
						Podcast13532.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast13532.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = currentShuffleMode();
				ShuffleMode newMode = (mode == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE :
					ShuffleMode.SEQUENTIAL;
				String description = (newMode == ShuffleMode.SHUFFLE) ?
					getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off);
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode is read from the saved REPEAT_MODE setting, so each tap moves
				// on to the next mode.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(SAVED_STATE_PLAYLIST, MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. For example, a saved
				// ONE_TRACK moves to ALL_TRACKS with the "repeating all songs" toast.
				switch (mode) {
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
	
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids carry the list position set in onCreateContextMenu; an id of -1 goes straight
		// to the superclass.
		int trackNumber = item.getItemId() + listOffset;
		boolean handled = true;
		
		if (item.getItemId() != -1) {
			switch (item.getGroupId()) {
			case Menu.FIRST:
				// Ringtone, notification and alarm entries act only when their show flag is set.
				if (showRingtoneItems) setAsRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
				break;
			case Menu.FIRST + 1:
				if (showNotificationItems) setAsRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case Menu.FIRST + 2:
				if (showAlarmItems) setAsRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
				break;
			case Menu.FIRST + 3:
				if (showShareItem) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(trackNumber);
						
						if (item1 != null) {
							// Shares describeItem's text as plain text through ACTION_SEND. A
							// missing playlist or item shows a toast instead.
							String text = describeItem(item1);
							
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
								
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(Podcast13532.this, R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Podcast13532.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case Menu.FIRST + 5:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(trackNumber);
					
					if (item1 != null) {
						if (item1.getTrackType().isLiveStream()) {
							// Live and non-live items both go through the loading dialog;
							// onPrepareDialog picks the loader.
							trackInfoItem = item1;
							showDialog(Podcast13532.DIALOG_LOADING);
						} else {
							trackInfoItem = item1;
							showDialog(Podcast13532.DIALOG_LOADING);
						}
					}
				}
				break;
			case Menu.FIRST + 10:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(trackNumber);

					// Only remote, non-live items can be downloaded
					if ((item1 != null) &&
						item1.isRemote() && (!item1.getTrackType().isLiveStream())) {
					    // play after download
			        	if (cacheService != null)  {
			        		// With the cache service bound, the download is queued directly with
			        		// play-after-download. Otherwise a DOWNLOAD intent with AUTOPLAY true
			        		// is sent, and the cache receiver starts playback when DOWNLOADED or
			        		// ALREADY_IN_CACHE arrives.
			        		cacheService.download(item1.getUri(), false, true);
			        	} else {
					    	Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
					        	getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
							startService(intent);
			        	}
					    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13532");
					}
				}
				break;
			case Menu.FIRST + 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(trackNumber);
					// Only remote, non-live items can be downloaded
					if ((item1 != null) &&
						item1.isRemote() && (!item1.getTrackType().isLiveStream())) {
					    // download only
			        	if (cacheService != null)  {
			        		// Same paths as "download and play" but with autoplay false, so the
			        		// finished download only redraws the list.
			        		cacheService.download(item1.getUri(), false, false);
			        	} else {
					    	Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
					        	getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
							startService(intent);
			        	}
					}
				}
				break;
			case Menu.FIRST + 12:
				// Cancelling needs the bound cache service; otherwise nothing happens.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem item1 = playlist.getItem(trackNumber);
					if (item1 != null) {
						cacheService.cancelDownload(item1.getUri());
					}
				}
				break;
			case Menu.FIRST + 13:
				playTrack(trackNumber);
				
			    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13532");
				break;
			case Menu.FIRST + 14:
				playTrack(trackNumber);
				
			    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13532");
				break;
			case Menu.FIRST + 15:
				if ((audioService != null) && (playlist != null)) {
					// Pause and stop act only when the service is playing this playlist and the
					// row is its current track.
					if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackNumber)) {
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(audioService.getPauseAction(), null,
							Podcast13532.this, audioService.getClass()));
					}
				}
				break;
			case Menu.FIRST + 16:
				if ((audioService != null) && (playlist != null)) {
					if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackNumber)) {
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(audioService.getStopAction(), null,
							Podcast13532.this, audioService.getClass()));
					}
				}
				break;
			case Menu.FIRST + 17:
				if ((audioService != null) && (playlist != null)) {
					// For the service's current track, playback seeks to 0 and the saved progress
					// is reset. For any other track only the saved progress is reset, which needs
					// the cache service. The list is redrawn when either happened.
					boolean rewound = ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackNumber));
					
					if (rewound) {
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);
					    if (cacheService != null) {
						    cacheService.setProgress(playlist.getUri(trackNumber), 0);
					    }
					} else {
					    if (cacheService != null) {
						    cacheService.setProgress(playlist.getUri(trackNumber), 0);
						    rewound = true;
					    }
					}
				    
				    if (rewound) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
				    }
				}
				break;
			case Menu.FIRST + 18:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(trackNumber);
					if (item1 != null) {
			        	if (cacheService != null)  {
			        		// A bound cache service deletes at once; otherwise a DELETE intent is
			        		// sent. The cache receiver toasts once the DELETED broadcast arrives
			        		// for a URI in this playlist.
			        		cacheService.deleteItem(item1.getUri());
			        	} else {
					    	Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
					        	getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item1.getUri());
							startService(intent);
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
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// When showShareAction is false the share item is removed from the menu.
		if (showShareAction) {
		    MenuItem actionItem = menu.findItem(R.id.share);
		   
		    if (actionItem != null) {
		        ShareActionProvider actionProvider = (ShareActionProvider)actionItem.getActionProvider();
		
		        if (actionProvider != null) {
		            actionProvider.a("share_history.xml");
		            actionProvider.a(buildShareIntent());
		        }
		    }
		} else {
		    menu.removeItem(R.id.share);
		}
        ActionBarHelper.addMenuItems(inflater, menu);
		
		// The refresh item is kept only for expandable playlists; refreshItem is stored so that
		// showRefreshProgress can put a spinner on it.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			// Shows a spinner that was requested before this menu existed.
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			
		    menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private Intent buildShareIntent() {
        Intent intent = null;
        String text = "";
        
        // While the service is active the text is "listening to <now playing>" plus the current
        // item's URI; the no_track placeholder is skipped. Otherwise the playlist's current item
        // is described.
        if ((audioService != null) && audioService.isActive()) {
        	String track = audioService.getNowPlayingText();
        	if ((track != null) && (track.length() > 0) && !track.equals(getString(R.string.no_track))) {
        		text = getString(R.string.listening_to, track);
        	}
        	AudioItem service = audioService.getCurrentItem();
        	if (service != null) {
        		if (text.length() > 0) {
        			text += " ";
        		}
        		text += service.getUri();
        	}
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = describeItem(playlist.getCurrentItem());
        }

        // With nothing to describe, the app title fills the listening_to string.
        if (text.length() == 0) {
    		text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        
        return intent;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
    	switch (item.getItemId()) {
	    case R.id.stop:
		    if (audioService != null) {
		    	startService(new Intent(audioService.getStopAction(), null,
		    	    Podcast13532.this, audioService.getClass()));
		    }
	    	break;
	    case R.id.goto_current_track:
		    if ((playlist != null) && (audioService != null)) {
		    	boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
		    	int currentTrack = playlist.getCurrentIndex();
	
		    	// Opens the episode screen only when the service holds this playlist and it has a
		    	// current track; otherwise a toast explains there is none.
		    	if (playlistIsCurrent && (currentTrack != -1)) {
			    	Intent intent = new Intent(Podcast13532.this, Podcast13532_Episode.class);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast13532_PlaylistManager.setCurrentPlaylist(playlist);

					startActivity(intent);
				} else {
			        Toast.makeText(Podcast13532.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
	    	} else {
		        Toast.makeText(Podcast13532.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
	    	break;
    	case R.id.repeat_mode_off:
    		// Repeat options need a playlist; without one they report unhandled so that other
    		// handlers can try.
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    		} else {
    			handled = false;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    		} else {
    			handled = false;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    		} else {
    			handled = false;
    		}
    		break;
    	case R.id.shuffle_mode_on:
    		handled = false;
    		break;
    	case R.id.shuffle_mode_off:
    		handled = false;
    		break;
	    case R.id.share:
	        Intent intent = buildShareIntent();
	        startActivity(intent);
	    	break;
    	case R.id.refresh:
    		// The scroll position is saved before expanding, so updateList can restore it when the
    		// rebuilt playlist arrives.
    		savePosition();
    		
    		expandPlaylist();
    		

			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13532");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
    		
    		break;
	    case R.id.preferences:
		    startActivity(new Intent(this, PodcastPreferences.class));
	    	break;
	    default:
	    	handled = false;
    		break;
    	}
    	
		// Unhandled items fall through to ActionBarHelper and then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override protected void onPause() {
        LifecycleTracker.onPause(this);
		super.onPause();
		
		// Saving on every pause means updateList and onRestart always see the latest scroll
		// position.
		savePosition();
		
		retainingConfig = false;
	}
	
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Fills the track-info dialog only while showingTrackInfo is set and the view exists.
			// Each optional section (artist, album, year, stream stats, description) is hidden
			// with its heading and divider when its text is empty.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (titleTextView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
					} else {
						// A missing title shows a placeholder instead of an empty line.
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistDivider != null) artistDivider.setVisibility(View.GONE);
					if (artistTextView != null) artistTextView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumDivider != null) albumDivider.setVisibility(View.VISIBLE);
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumDivider != null) albumDivider.setVisibility(View.GONE);
					if (albumTextView != null) albumTextView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearDivider != null) yearDivider.setVisibility(View.VISIBLE);
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearDivider != null) yearDivider.setVisibility(View.GONE);
					if (yearTextView != null) yearTextView.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.GONE);
					if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionDivider != null) descriptionDivider.setVisibility(View.VISIBLE);
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll position is restored in a posted task, so it runs after
							// the description text has been laid out.
							scrollView.post(new ScrollToPositionTask3(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionDivider != null) descriptionDivider.setVisibility(View.GONE);
					if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
				}
			}
			break;
			
		case DIALOG_LOADING:
			// Picks a loader. A live stream with a new URI gets a MetadataTask and an unchanged
			// one gets empty metadata. An asset is read through an AssetInfoTask on its file
			// descriptor, and any other item through a FileInfoTask on its URI.
			AudioItem item = trackInfoItem;
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						PlaylistErrorListener listener = new PlaylistErrorListener(this, item);
						MetadataTask task = new MetadataTask(listener);
						infoTask = task;

						task.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					PlaylistMetadataListener2 listener = new PlaylistMetadataListener2(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						infoTask = task;
						
						try {
							String assetName = item.getUri();
							String folderName = playlist.getFolder();
							
							if ((folderName != null) && !"".equals(folderName)) {
								// The asset path is the playlist folder joined with the URI, so
								// folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
								assetName = folderName + "/" + assetName;
							}
							
							task.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							e.printStackTrace();
							
							infoTask = null;
							trackInfoItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new PlaylistErrorInfoTask(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						infoTask = task;
						
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to describe, an error toast is posted and the event is tracked.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToast(this));
				}

				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
			break;
			
		case DIALOG_ERROR_INFO:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
		
	    MenuItem actionItem = menu.findItem(R.id.goto_current_track);
	    if (actionItem != null) {
		    if ((playlist != null) && (audioService != null)) {
		    	boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
		    	int currentTrack = playlist.getCurrentIndex();

		    	// Shown only when the service is playing this playlist and it has a current track,
		    	// matching the check in onOptionsItemSelected.
		    	actionItem.setVisible(playlistIsCurrent && (currentTrack != -1));
		    } else {
		    	actionItem.setVisible(false);
		    }
	    }
	    
		return super.onPrepareOptionsMenu(menu);
	}

	@Override protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
		// SAVED reloads with a 24-hour max age, and any other status leaves the playlist as it is.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			
			PlaylistStatus status = Podcast13532_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		
		// Kept until onResume, which applies it to the list and clears it.
		listState = savedState.getParcelable("listState");
	}
	
	@Override protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}
	
	@Override public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here are the ones onCreate reads back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Stored only while a request is pending; its presence makes onCreate reload the playlist
		// with max age 0.
		if (trackInfoItem != null) {
	        outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing; otherwise the last
        // stored value is saved.
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

	}

	@Override protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
        // The play mode is read again on each start, so preference changes apply when the user
        // returns.
        playMode = PodcastPreferences.getPlayMode(this);

        // Binds the audio service; startAudioService skips the call when it is bound or binding.
        startAudioService();
		
		// The flags stop a second bind while one is pending or active; onStop clears them after
		// unbinding.
		if (!cacheBound && !cacheBinding) {
	        cacheBinding = true;
			bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null,
				this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// nulls the field, so starts and stops stay paired.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13532$AudioCacheServiceReceiver(this);
			
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast13532$AudioServiceReceiver(this);
			
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13532$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13532$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		Analytics.onScreenView(this, "Podcast");
	}

	private int listOffset;

	@Override protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Podcast13532_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		
		// The adapter drops the cache service before the service is unbound below.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener)null);
		}

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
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

		// The views are cleared so they are looked up again after the next start.
		trackTitleView = null;
		progressBar = null;
		
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}

	@Override protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	private void showRefreshProgress() {
		// Without the menu item yet, only the request is recorded; onCreateOptionsMenu shows the
		// spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		// Also cancels a pending request, so a menu built later shows no spinner.
		progressWhenReady = false;
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.EXPAND", null, 
			getApplicationContext(), Podcast13532_PlaylistManager.class);
		// An empty playlist with the same name and modes becomes the manager's current playlist.
		// The manager is asked to fill it from the resource arrays and save it, and
		// PLAYLIST_EXPANDED then installs it.
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Podcast13532/podcast_playlist_490533_520144_13532")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(currentShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13532_Episode")
			.build();

		if (playlist != null) {
			Podcast13532_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13532_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13532_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13532_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13532_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
			startService(intent);

			showRefreshProgress();
		} else {
			// When the builder returns no playlist, a toast is shown and the list is redrawn with
			// the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateList(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.SAVE", null, 
			this, Podcast13532_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		// The playlist is published before the request, because the save works from the manager's
		// current playlist.
		Podcast13532_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

    final void startAudioService() {
        if (!audioBound && !audioBinding) {
            // Set before bindService so that a second call, for example from the cache receiver's
            // autoplay path, does not bind again before the connection reports back.
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null,
                Podcast13532.this, AudioService.class);
            intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

	// Carries the service's current track over to the given playlist, then hands that playlist to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				// When the service already holds this playlist object the index is left alone. A
				// different playlist is used only when it counts as the same, and anything else
				// leaves the service untouched.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int newTrackIndex = servicePlaylist.getCurrentIndex();

					// The service playlist's index is trusted only when its item matches the
					// service's current item. Otherwise the current item is looked up in the new
					// list by item, then by URI. For example, an item at index 3 in the old list
					// but index 5 in the new one gives 5.
					if ((newTrackIndex == -1) ||
						!AudioItem.isSame(servicePlaylist.getItem(newTrackIndex), audioService.getCurrentItem())) {
						AudioItem nowPlayingForService = audioService.getCurrentItem();

						if (nowPlayingForService != null) {
							newTrackIndex = newPlaylist.indexOf(nowPlayingForService);
							if (newTrackIndex == -1) {
								newTrackIndex = newPlaylist.indexOfUri(nowPlayingForService.getUri());
							}
						} else {
							newTrackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(newTrackIndex)) {
						newPlaylist.setCurrentIndex(newTrackIndex);
					}
				}

				// Copies the service's playback state, so the new list shows playing or paused
				// correctly.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
    
    /**
     * The file that the manager's load, expand and save requests all use.
     */
    private static String PLAYLIST_FILENAME = "Podcast13532_playlist.json";
    
    private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING = 3;
    private static final int DIALOG_ERROR_INFO = 0;
    
    /**
     * The SharedPreferences file that holds the REPEAT_MODE setting.
     */
    private static final String SAVED_STATE_PLAYLIST = "com.mivorio.dev520144.app490533.SoundBoardActivity";
    
}
