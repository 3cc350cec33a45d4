/*
 * Runs the podcast's episode list screen. onCreate either asks the playlist manager service for
 * the saved playlist, expanding the feed when that fails, or builds the playlist straight from
 * resources. The answers arrive through the three receivers registered in onStart, which set the
 * playlist field, sync it into the player and redraw. onStart binds the audio and cache services,
 * and onStop saves the playlist, unbinds both services and unregisters the receivers, so most
 * calls check the services for null. Before another screen or service reads the playlist, it is
 * handed to the player or put in the manager's static current playlist.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * Lists podcast 13515's episodes, expanded from its feed by the playlist manager, and plays,
 * downloads and deletes them through the bound AudioService and AudioCacheService. A tap opens
 * the episode screen; the context menu holds the per-episode actions and the track info.
 */
public class Podcast13515 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The file the playlist manager loads the playlist from and saves it to; it is passed with
	 * every load, expand and save request.
	 */
	private static final String FILENAME = "Podcast13515_playlist.json";
	/**
	 * Class name that the playlist builder records as the detail activity of the episodes.
	 */
	private static final String EPISODE_CLASS = "com.mivorio.dev520144.app490533.Podcast13515_Episode";
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Checked before the context menu sets a sound or shares; shareEnabled also decides whether
	 * the share item is added to the menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * -1 until onCreate looks up this screen's entry in the activity table.
	 */
	int themeId = -1;
	/**
	 * The list's playlist. It is null until onCreate builds it or the playlist manager receiver
	 * delivers it, so most methods check it first.
	 */
	Playlist playlist;
	/**
	 * The bound services; code here treats null as not connected.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * The bound flags are cleared in onStop after unbinding; the binding flags are set in onStart
	 * before bindService, and together they stop a second bind request.
	 */
	boolean serviceBound;
	boolean cacheServiceBound;
	private boolean serviceBinding;
	private boolean cacheServiceBinding;
	/**
	 * Decides whether the playlist goes through the playlist manager (load, refresh, save on stop,
	 * recheck on restart) or is built directly from resources.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh starts before the options menu exists, so that onCreateOptionsMenu can
	 * show the spinner then.
	 */
	private boolean progressWhenReady;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView timeCurrentView;
	/**
	 * The item whose info dialog is pending, and the task fetching its info; showTrackInfo clears
	 * both, and onDestroy cancels the task.
	 */
	AudioItem infoItem;
	TrackInfoTask infoTask;
	/**
	 * The last stream whose status page could not be read; its track info is not asked for again.
	 */
	volatile String lastBadHtml;
	/**
	 * Text for the track info dialog: the showTrackInfo overloads fill it and onPrepareDialog
	 * reads it; a null or empty field hides its row.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	private Podcast13515$AudioServiceReceiver audioServiceReceiver;
	private Podcast13515$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast13515$PlaylistManagerReceiver playlistReceiver;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection12(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection5(this);

	/**
	 * Share text for an item: its title with "(artist, album, date)" as far as it has them, then
	 * its URI.
	 */
	private String describeItem(AudioItem item) {
		String text = item.getTitle();
		String suffix = "";
		// Empty or null parts are skipped and the rest are joined with commas. For example, title
		// "Ep 1" with artist "Ann", no album and no date gives "Ep 1 (Ann)"; with all three parts
		// empty there are no parentheses.
		for (String part : new String[] { item.getArtist(), item.getAlbum(), formatDate(item.getDate()) }) {
			if (part != null && part.length() > 0) {
				suffix += (suffix.length() > 0 ? ", " : "") + part;
			}
		}
		if (suffix.length() > 0) {
			text += " (" + suffix + ")";
		}
		// The text and the item's URI, joined by a space, fill the listening_to format string.
		return getString(R.string.listening_to, text + " " + item.getUri());
	}

	private String formatDate(String date) {
		// A null or empty date, or one that DateParser returns null for, gives "", which
		// describeItem then skips.
		Date value = date != null && date.length() > 0 ? DateParser.parse(date) : null;
		return value != null ? DateUtils.formatDateTime(this, value.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) : "";
	}

	/**
	 * Makes the item at index the ringtone, notification or alarm sound; a live stream can't be
	 * one, and a ringtone needs a phone.
	 */
	private void setAsSound(int index, int type) {
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		// The storage check runs before the item check, so with no mounted external storage that
		// toast shows even for an index with no item.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
		} else if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else if (item.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
		} else {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Only a ringtone is refused on a device with no phone radio; if there is no
			// TelephonyManager the request goes through.
			if (type == RingtoneManager.TYPE_RINGTONE && manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
		}
	}

	private String getSoundTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		default:
			// Only the three RingtoneManager types have labels, so any other type throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Asks the playlist manager for the saved playlist unless it is older than maxAgeMillis; it
	 * answers PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.action.LOAD", null, this, Podcast13515_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", FILENAME);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Has the playlist manager fetch the feed into episodes and save them; it answers
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		// The resource-built playlist becomes the manager's current playlist before EXPAND is
		// sent; the receiver later reads the result back with getCurrentPlaylist.
		Podcast13515_PlaylistManager.setCurrentPlaylist(buildPlaylist());
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13515_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13515_track_files);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13515_track_titles);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13515_track_descriptions);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13515_track_types);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", FILENAME);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The spinner stays until the receiver hides it on a loaded or expanded playlist or on an
		// ERROR_EXPANDING status, or until onStop hides it.
		showRefreshProgress();
	}

	final void savePlaylist() {
		// SAVE carries only the file name, so the playlist goes through the manager's static
		// current playlist, set just before.
		Podcast13515_PlaylistManager.setCurrentPlaylist(playlist);
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.action.SAVE", null, this, Podcast13515_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", FILENAME);
		startService(intent);
	}

	/**
	 * The podcast's tracks as the resources give them, unexpanded.
	 */
	private Playlist buildPlaylist() {
		// Repeat off and sequential order match what the playlist manager receiver sets on each
		// loaded or expanded playlist.
		return new PlaylistBuilder(this)
				.setName("Podcast13515/podcast_playlist_490533_520144_13515")
				.setTracks(this, R.array.Podcast13515_track_files, R.array.Podcast13515_track_titles, R.array.Podcast13515_track_descriptions, R.array.Podcast13515_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(ShuffleMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity(EPISODE_CLASS)
				.build();
	}

	/**
	 * Shows the playlist in the list, with the cache's status of each episode once it is bound.
	 */
	void updateListAdapter() {
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// The first call creates the adapter, possibly with a null cache service. Later calls swap
		// in the playlist and, once it is bound, the cache service; onStop sets the cache service
		// back to null.
		if (adapter == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13515));
		} else {
			adapter.setPlaylist(playlist);
			if (audioCacheService != null) {
				adapter.setCacheService(audioCacheService);
			}
		}
	}

	/**
	 * Hands a new playlist to the player when it plays the same podcast, keeping its track.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound player or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				// The check is made against the playlist field. When called from the playlist
				// manager receiver, that field already holds newPlaylist. If the player's list is
				// another object, it must be the same podcast by isSamePlaylist; otherwise the
				// player keeps its own list.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The player's track is looked up in the new playlist, first as an item, then by URI.
					AudioItem item = audioService.getCurrentItem();
					// For example, if the player's item now sits at index 4 of the new list,
					// indexOf finds 4; if the item is a different object, indexOfUri matches it by
					// URI. An index of -1, or any index that isValidIndex rejects, leaves the new
					// list's own current index.
					int trackPos = item != null ? newPlaylist.indexOf(item) : -1;
					if (trackPos == -1 && item != null) {
						trackPos = newPlaylist.indexOfUri(item.getUri());
					}
					if (newPlaylist.isValidIndex(trackPos)) {
						newPlaylist.setCurrentIndex(trackPos);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// This is also reached when the player has no playlist, so a player with no list gets
			// this one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Hands the player this playlist and plays the track at index, from the position the cache
	 * saved for it.
	 */
	void playTrack(int index) {
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item != null && audioService != null) {
			// The playlist's current index is moved to the chosen track before the player is given
			// the playlist.
			playlist.setCurrentIndex(index);
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
			// This is the same PLAYER_TYPE value that onStart and the play button send.
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			// With no cache service the position is -1 and no SEEK_TO is sent. Any non-negative
			// saved position is sent, for example 0 after a rewind.
			int seekPosition = audioCacheService != null ? audioCacheService.getProgress(item.getUri()) : -1;
			if (seekPosition >= 0) {
				intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
			}
			startService(intent);
			Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13515");
		}
	}

	/**
	 * True when the player plays this podcast's playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// False when the player or the playlist is null, which guards the playlist calls in
		// isPlayingTrack, onOptionsItemSelected and onPrepareOptionsMenu.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * True when the player is on the playlist's track at index.
	 */
	private boolean isPlayingTrack(int index) {
		return isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
	}

	/**
	 * Sends the player an action (pause, stop, previous, next).
	 */
	private void sendPlayerAction(String action) {
		// audioService must be bound, because its class is the intent's target.
		startService(new Intent(action, null, this, audioService.getClass()));
	}

	void setStatusText(String text) {
		// The view is looked up on first use and kept in the field.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		trackTitleView.setText(text);
	}

	void setCurrentTimeText(String text) {
		// The view is looked up on first use and kept in the field.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		timeCurrentView.setText(text);
	}

	private void showRefreshProgress() {
		// Until the menu exists the request is kept for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// This also drops a pending request, so a menu created later shows no spinner.
		progressWhenReady = false;
	}

	/**
	 * Fills the track info from a stream's status page: the song playing and the server's
	 * figures. Called on the UI thread when the MetadataTask ends.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTitle = item.getTitle();
		trackInfoShoutcast = "";
		// TrackMetadata.empty() is compared by reference. It is what onPrepareDialog passes for a
		// stream whose status page failed before, and then only the title and description show.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle += newline + newline + metadata.getSongTitle();
			}
			// A status of 0 reads as offline and any other value as online; the five lines are
			// joined with the platform line separator.
			trackInfoShoutcast = getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
					+ getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline
					+ getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
					+ getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// Stream info has no tags, so artist, album and year are blanked and their rows hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
		showTrackInfo();
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Shoutcast");
	}

	/**
	 * Fills the track info from a file's tags. Called on the UI thread when the FileInfoTask ends.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata2 metadata) {
		trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with only the title and description.
		trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		trackInfoYear = metadata != null ? metadata.getYear() : "";
		trackInfoShoutcast = "";
		trackInfoDescription = item.getDescription();
		showTrackInfo();
		Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}

	/**
	 * Swaps the "getting track info" dialog (3) for the track info dialog (2).
	 */
	private void showTrackInfo() {
		// Clearing infoItem means dialog 3 starts a new fetch only after the context menu sets
		// another item.
		infoTask = null;
		infoItem = null;
		removeDialog(3);
		showDialog(2);
	}

	/**
	 * Shows a track info field's heading, line and text, or hides them when it is empty.
	 */
	private void showField(int headingId, int lineId, int textId, String text) {
		// A null or empty text hides all three views; for example, a year of "" hides the year
		// heading, line and text.
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setText(text);
		textView.setVisibility(visibility);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// With no player bound, every button does nothing.
		if (audioService == null) {
			return;
		} else if (id == R.id.play) {
			// The player is handed this playlist and plays its current track.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// With no playlist, the track index falls back to 0.
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			startService(intent);
			Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13515");
		} else if (id == R.id.pause) {
			sendPlayerAction(audioService.getPauseAction());
		} else if (id == R.id.stop) {
			sendPlayerAction(audioService.getStopAction());
		} else if (id == R.id.prev || id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				sendPlayerAction(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction());
			} else if (playlist != null) {
				// With the player on another playlist only the list's own cursor moves.
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceMode.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items carry the row as their id and the action as their group.
		AudioItem audioItem = playlist != null ? playlist.getItem(item.getItemId()) : null;
		// A row id with no item in the playlist goes to the default handling.
		if (audioItem == null) {
			return super.onContextItemSelected(item);
		}
		int index = item.getItemId();
		String uri = audioItem.getUri();
		switch (item.getGroupId()) {
		case 1:
			if (ringtoneEnabled) {
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationEnabled) {
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmEnabled) {
				setAsSound(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			if (shareEnabled) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, describeItem(audioItem));
				startActivity(intent);
			}
			break;
		case 6:
			// Dialog 3 shows while onPrepareDialog fetches the info.
			infoItem = audioItem;
			showDialog(3);
			break;
		case 11:
		case 12:
			// Download and play, or download only.
			if (audioCacheService != null && audioItem.isDownloadable()) {
				// The third argument is true only for group 11, the download-and-play item.
				audioCacheService.download(uri, false, item.getGroupId() == 11);
			}
			break;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(uri);
			}
			break;
		case 14:
		case 15:
			// Stream (14) and play (15) both go through playTrack, which resumes from the cache's
			// saved position.
			playTrack(index);
			break;
		case 16:
			// Pause and stop act only on the track the player is on.
			if (isPlayingTrack(index)) {
				sendPlayerAction(audioService.getPauseAction());
			}
			break;
		case 17:
			if (isPlayingTrack(index)) {
				sendPlayerAction(audioService.getStopAction());
			}
			break;
		case 18:
			// Rewind: the playing track goes back to its start, and the saved position too.
			if (isPlayingTrack(index)) {
				audioService.seekTo(0);
			}
			if (audioCacheService != null) {
				audioCacheService.setProgress(uri, 0);
			}
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			break;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(uri);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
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
		// A long press on a row opens onCreateContextMenu.
		registerForContextMenu(getListView());
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13515_background_image);
		}
		// A feed among the tracks is fetched by the playlist manager: the saved playlist is loaded
		// when it is less than a day old, else the feed is expanded again. Otherwise the tracks are
		// listed as they are.
		playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13515_track_types, R.array.Podcast13515_track_files);
		// While the manager is still loading or expanding, no new request is sent, because its
		// broadcast will deliver the playlist; an expansion in progress shows the spinner.
		if (!Podcast13515_PlaylistManager.isLoadingOrExpanding(this)) {
			if (playlistExpandable) {
				loadPlaylist(86400000L);
			} else {
				playlist = buildPlaylist();
				updateListAdapter();
			}
		} else if (Podcast13515_PlaylistManager.isExpanding(this)) {
			showRefreshProgress();
		}
		// The volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Each item added below carries this row index as its id, and onContextItemSelected reads
		// it back.
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		AudioItem audioItem = playlist != null ? playlist.getItem(index) : null;
		if (audioItem == null) {
			return;
		}
		menu.setHeaderTitle(audioItem.getTitle());
		// Without the cache service, only the header and the share item appear.
		if (audioCacheService != null) {
			String uri = audioItem.getUri();
			CacheStatus status = audioCacheService.getStatus(uri);
			boolean playing = isPlayingTrack(index);
			// For a downloadable episode that is not cached, the status picks the items.
			// DOWNLOADING gives only cancel, STREAMING only download, and QUEUED only stream. A
			// status outside the ones named in these checks gives download and play, download, and
			// stream.
			if (audioItem.isDownloadable() && !audioCacheService.isCached(uri)) {
				// A remote episode not downloaded yet: download, cancel or stream.
				if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
						&& status != CacheStatus.PLAYING) {
					if (status != CacheStatus.STREAMING) {
						menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
					}
					menu.add(12, index, 0, R.string.audio_context_menu_download);
				}
				if (status == CacheStatus.DOWNLOADING) {
					menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
				}
				if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
						&& status != CacheStatus.PLAYING) {
					menu.add(14, index, 0, R.string.audio_context_menu_stream);
				}
			} else if (!(playing && audioService.isPlaying())) {
				// A downloaded, local or live track plays as it is.
				menu.add(15, index, 0, R.string.audio_context_menu_play);
			}
			// playing can only be true with a bound player, since isPlayingTrack needs one. Pause
			// shows while the track plays, and stop while it plays or is paused.
			if (playing && audioService.isPlaying()) {
				menu.add(16, index, 0, R.string.audio_context_menu_pause);
			}
			if (playing && (audioService.isPlaying() || audioService.isPaused())) {
				menu.add(17, index, 0, R.string.audio_context_menu_stop);
			}
			// Rewind shows when there is a position to go back from: the player's position for the
			// playing track, otherwise the cache's saved one.
			if (playing ? audioService.getPosition() > 0 : audioCacheService.getProgress(uri) > 0) {
				menu.add(18, index, 0, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(uri)) {
				menu.add(19, index, 0, R.string.audio_context_menu_delete);
			}
		}
		if (shareEnabled) {
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2) {
			// The inflated view is kept so that onPrepareDialog and showField can fill it each
			// time dialog 2 shows.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, null)
					.create();
		} else if (id == 3) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The episodes are shared from their context menu.
		menu.removeItem(R.id.share);
		ActionBarHelper.addMenuItems(inflater, menu);
		// Only a playlist from a feed can be refreshed.
		if (playlistExpandable) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A refresh begun before the menu existed shows its spinner now.
			if (progressWhenReady) {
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
		// A pending info fetch is cancelled, with interruption allowed, and the background
		// drawable is released.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View listItem, int position, long id) {
		// The episode screen reads the playlist from the playlist manager.
		Intent intent = new Intent(this, Podcast13515_Episode.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears any screens above an episode screen already in the task
		// instead of stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", position);
		Podcast13515_PlaylistManager.setCurrentPlaylist(playlist);
		LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		super.onListItemClick(listView, listItem, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.preferences) {
			startActivity(new Intent(this, PodcastPreferences.class));
		} else if (id == R.id.refresh) {
			expandPlaylist();
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13515");
		} else if (id == R.id.goto_current_track) {
			// The player must be on this playlist and the playlist must have a current track, -1
			// meaning none.
			if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
				Intent intent = new Intent(this, Podcast13515_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", playlist.getCurrentIndex());
				Podcast13515_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				sendPlayerAction(audioService.getStopAction());
			}
		} else if (id == R.id.repeat_mode_off) {
			setRepeatMode(RepeatMode.OFF);
		} else if (id == R.id.repeat_mode_single) {
			setRepeatMode(RepeatMode.ONE_TRACK);
		} else if (id == R.id.repeat_mode_all) {
			setRepeatMode(RepeatMode.ALL_TRACKS);
		} else {
			// Items not handled here go to ActionBarHelper, then to the superclass.
			return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setRepeatMode(RepeatMode mode) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// The mode is also stored under REPEAT_MODE by its enum name, for example "ONE_TRACK";
		// commit writes it synchronously.
		getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).edit().putString("REPEAT_MODE", mode.name()).commit();
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
			// A null or empty title shows the track_has_no_title string instead.
			title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			showField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
		} else if (id == 3 && infoItem != null) {
			// A live stream's info comes from its status page, unless that page failed last
			// time; a file's from its tags.
			if (infoItem.isLiveStream()) {
				// Calling equals on the URI also handles a null lastBadHtml.
				if (infoItem.getUri().equals(lastBadHtml)) {
					showTrackInfo(infoItem, TrackMetadata.empty());
				} else {
					// The callback gets the item now, because showTrackInfo clears the field when
					// the fetch ends.
					MetadataTask task = new MetadataTask(new StreamInfoCallback2(this, infoItem));
					infoTask = task;
					task.execute(infoItem.getUri());
				}
			} else {
				FileInfoTask task = new FileInfoTask(new MetadataCallback3(this, infoItem));
				infoTask = task;
				task.execute(infoItem.getUri());
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The jump to the current track is offered while the player plays this playlist.
		menu.findItem(R.id.goto_current_track).setVisible(isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The receivers were away while stopped: pick up an expansion that ended meanwhile.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			// EXPANDED runs expandPlaylist and SAVED starts a fresh load; any other status does
			// nothing.
			PlaylistStatus playlistStatus = Podcast13515_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		// Both the bound flag and the binding flag stop a second bind request.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only if none is held; onStop unregisters all
		// three and sets them to null.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13515$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheReceiver, filter);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13515$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13515$PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, filter);
		}
		Analytics.onScreenView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on the way out, unless the manager is still saving or expanding.
		if (playlistExpandable && playlist != null && !Podcast13515_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The adapter drops the cache service before that service is unbound, so the rows stop
		// reading it.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(null);
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The spinner is hidden here, and onRestart later rereads the manager's status to catch
		// up.
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
}
