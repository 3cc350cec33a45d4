/*
 * List activity that shows one podcast's episodes and drives their playback, downloads and
 * sharing. The playlist comes either straight from resource arrays or, when those mark it
 * expandable, from Podcast13518_PlaylistManager, a service that loads, expands and saves it; the
 * nested receivers apply its broadcast results here. onStart binds AudioService and
 * AudioCacheService and registers four receivers, and onStop saves, unbinds and unregisters, so
 * the service fields are null-checked on each use. Context-menu group ids set in
 * onCreateContextMenu select the action in onContextItemSelected. Track-info dialog state survives
 * recreation through the instance-state bundle.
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
import android.content.res.AssetManager;
import android.media.AudioManager;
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

public class Podcast13518 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; gates the download entries of the context menu.
	 */
	private static boolean downloadMenuEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Created by startCacheLoader when the cache file finishes loading; onStop cancels it and
	 * drops the reference.
	 */
	CacheLoadTask4 cacheLoader;
	private View trackInfoView;
	/**
	 * Track-info dialog state. setTrackInfo fills the texts and onPrepareDialog(2) shows them.
	 * onSaveInstanceState and onCreate carry them and the scroll offset across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; onPrepareDialog(3) reads it, so it must be set before
	 * showDialog(3).
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile, so a value stored on another thread is seen by UI-thread reads. It is compared
	 * with live-stream URIs in isDifferentFromLastHtml and saved under LastBad7Html.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * When true, bindListAdapter may start track 0 and then clears it; onCreate resets it to
	 * false.
	 */
	boolean pendingPositionRestore;
	private boolean retainingConfig;
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Set when the refresh spinner is asked for before the options menu exists;
	 * onCreateOptionsMenu then shows it.
	 */
	private boolean progressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; true when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices; it starts at 0, and with that value the two
	 * are equal.
	 */
	private int playlistOffset;
	/**
	 * Shared with the receivers: PlaylistManagerReceiver replaces it, and the other two read it.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView titleView;
	private ImageView backgroundImage;
	private String statusText;
	/**
	 * Null-checked on each use; onDestroy sets it to null.
	 */
	AudioService audioService;
	private Podcast13518$AudioServiceReceiver audioServiceReceiver;
	/**
	 * The bound and binding flags keep onStart from binding the cache service twice; onStop resets
	 * both after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
	private Podcast13518$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast13518$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast13518$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper only in that case.
	 */
	int themeId = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;
	/**
	 * Together with bindingInProgress, this keeps bindAudioService and playTrackAt from binding a
	 * second time; onStop clears both.
	 */
	boolean audioServiceBound = false;
	private boolean bindingInProgress = false;
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean loadingPlaylist = false;
	/**
	 * Created on the thread that constructs the activity, so posted runnables run on that thread's
	 * looper. postTrackInfo and onPrepareDialog deliver results through it.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new AudioServiceConnector(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnector(this);
	private ProgressTicker callbackAdapter = new ProgressTicker(new CallbackHandler(this));
	Runnable uiUpdateRunnable = new UiUpdateRunnable3(this);

	/**
	 * Builds the share text for one item. With a title and any of artist, album or date, it reads
	 * "Title (Artist, Album, Date) URI", dropping missing parts and their commas, and the whole
	 * goes into R.string.listening_to. For example, artist "A", no album and a date give "T (A,
	 * formatted date) uri". A title alone gives "T uri". Without a title only the URI is used, and
	 * a null item or empty URI gives an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				if (hasArtist || hasAlbum || hasDate) {
					String details = title + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(), 524304);
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(), 524304);
						}
					} else if (hasDate) {
						details = details + DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(), 524304);
					}
					title = details + ")";
				}
				text = (title.length() > 0 ? title + " " : title) + item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks SetRingtoneService to set one playlist item as ringtone, notification or alarm sound.
	 * Checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and the device able to ring when a ringtone is asked for. The first failure
	 * shows a long toast instead of starting the service.
	 */
	private void setSoundFromItem(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager =
								(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE
						// blocks ringtones, and notification or alarm sounds are still allowed on
						// such a device.
						boolean hasPhone = !(telephonyManager != null &&
								telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!hasPhone && type == android.media.RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM",
									audioItem);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist no older than
	 * maxAgeMillis. PlaylistManagerReceiver adopts the result on PLAYLIST_LOADED and expands
	 * instead on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.LOAD",
				null, this, Podcast13518_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
				"Podcast13518_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list. The first call creates a PlaylistAdapter; later
	 * calls swap in the playlist and, if bound, the cache service. It then scrolls back to the row
	 * and pixel offset that saveListPosition stored. A null listView does nothing.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast13518));
			} else {
				// The cast assumes the adapter created above, so any other adapter type throws
				// ClassCastException.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						playlistAdapter.setCacheService(audioCacheService);
					}
				}
			}

			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				// Defaults of 0 and 0 put a list that was never scrolled at its top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingPositionRestore && playlist != null && audioService != null) {
				boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||. Track 0 starts when the service is stopped, or when it
				// is paused on a different playlist; a service paused on this playlist keeps its
				// place.
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentList) {
					playTrackAt(0);
				}
				pendingPositionRestore = false;
			}
		}
	}

	/**
	 * Clears the in-flight task and the item, which onSaveInstanceState would otherwise store
	 * under GettingTrackInfo. It then hands the result to TrackInfoPostRunnable on the handler's
	 * thread.
	 */
	void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackInfoPostRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Fills the dialog texts from an item and its stream metadata, comparing metadata by reference
	 * with TrackMetadata.empty(). For real metadata, the title gains the song title after a blank
	 * line. The stream block lists online status (0 reads as offline), current and unique
	 * listeners, peak, maximum and bitrate, one per line. Artist, album and year are always
	 * cleared, so onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Applies a repeat mode to the service and the playlist and stores its name under REPEAT_MODE
	 * in the named preferences file that the repeat toggle in onClick reads back. A non-empty
	 * message is shown in one reused short toast, so repeated taps update that single toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences sharedPreferences =
				getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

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

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service maps that URI to.
	 */
	boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null, so a null URI is never fetched. It is also false when html equals
	 * lastBadHtml, and there onPrepareDialog posts empty metadata instead of starting a
	 * MetadataTask.
	 */
	boolean isDifferentFromLastHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Plays the item at position. It marks the item current in the playlist, hands the playlist to
	 * the service and sends the service's play action with TRACK_INDEX. SEEK_TO is added when the
	 * cache service has a stored progress of 0 or more. The item comes from the list adapter,
	 * which must already be set, and nothing is sent without a bound service.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				int savedPosition = audioCacheService.getProgress(audioItem.getUri());
				if (savedPosition >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", savedPosition);
				}
			}
			startService(intent);

			// Dropped so the next setTitleText looks the view up again.
			titleView = null;
			// Skipped when already bound; bindingInProgress then keeps bindAudioService from
			// binding again meanwhile.
			if (!audioServiceBound) {
				bindingInProgress = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping the playing track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// Callers set the playlist field to newPlaylist first, so this branch runs when
				// the service holds a different object. If that object is not the same playlist,
				// the method returns and the service is left untouched.
				if (!current.isSameInstance(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's own index is kept while it still names the service's current
					// item. Otherwise the item is looked up in the new list with indexOf, then by
					// URI. For example, if the playing episode moved from index 3 to 4 after a
					// refresh, the lookup yields 4. An item found nowhere leaves -1, which is not
					// a valid index, so no current index is set.
					if (index == -1 || !AudioItem.isSame(current.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state, which onCreateContextMenu later reads
				// through playlist.getState().
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Keeps the text in statusText for onSaveInstanceState and looks the view up lazily, since
	 * playTrackAt and onStop drop the cached reference.
	 */
	void setTitleText(String text) {
		this.statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Cases 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, the
	 * types setSoundFromItem receives; any other value throws.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
			case 1:
				name = getString(R.string.ringtone);
				break;
			case 2:
				name = getString(R.string.notification_sound);
				break;
			case 4:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Starts a fresh expansion. The new playlist, with its name, manual expand mode and shuffle
	 * and repeat settings, becomes the manager's current one, and the intent names the four
	 * resource arrays and asks for a save afterwards. The refresh spinner then shows until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the builder yields null, a toast
	 * appears and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast13518_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this)
				.setName("Podcast13518/podcast_playlist_490533_520144_13518")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlayMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13518_Episode")
				.build();
		if (expandedPlaylist != null) {
			Podcast13518_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast13518_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast13518_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast13518_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast13518_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
					"Podcast13518_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Returns SEQUENTIAL, the value the local starts with. expandPlaylist, onCreate, the receivers
	 * and the shuffle toggle all take their mode from here.
	 */
	final ShuffleMode getPlayMode() {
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
	 * Stores the first visible row and its top offset in pixels, which bindListAdapter feeds to
	 * setSelectionFromTop. For example, row 5 scrolled 20 px above the list top is saved as 5 and
	 * -20 and restored to the same spot. The playlist's state name and current index are saved
	 * with them.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist as this screen, whether it is playing,
	 * paused or stopped. The receivers and the prev and next buttons use it.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The share text prefers what an active service is playing: its now-playing text unless it
	 * equals R.string.no_track, then the current item's URI. Otherwise the playlist's current item
	 * goes through buildNowPlayingText. With nothing at all, the screen title is used.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}

		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	void setTimeCurrentText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	// Without a refresh item yet, remember to show progress once the menu exists
	private void showRefreshIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears the pending flag, so a menu created later shows no spinner.
	 */
	final void hideRefreshIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Each call creates a new task; onStop cancels whichever one is stored last.
	 */
	void startCacheLoader() {
		cacheLoader = new CacheLoadTask4(this);
		if (cacheLoader != null) {
			cacheLoader.execute();
		}
	}

	/**
	 * The intent carries only the filename, so the playlist travels as the manager's current
	 * playlist, which has to be set before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.SAVE",
				null, this, Podcast13518_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME",
				"Podcast13518_playlist.json");
		Podcast13518_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds with the START action unless already bound or binding; onStop resets both flags after
	 * unbinding.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Dialog ids: 0 comes from DialogFactory, and 3 is the indeterminate spinner shown while track
	 * info is fetched. 2 is the track-info dialog, whose inflated view is kept in trackInfoView
	 * for onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

			
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(
					R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(
					new ProgressCancelListener5(this));
			break;

			
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
					new TrackInfoOkListener4(this))
				.setOnCancelListener(
					new TrackInfoCancelListener4(this))
				.create();
			break;

			
		default:
			dialog = super.onCreateDialog(id);
			break;

		}

		return dialog;
	}


	/**
	 * For id 2, each section's heading, rule and text are shown only when its text is non-empty
	 * and hidden otherwise. For id 3 it starts the fetch that fills those texts: a MetadataTask
	 * for live streams, an AssetInfoTask for bundled assets and a FileInfoTask for other items.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)
						trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(
								R.string.track_has_no_title));
					}
				}

				View artistHeading = (View) trackInfoView.findViewById(
						R.id.artist_heading);
				View artistLine = (View) trackInfoView.findViewById(
						R.id.artist_line);
				TextView artistView = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = (View) trackInfoView.findViewById(
						R.id.album_heading);
				View albumLine = (View) trackInfoView.findViewById(
						R.id.album_line);
				TextView albumView = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = (View) trackInfoView.findViewById(
						R.id.year_heading);
				View yearLine = (View) trackInfoView.findViewById(
						R.id.year_line);
				TextView yearView = (TextView)
						trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = (View) trackInfoView.findViewById(
						R.id.shoutcast_heading);
				View shoutcastLine = (View) trackInfoView.findViewById(
						R.id.shoutcast_line);
				TextView shoutcastView = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = (View)
						trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View)
						trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(
						R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						// Posted, so the runnable runs after this call returns and the new
						// description text is in place.
						ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomRunnable2(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A URI equal to lastBadHtml is not fetched again; empty metadata is posted
					// instead.
					if (isDifferentFromLastHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;

						TrackInfoSuccessCallback callback =
								new TrackInfoSuccessCallback(
											this, audioItem);
						MetadataTask metadataTask =
								new MetadataTask(callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[]
								{ audioItem.getUri() });
					} else {
						postTrackInfo(audioItem,
								TrackMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;

					TrackInfoCallback3 callback =
							new TrackInfoCallback3(
									this, audioItem);

					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							AssetManager assetManager = getAssets();
							String filename = audioItem.getUri();
							// playlist must be non-null here. A folder prefix forms the asset
							// path, so folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
							String folder = playlist.getFolder();
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}

							assetTask.execute(new AssetFileDescriptor[] {
								assetManager.openFd(filename)
							});
						} catch (IOException ioe) {
							// A missing asset ends the fetch: the task and item are cleared as
							// postTrackInfo does, and the error runnable runs on the handler's
							// thread.
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorRunnable5(
										this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// A null item ends the fetch through NullItemRunnable3 on the handler's thread and
				// is recorded as an analytics event.
				if (uiHandler != null) {
					uiHandler.post(new NullItemRunnable3(this));
				}

				Analytics.trackSecondaryEvent("Podcast",
						"Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Opens the episode screen for the tapped row. The playlist is shared as the manager's current
	 * playlist, and TRACK_INDEX is its absolute index. FLAG_ACTIVITY_CLEAR_TOP brings an existing
	 * episode screen in the task forward rather than stacking a new one.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		int absolutePosition = playlistOffset + position;
		// Negative absolute positions open nothing; the superclass is still called either way.
		if (absolutePosition >= 0) {
			// Show the selected episode
			Intent intent = new Intent(this, Podcast13518_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX",
					absolutePosition);

			Podcast13518_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}

		super.onListItemClick(listView, view, position, id);
	}


	/**
	 * Handles the player buttons. Play sends the playlist's current index, or 0 without a
	 * playlist, to the service. Prev and next go to the service only when it holds this playlist;
	 * otherwise they just move the playlist's cursor and repaint. The repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF, starting from the mode stored in preferences.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Start audio service
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
							2);
					startService(intent);

					// Analytics
					Analytics.trackEventWithLabel("Podcast",
							"Play", "Podcast13518");
				}

			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Start audio service
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}

			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					// Start audio service
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}

			} else if (viewId == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					// Start audio service
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
				}

			} else if (viewId == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					// Start audio service
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
				}

			} else if (viewId == R.id.indicator_shuffle_box) {
				int textRes;
				ShuffleMode newShuffleMode;
				if (getPlayMode() == ShuffleMode.SEQUENTIAL) {
					textRes = R.string.audio_shuffle_is_on;
					newShuffleMode = ShuffleMode.SHUFFLE;
				} else {
					textRes = R.string.audio_shuffle_is_off;
					newShuffleMode = ShuffleMode.SEQUENTIAL;
				}

				getString(textRes);

			} else if (viewId == R.id.indicator_repeat_box) {
				// setRepeatMode writes the value with name(), so valueOf gets back a constant; a
				// missing key reads as OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev520144.app490533.SoundBoardActivity", 0)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (repeatMode) {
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
	}

	/**
	 * The item id is the list position that onCreateContextMenu gave the entry, made absolute with
	 * playlistOffset, and the group id picks the action. Group ids not handled here, and an item
	 * id of -1, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		if (itemId != -1) {
			int positionInPlaylist = itemId + playlistOffset;
			
			android.content.Intent intent = null;

			switch (item.getGroupId()) {
				case 1:
				{
					if (ringtoneMenuEnabled) {
						setSoundFromItem(positionInPlaylist,
								android.media.RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}

				case 2:
				{
					if (notificationMenuEnabled) {
						setSoundFromItem(positionInPlaylist,
								android.media.RingtoneManager.TYPE_NOTIFICATION);
					}

					break;
				}

				case 3:
				{
					if (alarmMenuEnabled) {
						setSoundFromItem(positionInPlaylist,
								android.media.RingtoneManager.TYPE_ALARM);
					}

					break;
				}

				case 4:
				{
				// Shares one item's text, falling back to the screen title when
				// buildNowPlayingText yields an empty string.
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(positionInPlaylist);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);

							if (text.length() == 0) {
								text = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(
											this,
											themeId));
							}

							intent = new android.content.Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG
								).show();
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
							).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				}

				case 6:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(positionInPlaylist);
						if (audioItem != null) {
							boolean isLiveStream = audioItem.getTrackType().isLiveStream();
							// onPrepareDialog(3) reads trackInfoItem, so it is set before
							// showDialog.
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				}

				case 11:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(positionInPlaylist);
						if (audioItem != null && audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								// With a bound cache service the download is requested directly.
								// Otherwise a DOWNLOAD intent with AUTOPLAY true goes to the
								// service. AudioCacheServiceReceiver starts playback when a
								// DOWNLOADED or ALREADY_IN_CACHE broadcast for this URI carries
								// AUTOPLAY.
								if (audioCacheService != null) {
									audioCacheService.download(
											audioItem.getUri(), false, true);
								} else {
									Intent serviceIntent = new Intent(
											"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
											audioItem.getUri());
									serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
											true);
									startService(serviceIntent);
								}

								Analytics.trackEventWithLabel("Podcast",
										"Play", "Podcast13518");
							}
						}
					}
					break;
				}

				case 12:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(positionInPlaylist);
						if (audioItem != null && audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								// Same request as group 11 but with autoplay off, so the finished
								// download is not played.
								if (audioCacheService != null) {
									audioCacheService.download(
											audioItem.getUri(), false, false);
								} else {
									Intent serviceIntent = new Intent(
											"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
											audioItem.getUri());
									serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY",
											false);
									startService(serviceIntent);
								}
							}
						}
					}

					break;
				}

				case 13:
				{
					if (playlist != null &&
							audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(positionInPlaylist);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}

				case 14:
				{
					playTrackAt(positionInPlaylist);

					Analytics.trackEventWithLabel("Podcast",
							"Play", "Podcast13518");

					break;
				}

				case 15:
				{
					playTrackAt(positionInPlaylist);

					Analytics.trackEventWithLabel("Podcast",
							"Play", "Podcast13518");

					break;
				}

				case 16:
				{
					// Pause and stop act only when the pressed row is the current track of the
					// playlist the service holds; any other row is ignored.
					if (audioService != null && playlist != null) {
						boolean matchingTrackSelected =
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(positionInPlaylist);
						if (matchingTrackSelected) {
							audioService.refresh();
							audioService.setActive(true);

							// Start audio service
							Intent serviceIntent = new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				}

				case 17:
				{
					if (audioService != null && playlist != null) {
						boolean matchingTrackSelected =
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(positionInPlaylist);
						if (matchingTrackSelected) {
							audioService.refresh();
							audioService.setActive(true);

							// Start audio service
							Intent serviceIntent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				}

				case 18:
				{
					// Rewind on the service's current track seeks to 0 and zeroes the stored
					// progress. On any other row it only zeroes the progress, so the next
					// playTrackAt sends SEEK_TO 0. Without a cache service, another row is left
					// unchanged and the list is not repainted.
					if (audioService != null && playlist != null) {
						boolean refreshDisplay = false;
						boolean matchingTrackSelected =
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(positionInPlaylist);
						if (matchingTrackSelected) {
							audioService.refresh();
							audioService.setActive(true);

							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(positionInPlaylist), 0);
							}

							refreshDisplay = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(positionInPlaylist), 0);
							refreshDisplay = true;
						}

						if (refreshDisplay) {
							BaseAdapter adapter =
									(BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				case 19:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(positionInPlaylist);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent serviceIntent = new Intent(
										"com.mivorio.dev520144.app490533.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI",
										audioItem.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				}

				default:
					return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the long-press menu for one row, using the row's position as every entry's item id
	 * and the action as its group id. Download-related entries appear for downloadable, non-local
	 * items that are not yet cached. The other branch offers play, pause, stop, rewind and delete
	 * from the playlist's state. Without a cache service, only share is offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		boolean isCurrentTrack = true;
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterInfo.position;
		int positionInPlaylist = playlistOffset + position;
		if (playlist != null && playlist.isValidIndex(positionInPlaylist)) {
			AudioItem audioItem = playlist.getItem(positionInPlaylist);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
						&& !audioCacheService.isCached(audioItem.getUri())) {
					// canDownload excludes QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, and
					// download-and-play also excludes STREAMING. A STREAMING item therefore gets
					// just the download entry, and canStream below rules out stream for it.
					if (downloadMenuEnabled) {
						String downloadUri = audioItem.getUri();
						boolean canDownload = false;
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService.getStatus(downloadUri);
							canDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						if (canDownload) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, adapterInfo.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, adapterInfo.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					String cancelUri = audioItem.getUri();
					if (audioCacheService != null
							&& audioCacheService.getStatus(cancelUri) == CacheStatus.DOWNLOADING) {
						menu.add(13, adapterInfo.position, 0,
								R.string.audio_context_menu_cancel_download);
					}

					String streamUri = audioItem.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(streamUri);
						canStream = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(14, adapterInfo.position, 0,
								R.string.audio_context_menu_stream);
					}

					// isCurrentTrack stays true only when the service holds this playlist and the
					// row is its current index, which also means audioService is non-null for the
					// calls below.
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
							|| !playlist.isCurrentIndex(positionInPlaylist)) {
						isCurrentTrack = false;
					}
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, adapterInfo.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, adapterInfo.position, 0,
								R.string.audio_context_menu_stop);
						// Rewind is offered only once the service has moved past position 0.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, adapterInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(18, adapterInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
							|| !playlist.isCurrentIndex(positionInPlaylist)) {
						isCurrentTrack = false;
					}
					// playerState is the playlist's copy of the service state that
					// syncServicePlaylist stores. Play shows unless this row is current and
					// Playing, pause shows while Playing or Preparing, and stop shows unless
					// Stopped.
					PlaybackState playerState = playlist.getState();
					if (!isCurrentTrack || playerState != PlaybackState.Playing) {
						menu.add(15, adapterInfo.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
							menu.add(16, adapterInfo.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (playerState != PlaybackState.Stopped) {
							menu.add(17, adapterInfo.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, adapterInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(18, adapterInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete appears only for items the cache service reports as cached.
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(19, adapterInfo.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Share goes through the action provider only when shareMenuEnabled is set. The refresh item
	 * is kept and remembered only when needRefreshAction is set, and a spinner requested before
	 * the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate options menu
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider shareActionProvider = shareItem != null ?
					(ShareActionProvider) shareItem.getActionProvider() : null;
			if (shareActionProvider != null) {
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menuInflater, menu);

		// Set up refresh action
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			// If requested before this view was created, set progressing mode
			if (progressWhenReady) {
				showRefreshIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This activity's own items are tried first, then ActionBarHelper, then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					// Start audio service
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
				
			case R.id.refresh:
				// The list position is saved first, so bindListAdapter can scroll back to it when
				// the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEventWithLabel("Podcast",
						"Refresh", "Podcast13518");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				handled = true;
				break;

			case R.id.share:
			{
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			}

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

			// Opens the episode screen for the service's current track, or shows no_current_track
			// when the service holds another playlist or nothing is current.
			case R.id.goto_current_track:
			{
				if (playlist != null && audioService != null) {
					boolean isCurrentList = playlist.isSamePlaylist(
							audioService.getPlaylist());
					int currentPosition = playlist != null ?
							playlist.getCurrentIndex() : -1;
					if (!isCurrentList || currentPosition == -1) {
						Toast.makeText(
								this,
								R.string.no_current_track,
								Toast.LENGTH_LONG
							).show();
						handled = true;
					} else {
						// Show the current episode
						Intent intent = new Intent(this,
								Podcast13518_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX",
								currentPosition);
						
						Podcast13518_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
					}
				} else {
					Toast.makeText(
							this,
							R.string.no_current_track,
							Toast.LENGTH_LONG
						).show();
					handled = true;
				}

				break;
			}
		}

		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Shows go-to-current only under the same condition that onOptionsItemSelected checks before
	 * opening the episode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem textItem = menu.findItem(R.id.goto_current_track);
		if (textItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentList = playlist.isSamePlaylist(
						audioService.getPlaylist());
				int currentPosition = playlist != null ?
						playlist.getCurrentIndex() : -1;
				textItem.setVisible(isCurrentList && currentPosition != -1);
			} else {
				textItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Restores saved dialog and refresh state, then picks the playlist source. When the manager is
	 * idle, an expandable playlist is requested from its saved file, and any other playlist is
	 * built straight from the resource arrays and bound. When the manager is busy, the refresh
	 * flags are recomputed only on a fresh start, and the spinner shows during an expansion.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// Get theme ID
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
    		ActionBarHelper.setupActionBar(
    				actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Register list for context menu
        ListView listView = getListView();
        registerForContextMenu(listView);
    	
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(),
    				R.drawable.podcast13518_background_image);
        }

		boolean playlistIsCached = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			String msg = "got mLastBad7Html: " + lastBadHtml;

			trackInfoItem = savedInstanceState.getParcelable(
					"GettingTrackInfo");
			// True when the activity is recreated in the middle of a track-info fetch or with the
			// dialog open; it changes the load age below.
			playlistIsCached = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTitleText(statusText);
			}

			progressWhenReady =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingPositionRestore = false;

		// While the manager is loading or expanding, no second request is sent from here.
		if (!Podcast13518_PlaylistManager.isLoadingOrExpanding(this)) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13518_track_types,
        				R.array.Podcast13518_track_files);

	        // Expandable lists wait for the manager. The saved file is loaded with a maximum age
	        // of 86400000 ms, 24 hours, on a plain start, and 0 when track-info state was
	        // restored.
	        if (playlistExpandable) {
				// Save flag
	        	needRefreshAction = true;

				// Load previously-saved playlist
	        	loadPlaylist(!showingTrackInfo && !playlistIsCached ?
	        			86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
		                .setName("Podcast13518/podcast_playlist_490533_520144_13518")
		                .setTracks(this,
		                		R.array.Podcast13518_track_files,
		                		R.array.Podcast13518_track_titles,
		                		R.array.Podcast13518_track_descriptions,
		                		R.array.Podcast13518_track_types)
		        		.setExpandMode(ExpandMode.MANUAL)
		        		.setShuffleMode(getPlayMode())
		        		.setRepeatMode(RepeatMode.OFF)
		        		.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13518_Episode")
		                .build();

				// A non-expandable list is complete at once, so the adapter is bound here instead
				// of waiting for a manager broadcast.
				bindListAdapter(listView);
			}
		} else {
			// Recomputed only on a fresh start; a restored bundle already supplied these flags.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13518_track_types,
        				R.array.Podcast13518_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Podcast13518_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}

		// Set volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this, 
				(LinearLayout) findViewById(R.id.contentLayout));

		ActivityHelper.init(this);

		Display display = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Cancels a running track-info task with cancel(true) and drops the item, service and
	 * background image references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The keys written here are the ones onCreate reads back. The track-info scroll offset is
	 * captured only while the dialog is showing, and listState is restored once in onResume.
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
	 * For an expandable playlist, a manager status of EXPANDED expands again and SAVED reloads the
	 * file with a 24-hour maximum age; any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Podcast13518_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	/**
	 * Reads the player type, binds both services and registers the four receivers. Each step is
	 * guarded by its flag or a null receiver, so a second onStart before onStop binds and
	 * registers nothing twice; onStop undoes them all and nulls the receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get player type setting
		playerType = PodcastPreferences.getPlayMode(this);

		// Bind to background service
		bindAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START",
					null,
					this,
					AudioCacheService.class),
				audioCacheConnection,
				Context.BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction(
					"com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13518$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter(
					"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			serviceFilter.addAction(
					"com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction(
					"com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			serviceFilter.addAction(
					"com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			serviceFilter.addAction(
					"com.mivorio.dev520144.app490533.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13518$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction(
					"com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast13518$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast13518$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		Analytics.onScreenView(this, "Podcast");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied once and cleared, so a later resume keeps the user's own scrolling.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}
	
	/**
	 * Saves the list position on every pause, so bindListAdapter can restore it after recreation
	 * or a playlist reload.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
	 * onStart. It cancels the cache loader, unbinds the audio service, detaches the cache service
	 * from the adapter before unbinding it, and unregisters every receiver. Cached views are
	 * dropped and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast13518_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoader != null) {
			cacheLoader.cancel(true);
			cacheLoader = null;
		}

		// Unbind from background service
		if (audioServiceBound) {
			// Unbinding runs only while bound, since unbinding a connection that is not bound
			// throws IllegalArgumentException.
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingInProgress = false;
		}

        PlaylistAdapter playlistAdapter =
        		(PlaylistAdapter) getListAdapter();
        // The adapter loses the cache service before that service is unbound; bindListAdapter
        // hands a non-null one back on its next call.
        if (playlistAdapter != null) {
    		playlistAdapter.setCacheService(null);
        }

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		// Unregister receiver
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Unregister receiver
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister receiver
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// Unregister receiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		titleView = null;
		seekBar = null;

		hideRefreshIndicator();

		LifecycleTracker.onStop(this);
		
		Analytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Marks a configuration-change restart; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}
}
