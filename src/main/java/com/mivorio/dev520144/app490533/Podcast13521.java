/*
 * Podcast episode list screen. It builds or loads a playlist, shows it in a list, drives a bound
 * AudioService for playback and an AudioCacheService for downloads, and offers per-track actions
 * through a context menu. onStart binds both services and registers four receivers, and onStop
 * undoes all of it, so audioService and cacheService can be null at many points and most methods
 * check for that. Playlists are loaded or expanded on their own schedule by
 * Podcast13521_PlaylistManager, which hands the result back through its static current-playlist
 * slot and a broadcast that PlaylistManagerReceiver installs here. Track details are fetched by
 * background tasks behind dialog 3 and then shown in dialog 2.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Podcast13521 extends SherlockListActivity
	implements View.OnClickListener {
	/**
	 * Static switch checked in onCreateContextMenu; while false, the download entries (groups 11
	 * and 12) are never added.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Set by startCacheLoadTask and cancelled in onStop.
	 */
	CacheLoadTask loadTask;
	/**
	 * Inflated once in onCreateDialog(2) and reused by onPrepareDialog and onSaveInstanceState to
	 * find the dialog's text and scroll views.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is captured in onSaveInstanceState only while
	 * that dialog is showing and restored through ScrollRestoreRunnable after the description is
	 * set.
	 */
	int trackInfoScrollY;
	/**
	 * The five trackInfo strings feed dialog 2. setTrackInfo fills them, and onPrepareDialog hides
	 * the heading, line and text of any that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3), cleared by showTrackInfo,
	 * and saved as "GettingTrackInfo" so onCreate knows a fetch was pending.
	 */
	AudioItem infoItem;
	TrackInfoTask infoTask;
	/**
	 * When a live stream's URI equals this value, differsFromLastHtml is false and onPrepareDialog
	 * shows empty metadata instead of fetching. It is kept across restarts under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Decides whether onCreate loads the stored playlist through the manager or builds it straight
	 * from resource arrays. It also controls the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Read by updateList: when true and a service is bound, track 0 may start. updateList clears
	 * it afterwards, and onCreate clears it at startup.
	 */
	boolean playlistNeedsSync;
	/**
	 * Set to true in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * ListView state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied only once.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item. It is null until the menu exists and whenever needRefreshAction is false,
	 * so showProgress has to cope with its absence.
	 */
	private MenuItem refreshItem;
	/**
	 * True while a progress request is waiting because refreshItem did not exist yet.
	 * onCreateOptionsMenu replays it, and it is saved as "StartProgressWhenActionReady".
	 */
	private boolean progressShown;
	/**
	 * Keeps the refresh item in the options menu. onCreate sets it only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Saved across restarts. When true, onCreate loads with a max age of 0, and onPrepareDialog(2)
	 * fills the dialog only while it is set.
	 */
	boolean showingTrackInfo;
	// Offset between list positions and playlist indexes
	private int listOffset;
	/**
	 * The playlist shown in the list. PlaylistManagerReceiver replaces it on load or expand, and
	 * each replacement is passed to syncServicePlaylist.
	 */
	Playlist playlist;
	PlaylistListener adapterListener;
	/**
	 * Updated by AudioServiceReceiver on position changes and set to null in onStop.
	 */
	SeekBar seekBar;
	/**
	 * Looked up on first use by setCurrentTime.
	 */
	TextView timeCurrentView;
	/**
	 * Cached view reference. playTrack and onStop reset it to null so the next setTrackTitle looks
	 * it up again.
	 */
	private TextView titleView;
	private ImageView backgroundImage;
	/**
	 * Last text given to setTrackTitle. It is saved as "StatusText" and put back on screen in
	 * onCreate.
	 */
	private String statusText;
	/**
	 * Player service, or null when not connected. onDestroy sets it to null; the connection object
	 * set up below is handed to bindService.
	 */
	AudioService audioService;
	private Podcast13521$AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound and cacheBinding stop onStart from binding the cache service a second time while
	 * a binding is live or pending. onStop clears both.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	private Podcast13521$AudioCacheServiceReceiver cacheReceiver;
	private Podcast13521$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13521$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 means the theme id has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * One shared toast, so repeated taps on the repeat box replace the text instead of stacking
	 * new toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBoundPlayer and serviceBinding guard bindService for the player in the same way as
	 * the cache flags. playTrack and startAudioService set serviceBinding.
	 */
	boolean serviceBoundPlayer = false;
	private boolean serviceBinding = false;
	/**
	 * Feature switches read when building and handling menus. Ringtone, notification, alarm and
	 * the share action provider start off; the share context entry starts on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean autoPlayFlag = false;
	/**
	 * Created while the activity is constructed on the main thread. Track info results are posted
	 * to it so they run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate.
	 */
	private int displayRotationValue = -1;
	private ServiceConnection playerConnection = new AudioServiceConnection20(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection7(this);
	private ProgressTicker playlistLoader = new ProgressTicker(new ActionHolderCallback(this));
	Runnable updateRunnable = new UpdateRunnable3(this);
	
	/**
	 * Clears the pending task and item before posting, so a save taken after this point no longer
	 * records the fetch as pending. The actual display is done by the posted runnable on the
	 * handler's thread.
	 */
	void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackInfo) {
		this.infoTask = null;
		this.infoItem = null;
		if (this.handler != null) {
			this.handler.post(new ShowTrackInfoRunnable3(this, audioItem, trackInfo));
		}
	}
	
	/**
	 * TrackMetadata.empty() is compared by identity, so only that shared instance counts as no
	 * data. For example, item title "Show" with song title "Live" gives "Show", two line
	 * separators, then "Live". A status of 0 means offline and anything else means online. Artist,
	 * album and year are always emptied, so dialog 2 hides those rows for every item.
	 */
	void setTrackInfo(final AudioItem audioItem, final TrackMetadata trackInfo) {
		if (trackInfo != null && trackInfo != TrackMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (trackInfo.getSongTitle().length() > 0) {
				this.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
			}
			else {
				this.trackInfoTitle = audioItem.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0
					? this.getString(R.string.metadata_status_online)
					: this.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_current_listeners,
					Integer.valueOf(trackInfo.getCurrentListeners()), Integer.valueOf(trackInfo.getUniqueListeners()))).append(lineSeparator)
					.append(this.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(trackInfo.getPeakListeners()))).append(lineSeparator)
					.append(this.getString(R.string.metadata_max_listeners,
					Integer.valueOf(trackInfo.getMaxListeners()))).append(lineSeparator)
					.append(this.getString(R.string.metadata_bitrate,
					Integer.valueOf(trackInfo.getBitrate()))).toString();
		}
		else {
			this.trackInfoTitle = audioItem.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * False when the cache service is not bound or the URI is null or empty. Otherwise it checks
	 * that the file at the service's path for this URI exists on disk.
	 */
	boolean isCachedFileAvailable(final String uri) {
		return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * A null input gives false, which onPrepareDialog treats the same as a URI already marked bad.
	 */
	boolean differsFromLastHtml(final String html) {
		return html != null && !html.equals(this.lastBadHtml);
	}
	
	/**
	 * With a refresh item, the progress view goes in right away and the pending flag is cleared.
	 * Without one, the request is recorded so onCreateOptionsMenu can apply it once the menu
	 * exists.
	 */
	private void showProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressShown = false;
		}
		else {
			this.progressShown = true;
		}
	}
	
	/**
	 * Also clears the pending flag, so a menu built later does not bring the spinner back.
	 */
	final void hideProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressShown = false;
	}
	
	/**
	 * Builds the share text for one item inside R.string.listening_to. Example: title "Ep 1",
	 * artist "Ann", no album and no date gives "Ep 1 (Ann) " followed by the item URI. With only a
	 * date, the formatted date alone goes inside the parentheses. A title with no artist, album or
	 * date is followed directly by a space and the URI. An item with an empty title gives just its
	 * URI, and a null item gives the empty string.
	 */
	private String buildTrackLabel(final AudioItem audioItem) {
		String string;
		if (audioItem != null) {
			String s = audioItem.getTitle();
			if (s != null && s.length() > 0) {
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String date = audioItem.getDate();
				int hasArtist;
				if (artist != null && artist.length() > 0) {
					hasArtist = 1;
				}
				else {
					hasArtist = 0;
				}
				int hasAlbum;
				if (album != null && album.length() > 0) {
					hasAlbum = 1;
				}
				else {
					hasAlbum = 0;
				}
				int hasDate;
				if (date != null && date.length() > 0) {
					hasDate = 1;
				}
				else {
					hasDate = 0;
				}
				if (hasArtist != 0 || hasAlbum != 0 || hasDate != 0) {
					String str = s + " (";
					if (hasArtist != 0) {
						String details = str + artist;
						if (hasAlbum != 0) {
							details = details + ", " + album;
						}
						if (hasDate != 0) {
							details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
						}
						str = details;
					}
					else if (hasAlbum != 0) {
						String details = str + album;
						if (hasDate != 0) {
							details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
						}
						str = details;
					}
					else if (hasDate != 0) {
						str += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
					}
					s = str + ")";
				}
				if (s.length() > 0) {
					s += " ";
				}
				s += audioItem.getUri();
			}
			else {
				final String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					s = audioItem.getUri();
				}
				else {
					s = "";
				}
			}
			string = s;
		}
		else {
			string = "";
		}
		return this.getString(R.string.listening_to, string);
	}
	
	/**
	 * The file name and max age go to the manager, which answers with PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED. onCreate and onRestart pass 86400000 ms (24 hours); onCreate passes 0
	 * when track info was showing or pending.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.LOAD", null, this, Podcast13521_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13521_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}
	
	/**
	 * type is 1 for ringtone, 2 for notification or 4 for alarm, matching getSoundTypeName, which
	 * throws for any other value. The checks run in order: external storage mounted, playlist
	 * present, valid index, not a live stream, and, for ringtones only, a phone type other than 0.
	 * Each failure shows its own toast. A null TelephonyManager counts as having a phone. When all
	 * checks pass, SetRingtoneService receives the item, the playlist folder and the type.
	 */
	private void setAsSound(final int index, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item;
				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), 1).show();
					}
					else {
						final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
						boolean hasPhone;
						if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
							hasPhone = false;
						}
						else {
							hasPhone = true;
						}
						if (!hasPhone && type == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
						}
						else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		}
		else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), 1).show();
		}
	}
	
	/**
	 * The service, the playlist and the shared-preferences key REPEAT_MODE all get the new mode.
	 * onClick reads that key to pick the next step of the cycle, so skipping the write would break
	 * the cycle. The options menu passes null, which shows no toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", 0);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	void updateList(final ListView listView) {
		if (listView != null) {
			// The adapter is created only the first time. After that, the new playlist and any
			// bound cache service are pushed into the existing adapter, which keeps its scroll
			// position.
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast13521));
			}
			else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
					if (this.cacheService != null) {
						playlistAdapter.setCacheService(this.cacheService);
					}
				}
			}
			// Restores the first visible row and its pixel offset that savePlaybackState wrote
			// under listIndex and listTop. Both default to 0.
			final SharedPreferences preferences = this.getPreferences(0);
			if (preferences != null) {
				final int listIndex = preferences.getInt("listIndex", 0);
				final int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Starts track 0 only when the service is stopped, or paused on a different list, so
			// it does not take over a track that is already playing. The flag is cleared either
			// way once a playlist and a service are present.
			if (this.playlistNeedsSync && this.playlist != null && this.audioService != null) {
				final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
					this.playTrack(0);
				}
				this.playlistNeedsSync = false;
			}
		}
	}
	
	/**
	 * The same index selects the playlist position and the adapter row. The service gets the
	 * playlist before the start intent, so TRACK_INDEX refers to this list. SEEK_TO carries the
	 * cache service's saved position for the URI when that value is 0 or more, which resumes a
	 * partly heard episode. The player is bound here only if it is not bound yet.
	 */
	void playTrack(final int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setActive(true);
			final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
			if (this.cacheService != null) {
				final int seekTo = this.cacheService.getProgress(item.getUri());
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
				}
			}
			this.startService(intent);
			this.titleView = null;
			if (!this.serviceBoundPlayer) {
				this.serviceBinding = true;
				this.bindService(intent, this.playerConnection, 1);
			}
		}
	}
	
	// Hands the given playlist to the audio service, carrying over the current track if it is the same list
	void syncServicePlaylist(final Playlist newPlaylist) {
		// With no playlist in the service yet, the new one is simply installed. If the service
		// holds a different list, or a different instance of this list, the hand-over is skipped
		// and the method returns.
		if (this.audioService != null && newPlaylist != null) {
			final Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// The current index is carried over only when the service's list is another
				// instance of the same playlist. When the old index still names the playing item,
				// that index is reused. Otherwise the playing item is searched for in the new
				// list, first as an item and then by URI. Example: old index -1, playing item X
				// found at position 5 in the new list, so the new current index becomes 5.
				if (!current.isSameInstance(this.playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
						final AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is not valid in the new list leaves its current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a playlist, including when
				// it was the same instance, so the list rows show the right play or pause state.
				newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}
	
	void setTrackTitle(final String text) {
		// The text is stored even when the view cannot be found yet, so onSaveInstanceState keeps
		// it.
		this.statusText = text;
		if (this.titleView == null) {
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (this.titleView != null) {
			this.titleView.setText(text);
		}
	}
	
	void setCurrentTime(final String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Each call creates and runs a new CacheLoadTask and keeps it in loadTask, which onStop
	 * cancels.
	 */
	void startCacheLoadTask() {
		this.loadTask = new CacheLoadTask(this);
		if (this.loadTask != null) {
			this.loadTask.execute(new Void[0]);
		}
	}
	
	/**
	 * Picks share text in order of priority. First comes the active service's now-playing text,
	 * unless it equals R.string.no_track, followed by the current item's URI. Next comes the label
	 * of the playlist's current item. Last comes the action bar title inside
	 * R.string.listening_to, used whenever the text is still empty.
	 */
	private Intent createShareIntent() {
		String s = "";
		if (this.audioService != null && this.audioService.isActive()) {
			final String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
				s = this.getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null) {
				if (s.length() > 0) {
					s += " ";
				}
				s += currentItem.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			s = this.buildTrackLabel(this.playlist.getCurrentItem());
		}
		String text;
		if (s.length() == 0) {
			text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}
		else {
			text = s;
		}
		final Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", text);
		return intent;
	}
	
	/**
	 * Builds an empty playlist with this screen's name, modes and detail activity, and puts it in
	 * the manager's static slot. The manager fills it from the four resource arrays, saves it to
	 * the JSON file, and broadcasts PLAYLIST_EXPANDED or ERROR. If the builder returns null, the
	 * current list is redrawn and a toast shown, and no progress indicator is started.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast13521_PlaylistManager.class);
		final Playlist expanded = new PlaylistBuilder(this).setName("Podcast13521/podcast_playlist_490533_520144_13521").setExpandMode(ExpandMode.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13521_Episode").build();
		if (expanded != null) {
			Podcast13521_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13521_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13521_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13521_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13521_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13521_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			this.updateList(this.getListView());
		}
	}
	
	/**
	 * The local starts as SEQUENTIAL and is never null, so the method returns SEQUENTIAL; the
	 * playlist and service are not consulted.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.getShuffleMode();
			}
			else if (this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible position and the top offset of the first child, or 0 when there is
	 * no child, for updateList to restore. It also stores the playlist's playback state and
	 * current track. onPause and the refresh action both call it before the list can change.
	 */
	private void savePlaybackState() {
		final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		final View firstChild = this.getListView().getChildAt(0);
		final int top = firstChild == null ? 0 : firstChild.getTop();
		final SharedPreferences preferences = this.getPreferences(0);
		if (preferences != null) {
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * True only when a service is bound, a playlist exists and both refer to the same playlist.
	 * The receivers and the prev and next buttons depend on this to decide whether to act.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	/**
	 * The manager reads the playlist from its static slot, so the slot must be set before
	 * startService.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.SAVE", null, this, Podcast13521_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13521_playlist.json");
		Podcast13521_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	
	/**
	 * Binds with a START intent that creates the service if needed. The flag pair prevents a
	 * second bind while one is pending or active.
	 */
	final void startAudioService() {
		if (!this.serviceBoundPlayer && !this.serviceBinding) {
			this.serviceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			this.bindService(intent, this.playerConnection, 1);
		}
	}
	
	private String getSoundTypeName(final int type) {
		String string;
		switch (type) {
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
			case 1: {
				string = this.getString(R.string.ringtone);
				break;
			}
			case 2: {
				string = this.getString(R.string.notification_sound);
				break;
			}
			case 4: {
				string = this.getString(R.string.alarm_sound);
				break;
			}
		}
		return string;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View view) {
		// Play hands the playlist to the service first, then asks it to play the list's current
		// index, or index 0 when there is no playlist.
		if (view == null) {
			return;
		}
		final int id = view.getId();
		if (id == R.id.play) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.refresh();
				final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
				this.startService(intent);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13521");
			}
		}
		else if (id == R.id.pause) {
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
			}
		}
		else if (id == R.id.stop) {
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
		}
		else if (id == R.id.prev) {
			// When the service is playing this list, prev and next are sent to the service.
			// Otherwise only the list's current index moves, and the rows are redrawn to show it.
			if (this.isPlayingPlaylist()) {
				this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
			}
			else if (this.playlist != null) {
				this.playlist.previous();
				final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		}
		else if (id == R.id.next) {
			if (this.isPlayingPlaylist()) {
				this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
			}
			else if (this.playlist != null) {
				this.playlist.next(AdvanceMode.MANUAL);
				final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
				if (baseAdapter2 != null) {
					baseAdapter2.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				this.getString(R.string.audio_shuffle_is_on);
			}
			else {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				this.getString(R.string.audio_shuffle_is_off);
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// The switch starts from the stored repeat mode, so each tap moves to the next one.
			RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (repeatMode) {
				case OFF: {
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		// Each menu item's id is the list position stored in onCreateContextMenu, and listOffset
		// turns it into a playlist index. An id of -1 goes to the superclass. The group id selects
		// the action: 1, 2 and 3 set a ringtone, notification or alarm sound (types 1, 2, 4); 4
		// shares; 6 shows info; 11 to 13 download, download without play, and cancel; 14 and 15
		// play; 16 to 18 pause, stop and rewind; 19 deletes. Every listed group returns true, even
		// when its feature switch is off.
		Intent shareIntent = null;
		final int itemId = menuItem.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(menuItem);
		}
		final int index = itemId + this.listOffset;
		switch (menuItem.getGroupId()) {
			default: {
				return super.onContextItemSelected(menuItem);
			}
			case 4: {
				if (this.shareEnabled) {
					if (this.playlist != null) {
						final AudioItem item = this.playlist.getItem(index);
						if (item != null) {
							String buildTrackLabel = this.buildTrackLabel(item);
							if (buildTrackLabel.length() == 0) {
								buildTrackLabel = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
							}
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", buildTrackLabel);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;
			}
			case 3: {
				if (this.alarmEnabled) {
					this.setAsSound(index, 4);
				}
				break;
			}
			case 1: {
				if (this.ringtoneEnabled) {
					this.setAsSound(index, 1);
				}
				break;
			}
			case 2: {
				if (this.notificationEnabled) {
					this.setAsSound(index, 2);
				}
				break;
			}
			// Only records the item and opens dialog 3. onPrepareDialog then starts the fetch for
			// infoItem.
			case 6: {
				if (this.playlist != null) {
					final AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						item.getTrackType().isLiveStream();
						this.infoItem = item;
						this.showDialog(3);
					}
				}
				break;
			}
			// Without a bound cache service, the download is sent to AudioCacheService with
			// AUTOPLAY true. Its later DOWNLOADED broadcast lets AudioCacheServiceReceiver start
			// playback.
			case 11: {
				if (this.playlist != null) {
					final AudioItem item = this.playlist.getItem(index);
					if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.download(item.getUri(), false, true);
						}
						else {
							final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
							this.startService(intent);
						}
						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13521");
					}
				}
				break;
			}
			case 12: {
				if (this.playlist != null) {
					final AudioItem item = this.playlist.getItem(index);
					if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.download(item.getUri(), false, false);
						}
						else {
							final Intent intent2 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item.getUri());
							intent2.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
							this.startService(intent2);
						}
					}
				}
				break;
			}
			case 13: {
				if (this.playlist != null && this.cacheService != null) {
					final AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						this.cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			}
			case 14: {
				this.playTrack(index);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13521");
				break;
			}
			case 15: {
				this.playTrack(index);
				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13521");
				break;
			}
			// Pause and stop apply only when this row is the service's current track on the same
			// playlist. Otherwise the menu choice has no effect.
			case 16: {
				boolean isCurrent;
				if (this.audioService != null && this.playlist != null) {
					isCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index));
				}
				else {
					isCurrent = false;
				}
				if (isCurrent) {
					this.audioService.refresh();
					this.audioService.setActive(true);
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
				break;
			}
			case 17: {
				boolean isCurrent;
				if (this.audioService != null && this.playlist != null) {
					isCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index));
				}
				else {
					isCurrent = false;
				}
				if (isCurrent) {
					this.audioService.refresh();
					this.audioService.setActive(true);
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				break;
			}
			// For the current track, the service seeks to 0 and any saved cache progress is reset.
			// For other tracks, only the saved progress is reset, which needs the cache service.
			// The list redraws only if something was reset.
			case 18: {
				if (this.audioService != null && this.playlist != null) {
					boolean isCurrent;
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						isCurrent = true;
					}
					else {
						isCurrent = false;
					}
					boolean rewound;
					if (isCurrent) {
						this.audioService.refresh();
						this.audioService.setActive(true);
						this.audioService.seekTo(0);
						if (this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getUri(index), 0);
						}
						rewound = true;
					}
					else if (this.cacheService != null) {
						this.cacheService.setProgress(this.playlist.getUri(index), 0);
						rewound = true;
					}
					else {
						rewound = false;
					}
					if (rewound) {
						final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: {
				if (this.playlist != null) {
					final AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						if (this.cacheService != null) {
							this.cacheService.deleteItem(item.getUri());
						}
						else {
							final Intent intent3 = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent3.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", item.getUri());
							this.startService(intent3);
						}
					}
				}
				break;
			}
		}
		return true;
	}
	
	/**
	 * A saved bundle restores the track info fields, status text and progress flags.
	 * trackInfoPending is true when a fetch was in flight or the info dialog was showing. If the
	 * manager is idle, an expandable playlist is loaded with a max age of 0 when track info was
	 * pending or showing, or 24 hours otherwise. A fixed playlist is built from the resource
	 * arrays and shown at once. If the manager is busy, the screen waits for its broadcast and
	 * shows progress while it expands.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		Analytics.init(this);
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupActionBar(supportActionBar, false, Podcast13521.themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
		}
		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast13521_background_image);
		}
		boolean trackInfoPending;
		if (bundle != null) {
			final boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = bundle.getString("LastBad7Html");
			final String message = "got mLastBad7Html: " + this.lastBadHtml;
			this.infoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			trackInfoPending = this.infoItem != null ? true : showing;
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressShown = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		this.playlistNeedsSync = false;
		if (!Podcast13521_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13521_track_types, R.array.Podcast13521_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long maxAge;
				if (!this.showingTrackInfo && !trackInfoPending) {
					maxAge = 86400000L;
				}
				else {
					maxAge = 0L;
				}
				this.loadPlaylist(maxAge);
			}
			else {
				this.playlist = new PlaylistBuilder(this).setName("Podcast13521/podcast_playlist_490533_520144_13521").setTracks(this, R.array.Podcast13521_track_files, R.array.Podcast13521_track_titles, R.array.Podcast13521_track_descriptions, R.array.Podcast13521_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev520144.app490533.Podcast13521_Episode").build();
				this.updateList(listView);
			}
		}
		else {
			// Without a bundle the expandable flag would be unknown, so it is computed here;
			// needRefreshAction gets the same value.
			if (bundle == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13521_track_types, R.array.Podcast13521_track_files);
			}
			if (Podcast13521_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		this.setVolumeControlStream(3);
		LifecycleTracker.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.displayRotationValue = defaultDisplay.getRotation();
		}
	}
	
	/**
	 * Builds menu entries only for a valid playlist index, so an invalid index gets no entries at
	 * all, not even share. All playback and cache entries also need a bound cache service. The
	 * first branch covers remote items that are not local files and not cached; the else branch
	 * covers local or cached items and null items. The item id of each entry is the list position,
	 * which onContextItemSelected maps back to an index.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int position = adapterContextMenuInfo.position;
		final int index = this.listOffset + position;
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			final AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				contextMenu.setHeaderTitle(item.getTitle());
			}
			else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.cacheService != null) {
				if (item != null && item.isRemote() && !item.isLocalFile() && !this.cacheService.isCached(item.getUri())) {
					if (Podcast13521.downloadEnabled) {
						final String uri = item.getUri();
						CacheStatus status;
						boolean canDownload;
						// Downloading is offered unless the item is queued, downloading,
						// downloaded or playing. "Download and play" is also left out while it is
						// streaming.
						if (this.cacheService != null && (status = this.cacheService.getStatus(uri)) != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
							canDownload = true;
						}
						else {
							canDownload = false;
						}
						if (canDownload) {
							if (this.cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								contextMenu.add(11, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
							}
							contextMenu.add(12, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
						}
					}
					final String uri = item.getUri();
					boolean downloading;
					if (this.cacheService != null && this.cacheService.getStatus(uri) == CacheStatus.DOWNLOADING) {
						downloading = true;
					}
					else {
						downloading = false;
					}
					if (downloading) {
						contextMenu.add(13, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					final String streamUri = item.getUri();
					CacheStatus streamStatus;
					boolean canStream;
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					if (this.cacheService != null && (streamStatus = this.cacheService.getStatus(streamUri)) != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING) {
						canStream = true;
					}
					else {
						canStream = false;
					}
					if (canStream) {
						contextMenu.add(14, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stream);
					}
					// For the current track, pause and stop follow the service's live state, and
					// rewind appears once its position is past 0. For any other row, rewind
					// appears only when the cache holds saved progress above 0.
					final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
					if (isCurrent && this.audioService.isPlaying()) {
						contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (this.cacheService.getProgress(item.getUri()) > 0) {
						contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					// For local or cached items, Play is hidden only when this row is the current
					// track and the playlist state is Playing. Pause needs Playing or Preparing,
					// and stop needs any state other than Stopped.
					final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
					final PlaybackState state = this.playlist.getState();
					if (!isCurrent || state != PlaybackState.Playing) {
						contextMenu.add(15, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (this.cacheService.getProgress(item.getUri()) > 0) {
						contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items the cache service reports as cached.
					if (item != null && this.cacheService.isCached(item.getUri())) {
						contextMenu.add(19, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (this.shareEnabled) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids are 0 for the DialogFactory dialog, 2 for track info and 3 for the progress dialog
	 * shown while track info loads.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
			default: {
				return super.onCreateDialog(id);
			}
			case 0: {
				return DialogFactory.createDialog(this);
			}
			case 2: {
				// The inflated view is kept in trackInfoView, so onPrepareDialog can fill it every
				// time the dialog is shown again.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener6(this)).setOnCancelListener(new TrackInfoCancelListener6(this)).create();
			}
			case 3: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener3(this));
				return progressDialog;
			}
		}
	}
	
	/**
	 * The share action provider gets a fresh createShareIntent each time the menu is built.
	 * Otherwise the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(this.createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(supportMenuInflater, menu);
		// With a refresh action, the item is kept and any progress request made before the menu
		// existed is replayed through showProgress.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressShown) {
				showProgress();
			}
		}
		else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running info fetch and drops the service reference. It clears both drawables on
	 * the background image so the view no longer holds them.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		final AudioService service = this.audioService;
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.infoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * Opens the episode screen for playlist index listOffset plus position. The playlist goes
	 * through the manager's static slot, not the intent. The launch runs through LifecycleTracker.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		final int index = this.listOffset + position;
		if (index >= 0) {
			final Intent intent = new Intent(this, Podcast13521_Episode.class);
			intent.addFlags(67108864);
			intent.putExtra("TRACK_INDEX", index);
			Podcast13521_PlaylistManager.setCurrentPlaylist(this.playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * b records whether one of this screen's items handled the selection. If none did,
	 * ActionBarHelper gets a chance, then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean b = false;
		switch (menuItem.getItemId()) {
			default: {
				break;
			}
			case R.id.stop: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				b = true;
				break;
			}
			case R.id.preferences: {
				this.startActivity(new Intent(this, PodcastPreferences.class));
				b = true;
				break;
			}
			// The list position is saved first, so updateList can restore it after the expanded
			// playlist arrives.
			case R.id.refresh: {
				this.savePlaybackState();
				this.expandPlaylist();
				Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13521");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				b = true;
				break;
			}
			case R.id.share: {
				this.startActivity(this.createShareIntent());
				b = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
			}
			// The repeat menu items act only when a playlist exists. They pass a null message, so
			// no toast appears.
			case R.id.repeat_mode_off: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					b = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					b = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					b = true;
				}
				break;
			}
			// Opens the current episode only when the service is on this playlist and it has a
			// current index. Otherwise a no-current-track toast is shown.
			case R.id.goto_current_track: {
				if (this.playlist != null && this.audioService != null) {
					final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
					final int currentIndex = this.playlist.getCurrentIndex();
					if (samePlaylist && currentIndex != -1) {
						final Intent intent = new Intent(this, Podcast13521_Episode.class);
						intent.addFlags(67108864);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast13521_PlaylistManager.setCurrentPlaylist(this.playlist);
						this.startActivity(intent);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, 1).show();
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track, 1).show();
				}
				b = true;
				break;
			}
		}
		boolean handled;
		if (!b && !ActionBarHelper.handleMenuItem(this, menuItem)) {
			handled = super.onOptionsItemSelected(menuItem);
		}
		else {
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Saves the list position on every pause, so updateList can restore it on the next display.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		this.savePlaybackState();
		this.retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. Each of the five rows is shown
		// with its text when the field is non-empty and hidden otherwise.
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					}
					else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(0);
					}
					if (artistLine != null) {
						artistLine.setVisibility(0);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(0);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(8);
					}
					if (artistLine != null) {
						artistLine.setVisibility(8);
					}
					if (artistText != null) {
						artistText.setVisibility(8);
					}
				}
				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(0);
					}
					if (albumLine != null) {
						albumLine.setVisibility(0);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(0);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(8);
					}
					if (albumLine != null) {
						albumLine.setVisibility(8);
					}
					if (albumText != null) {
						albumText.setVisibility(8);
					}
				}
				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(0);
					}
					if (yearLine != null) {
						yearLine.setVisibility(0);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(0);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(8);
					}
					if (yearLine != null) {
						yearLine.setVisibility(8);
					}
					if (yearText != null) {
						yearText.setVisibility(8);
					}
				}
				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(0);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(0);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(0);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(8);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(8);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(8);
					}
				}
				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(0);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(0);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(0);
						// The scroll restore is posted so it runs after the description text has
						// been laid out; scrolling earlier would have nothing to scroll.
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(8);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(8);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(8);
					}
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 starts the fetch that fits the item type. A live stream runs MetadataTask
			// unless its URI matches lastBadHtml, in which case empty info is shown right away. An
			// asset runs AssetInfoTask on a descriptor from the app assets. Any other item runs
			// FileInfoTask on its URI. A null item posts TrackInfoMissingRunnable and logs an
			// analytics event.
			final AudioItem item = this.infoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (this.differsFromLastHtml(item.getUri())) {
						this.infoItem = item;
						final StreamInfoListener listener = new StreamInfoListener(this, item);
						final MetadataTask task = new MetadataTask(listener);
						this.infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						this.showTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
					this.infoItem = item;
					final FileInfoListener listener = new FileInfoListener(this, item);
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(listener);
						this.infoTask = task;
						try {
							final String uri = item.getUri();
							final String folder = this.playlist.getFolder();
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3". A null
							// or empty folder leaves "a.mp3" as it is.
							final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
						}
						catch (IOException ex) {
							ex.printStackTrace();
							this.infoTask = null;
							this.infoItem = null;
							if (this.handler != null) {
								this.handler.post(new TrackInfoErrorRunnable9(this, item));
							}
						}
					}
					else {
						final FileInfoTask task = new FileInfoTask(listener);
						this.infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				if (this.handler != null) {
					this.handler.post(new TrackInfoMissingRunnable(this));
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (this.playlist != null && this.audioService != null) {
				final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				final int currentIndex = this.playlist.getCurrentIndex();
				// The current-track item is visible only under the same conditions that let
				// goto_current_track open an episode.
				item.setVisible(samePlaylist && currentIndex != -1);
			}
			else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, the manager's last recorded status decides what to do. EXPANDED
	 * triggers a new expand, and SAVED reloads with a max age of 24 hours. Any other status leaves
	 * the playlist as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleTracker.onRestart();
			final PlaylistStatus status = Podcast13521_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		this.listState = bundle.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The scroll offset is captured only while the info dialog is showing. Otherwise the value
	 * read in onCreate is saved again.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.infoItem != null) {
			bundle.putParcelable("GettingTrackInfo", this.infoItem);
		}
		bundle.putString("LastBad7Html", this.lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.progressShown);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds the player and the cache service, then registers the four receivers. Each step is
	 * guarded by its flag or a null field, so a repeated onStart does not bind or register twice.
	 * The player type is read from preferences here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayMode(this);
		this.startAudioService();
		if (!this.cacheBound && !this.cacheBinding) {
			this.cacheBinding = true;
			this.bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);
		}
		// The cache filter lists every action that AudioCacheServiceReceiver handles. The audio
		// filter also includes NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED, which
		// AudioServiceReceiver accepts but gives no branch of their own.
		if (this.cacheReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.cacheReceiver = new Podcast13521$AudioCacheServiceReceiver(this);
			if (this.cacheReceiver != null) {
				this.registerReceiver(this.cacheReceiver, intentFilter);
			}
		}
		if (this.audioReceiver == null) {
			final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			intentFilter2.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter2.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			intentFilter2.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			intentFilter2.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			intentFilter2.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Podcast13521$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, intentFilter2);
			}
		}
		if (this.ringtoneReceiver == null) {
			final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			intentFilter3.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			intentFilter3.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Podcast13521$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter3);
			}
		}
		if (this.playlistReceiver == null) {
			final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter4.addAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter4.addAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter4.addAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter4.addAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.ERROR");
			intentFilter4.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new Podcast13521$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, intentFilter4);
			}
		}
		Analytics.onScreenView(this, "Podcast");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves the expanded playlist before stopping, unless the manager is already saving or
		// expanding it.
		if (this.playlistExpandable && !Podcast13521_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		// Undoes what onStart set up, in the reverse groups. It cancels the cache load, unbinds
		// the player, detaches the adapter from the cache, unbinds the cache service and
		// unregisters each receiver, nulling every field so the next onStart can create it again.
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		if (this.serviceBoundPlayer) {
			this.unbindService(this.playerConnection);
			this.serviceBoundPlayer = false;
			this.serviceBinding = false;
		}
		final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheService((PlaylistListener)null);
		}
		if (this.cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
			this.cacheBinding = false;
		}
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		// The view references are dropped so late callbacks see null and skip the update.
		// hideProgress clears the spinner, and an expand still running will be handled on restart.
		this.titleView = null;
		this.seekBar = null;
		hideProgress();
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService service = this.audioService;
	}
}
