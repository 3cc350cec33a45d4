/*
 * Screen listing the episodes of one podcast playlist and controlling their playback, downloads
 * and details. The playlist is either built straight from resource arrays or, when expandable,
 * loaded and expanded by the playlist manager service, whose answers come back as broadcasts. The
 * list is shown through PlaylistAdapter, playback goes through a bound AudioService and downloads
 * through a bound AudioCacheService. onStart binds both services and registers four receivers that
 * reach back into package-visible fields; onStop unbinds and unregisters them all, so the service
 * fields may be null at any time and are checked before use. onCreateContextMenu chooses menu
 * group ids from cache status and playback state, and onContextItemSelected maps the same ids to
 * actions. Track details are fetched by async tasks started from onPrepareDialog, stored in the
 * trackInfo fields and rendered in the track info dialog.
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

public class Podcast13513 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Static switch gating the download and download-and-play context items.
	 */
	private static boolean showCacheStatus = true;

	/**
	 * Found lazily by the audio service receiver on its first position update.
	 */
	TextView timeCurrentView;
	/**
	 * Cleared in onStop; position broadcasts skip the seek bar while it is null.
	 */
	SeekBar seekBar;
	/**
	 * Inflated each time the track info dialog is created; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the last fetched details; all of them are saved and restored with
	 * instance state so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private ImageView backgroundImage; 
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;

	/**
	 * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final static int LOADING_DIALOG = 0;
	private final static int TRACK_INFO_DIALOG = 2;
	private final static int PROGRESS_DIALOG = 3;
	
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayMode playbackType = PlayMode.STREAM;
 
	/**
	 * Reused for repeat mode messages so a new message replaces the shown text instead of queuing
	 * a second toast.
	 */
	private Toast toast = null;
	/**
	 * Taken from the saved state in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;

	/**
	 * Null until built in onCreate or adopted from a playlist manager broadcast; many methods
	 * check it first.
	 */
	Playlist playlist;
	/**
	 * Non-null only while the options menu exists with its refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is requested before the menu exists; onCreateOptionsMenu starts it
	 * then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * serviceBound and serviceBinding together keep startAudioService and playTrack from binding
	 * twice; onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean pendingUpdate = false;
	AudioService audioService;
	private boolean needRefreshAction;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Whether the track list comes from the playlist manager; it decides the load path in onCreate
	 * and the reload and save steps in onRestart and onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Created with the activity on the main thread, so runnables posted to it update views on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Added to list positions to turn them into playlist indexes.
	 */
	private int listOffset;

	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection26(this);

	private String statusText;

	/**
	 * Cached title view; cleared in playTrack and onStop so the next setTrackTitle looks it up
	 * again.
	 */
	private TextView trackTitleView;

	private Podcast13513$AudioServiceReceiver audioServiceReceiver;
	private Podcast13513$SetRingtoneReceiver setRingtoneReceiver;


	/**
	 * audioCacheBinding and audioCacheBound guard the cache service binding the same way the audio
	 * service flags do.
	 */
	private boolean audioCacheBinding;
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection21(this);
	boolean audioCacheBound;
	AudioCacheService audioCacheService;
	private Podcast13513$AudioCacheServiceReceiver audioCacheReceiver;

	private Podcast13513$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Started by the cache receiver after the cache file loads; onStop cancels it.
	 */
	CacheStateTask2 cacheStateTask;

	/**
	 * When true, the next refreshList with both playlist and service present may start track 0 and
	 * then clears the flag; onCreate resets it.
	 */
	boolean playlistRefreshPending;
	private ProgressTicker playlistLoaderHolder = new ProgressTicker(new PlaylistLoaderCallback(this));

	Runnable updateRunnable = new UpdateRunnable2(this);
	
	/**
	 * Builds the text for sharing one track: "title (artist, album, date) uri", leaving out empty
	 * parts, or just the URI when the title is empty, wrapped in the listening_to string. Example:
	 * title "Ep 1", artist "Ann", album "Show", no date, URI "ep1.mp3" gives "Ep 1 (Ann, Show)
	 * ep1.mp3". A null item, or one with no title or URI, wraps an empty string.
	 */
	private String describeItem(AudioItem item) {
		String result = "";

		if (item != null) {
			String title = item.getTitle();

			if (title != null && title.length() > 0) {	// title specified
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();

				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				result = title;

				if (haveArtist || haveAlbum || haveYear) {
					result = title + " (";

					if(haveArtist) {
						result += artist;
						if (haveAlbum) {
							result += ", " + album;
						}
						if (haveYear) {
							// The date string is parsed to a time in milliseconds and shown as an
							// abbreviated, locale-formatted date.
							result += ", " + DateUtils.formatDateTime(Podcast13513.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveAlbum) {
						result += album;
						if (haveYear) {
							result += ", " + DateUtils.formatDateTime(Podcast13513.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveYear) {
						result += DateUtils.formatDateTime(Podcast13513.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					result = result + ")";
 				}

				// The title is non-empty in this branch, so a space always separates it from the
				// URI.
				if (result.length() > 0) {
					result += " ";
				}

				result += item.getUri();
			} else {	// title is empty
				String uri = item.getUri();

				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				}
			}

		}

		result = getString(R.string.listening_to, result);

		return result;
	}
	
	/**
	 * Asks SetRingtoneService to install the track at the given playlist position as a ringtone,
	 * notification or alarm sound. Each failed precondition shows its own toast instead: external
	 * storage not mounted, no playlist, invalid position, a live stream, or a ringtone on a device
	 * without phone service. type must be one of the three RingtoneManager constants, or
	 * getSoundTypeName throws on the error paths.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// Counts as available unless the manager exists and reports no phone; a
						// null manager counts as available.
						boolean isAvailable = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

						// Only ringtones need phone service; notification and alarm sounds pass
						// this check either way.
						if (!isAvailable && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);

							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the maximum age in
	 * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
	 * Podcast13513$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {	
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.action.LOAD", null, this, Podcast13513_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13513_playlist.json");
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

		startService(intent);
	}

	/**
	 * Brings the list in line with the current playlist: it creates the adapter on first use,
	 * otherwise swaps in the playlist and, if bound, the cache service. It then restores the
	 * scroll position saved by savePosition, and finally honours playlistRefreshPending. Nothing
	 * happens when listView is null.
	 */
	void refreshList(ListView listView) {

		if (listView != null) {
			if (getListAdapter() == null) {
				// audioCacheService may still be null here; it is attached later through
				// setCacheService once it is bound.
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13513));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}

			// restore list position

			SharedPreferences preferences = getPreferences(0);

			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);

				// Restores the first visible row and its pixel offset; with no saved values this
				// goes to row 0 at offset 0.
				getListView().setSelectionFromTop(index, top);
			}

			// start playing if pending

			if (playlistRefreshPending && playlist != null && audioService != null) {
				boolean isAudioServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Starts track 0 only when the service is stopped, or paused on some other
				// playlist, so a paused track of this playlist is not restarted.
				if (audioService.isStopped() || (audioService.isPaused() && !isAudioServicePlayingPlaylist)) {
					playTrack(0);
				}

				playlistRefreshPending = false;
			}
		}
	}

	TrackInfoTask trackInfoTask;
	PlaylistListener playlistListener;
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	volatile String mLastBad7Html;

	/**
	 * Called when a track info fetch finishes. Clearing trackInfoTask and trackInfoItem marks the
	 * fetch as done, so onSaveInstanceState stops saving the item, and ShowTrackInfoRunnable2 is
	 * posted so the dialog work runs on the main thread.
	 */
	void loadTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new ShowTrackInfoRunnable2(this, item, metadata));
		}
	}

	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by reference, so only that shared instance counts as
		// no metadata; the else branch shows just the item title.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// A non-empty song title from the stream is appended below the item title after a
			// blank line.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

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

		// Artist, album and year are cleared, which hides their sections in the track info dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	boolean isTrackCached(String uri) {
		// Cached means a file exists at the path the cache service gives for the URI; it is false
		// while the service is unbound or the URI is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True when the URI is non-null and differs from mLastBad7Html; onPrepareDialog uses it to
	 * choose between fetching stream metadata and showing empty metadata. A null URI gives false.
	 */
	boolean isNewBadHtml(String uri) {
		boolean result = false;
		
		if (uri != null && ! uri.equals(mLastBad7Html)) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Applies a repeat mode to the service and the playlist when each exists, and stores it under
	 * REPEAT_MODE in the shared preferences file that the repeat indicator click reads back.
	 * commit writes synchronously, so the next click already sees the new value. A null or empty
	 * toastText shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// persist repeat mode preference

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// notify user

		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}

		}
	}

	/**
	 * Plays the track at the given playlist index: it marks the index current, gives the service
	 * this playlist and sends its play action, resuming at the cached progress when there is one.
	 * The list adapter must exist, as the item is read from it. Without a bound service nothing is
	 * sent.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", position);

			if (audioCacheService != null) {
				int seekTo = audioCacheService.getProgress(item.getUri());

				// A negative progress is taken to mean there is nothing to resume, so no SEEK_TO
				// extra is added.
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekTo);
				}
			}

			startService(intent);

			trackTitleView = null;

			// Binds with the same intent if no binding exists yet; serviceBinding blocks a second
			// bind from startAudioService meanwhile.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands a new playlist to the audio service while keeping its place. When the service holds a
	 * different list object than this.playlist, the call returns without change unless the two are
	 * the same playlist. In that case the current index is carried over: the service list's own
	 * index if it still points at the service's current item, otherwise that item's position found
	 * in the new list by item, then by URI. Example: the service's list has index 3 but its
	 * current item sits at 5 in the new list, found by URI, so the new list gets index 5. Playback
	 * state is copied too.
	 */
	void setPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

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

					// An index of -1, or one outside the new list, leaves the new list's current
					// index untouched.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Shows text in the track title view. It is also stored in statusText so onSaveInstanceState
	 * keeps it and onCreate can show it again.
	 */
	void setTrackTitle(String text) {

		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to a display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String result = "";

		switch (type) {
		case RingtoneManager.TYPE_ALARM: {
			result = getString(R.string.alarm_sound);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			result = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_RINGTONE: {
			result = getString(R.string.ringtone);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}

		return result;
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays. A fresh,
	 * empty playlist carrying the name and initial settings is placed in the manager first, then
	 * the EXPAND request names the resources and asks for a save afterwards, and the spinner is
	 * shown. PLAYLIST_EXPANDED or ERROR ends the request. If the builder returns null, a toast is
	 * shown and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13513_PlaylistManager.class);

		// expand playlist with initial settings

		Playlist newPlaylist = new PlaylistBuilder(this)
		.setName("Podcast13513/podcast_playlist_490533_520144_13513")
		.setExpandMode(ExpandMode.MANUAL)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(RepeatMode.OFF)
		.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13513_Episode")
		.build();

		if (newPlaylist != null) {
			Podcast13513_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13513_track_files);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13513_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13513_track_descriptions);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13513_track_types);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13513_playlist.json");
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Shuffle mode applied to playlists built in onCreate and expandPlaylist and to playlists
	 * adopted by the playlist manager receiver.
	 */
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
	 * Stores the list scroll position as first visible index plus the pixel top of the first child
	 * (0 when the list has no children), which refreshList restores with setSelectionFromTop.
	 * Player state and current track go into the same activity-private preferences when a playlist
	 * exists.
	 */
	private void savePosition() {
		// save list position

		int listIndex = getListView().getFirstVisiblePosition();

		// Save list scroll position
		View firstChild = getListView().getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();

		SharedPreferences preferences = getPreferences(0);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service is playing this same
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return result;
	}

	/**
	 * Builds a plain-text share intent, picking the text in this order: what the active service is
	 * playing, with its URI; otherwise the description of the playlist's current track; otherwise
	 * listening_to with the screen title. The no_track placeholder is not shared as a title.
	 */
	private Intent buildShareIntent() {
		String shareMessage = "";

		if (audioService != null && audioService.isActive()) {
			String audioTitle = audioService.getNowPlayingText();

			if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, audioTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}

				shareMessage += audioItem.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {	// if nothing playing

			AudioItem audioItem = playlist.getCurrentItem();
			String description = describeItem(audioItem);

			if (description != null) {
				shareMessage = description;
			}
		}

		if (shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

		return shareIntent;
	}

	/**
	 * Shows the spinner on the refresh item, or sets startProgressWhenReady so onCreateOptionsMenu
	 * shows it once the menu exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears the pending flag, so a menu created later does not show a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	/**
	 * The SAVE intent names only the file; the playlist itself reaches the manager through
	 * setCurrentPlaylist, which therefore comes before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.action.SAVE", null, this, Podcast13513_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13513_playlist.json");

		Podcast13513_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Binds to the audio service with the START action; BIND_AUTO_CREATE creates the service if
	 * needed. Calls made while a binding exists or is in progress do nothing.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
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

	@Override
	public void onClick(View v) {

		if (v != null) {
			int id = v.getId();

			// Play resumes the playlist's current index, or index 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);

					startService(intent);

					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");
				}
			} else if (id == R.id.pause) {	
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist, previous and next only move this
				// playlist's current index and redraw the rows without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {	// if audio service not playing but have list
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				} 
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {	// if audio service playing from playlist
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {	// if audio service not playing but have list
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode = getShuffleMode();

				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode is read from preferences, not from the playlist, and an unknown
				// stored name makes valueOf throw; each click moves one step through OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (repeatMode) {
				case OFF: {
					// switch repeat mode to single

					repeatMode = RepeatMode.ONE_TRACK;
					String text = getString(R.string.repeating_current_song);
					setRepeatMode(repeatMode, text);
					break;
				}
				case ONE_TRACK: {
					// switch repeat mode to all

					repeatMode = RepeatMode.ALL_TRACKS;
					String text = getString(R.string.repeating_all_songs);
					setRepeatMode(repeatMode, text);
					break;
				}
				case ALL_TRACKS: {
					// switch repeat mode to off

					repeatMode = RepeatMode.OFF;
					String text = getString(R.string.repeat_is_off);
					setRepeatMode(repeatMode, text);
					break;
				}
				}
			}
		}
	}

	/**
	 * Runs the action picked in the track context menu. onCreateContextMenu stores the list
	 * position as each item's id and the action as its group id; listOffset turns that position
	 * into a playlist index. Actions needing a service or playlist that is missing do nothing but
	 * still return true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {	
		boolean result = false;

		int id = item.getItemId();

		if (id != -1) {	// context menu item selected		
			int position = id + listOffset;

			int groupId = item.getGroupId();

			result = true;

			switch (groupId) {
			case 1: {	// set ringtone
				// Groups 1 to 3 act only when their enable flag is set, since those items can be
				// reached through this method regardless of which items the menu shows.
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}
			case 2: {	// set notification
				if (notificationEnabled) {			
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}
			case 3: {	// set alarm
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}

				break;
			}
			case 4: {	// share
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem;

						audioItem = playlist.getItem(position);

						if (audioItem != null) {
							String shareMessage = describeItem(audioItem);

							if (shareMessage.length() == 0) {
								shareMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						}  else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}				
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;
			}
			case 6: {	// show track info

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						
						trackInfoItem = audioItem;

						showDialog(PROGRESS_DIALOG);
					}
				}

				break;
			}

			case 11: {	// download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					// Only remote, non-live items are downloaded. With a bound cache service the
					// download is requested directly; otherwise the cache service is started with
					// a DOWNLOAD intent carrying AUTOPLAY, so the cache receiver plays the track
					// once it is stored.
					if (audioItem != null && audioItem.isRemote() && ! audioItem.getTrackType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);

							startService(intent);
						}

						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");
					}
				}

				break;
			}
			case 12: {	// download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null && audioItem.isRemote() && ! audioItem.getTrackType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}

				break;
			}
			case 13: {	// cancel download
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}

				break;
			}
			case 14: {	// stream
				// Streaming and playing from the cache both use playTrack; which source is used is
				// up to the audio service.
				playTrack(position);

				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");

				break;
			}
			case 15: {	// play from cache
				playTrack(position);

				Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13513");

				break;
			}
			case 16: {	// pause
				if (audioService != null && playlist != null) {
					boolean isAudioServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isItemCurrent = playlist.isCurrentIndex(position);

					// Pause and stop apply only when the chosen row is the current track of the
					// playlist the service is playing.
					if (isAudioServicePlayingPlaylist && isItemCurrent) {
						audioService.refresh();
						audioService.setActive(true);

						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}

				break;
			}
			case 17: {	// stop
				if (audioService != null && playlist != null) {
					boolean isAudioServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isItemCurrent = playlist.isCurrentIndex(position);

					if (isAudioServicePlayingPlaylist && isItemCurrent) {
						audioService.refresh();
						audioService.setActive(true);

						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}

				break;
			}
			case 18: {	// rewind
				if (audioService != null && playlist != null) {
					boolean shouldRefreshList = false;

					boolean isAudioServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isItemCurrent = playlist.isCurrentIndex(position);

					// For the playing track, playback seeks to 0 and its saved progress is reset;
					// for any other track only the saved progress is reset, which needs the cache
					// service.
					if (isAudioServicePlayingPlaylist && isItemCurrent) {	// rewind the playing item and reset its saved position
						audioService.refresh();
						audioService.setActive(true);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}

						shouldRefreshList = true;
					} else {	// if not playing the current item, just reset its saved position
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							shouldRefreshList = true;
						}
					}

					if (shouldRefreshList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}
			case 19: {	// delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());

							startService(intent);
						}
					}
				}

				break;	
			}

			default: {
				result = super.onContextItemSelected(item);
				break;
			}
			}
		} else {	// item was not a context menu item
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Resolves the theme, sets up the action bar, list context menu and background, restores saved
	 * state, then picks the playlist route. If the manager is idle, an expandable playlist is
	 * requested through loadPlaylist and a fixed one is built from the resource arrays and shown
	 * at once. If the manager is busy, the saved flags are kept and the spinner is shown while it
	 * expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// themeId keeps its -1 sentinel until resolved here.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13513_background_image);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mLastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + mLastBad7Html;

			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Shows the text of the previous instance, such as an error message, in the title view
			// again.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playlistRefreshPending = false;

		if (! Podcast13513_PlaylistManager.isLoadingOrExpanding(this)) {	// if playlist not loaded
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13513_track_types, R.array.Podcast13513_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// Maximum age of 0 when a track info dialog is being restored, otherwise
				// 86,400,000 ms, which is 24 hours.
				long maxAge = showingTrackInfo || trackInfoItem != null ? 0L : 86400000L;
				loadPlaylist(maxAge);	// load playlist and check if it's old enough to expand if necessary
			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Podcast13513/podcast_playlist_490533_520144_13513")
				.setTracks(this, R.array.Podcast13513_track_files, R.array.Podcast13513_track_titles, R.array.Podcast13513_track_descriptions, R.array.Podcast13513_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13513_Episode")
				.build();

				refreshList(listView);
			}
		} else {	// playlist loaded
			// Without saved state the flags are worked out again; with saved state the restored
			// values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13513_track_types, R.array.Podcast13513_track_files);
				needRefreshAction = playlistExpandable;
			}

			boolean loadingInBackground = Podcast13513_PlaylistManager.isExpanding(this);

			if (loadingInBackground) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Fills the track context menu with the actions that fit the row's cache status and playback
	 * state. Each item stores the row position as its id and the action as its group id, matching
	 * onContextItemSelected. Without a bound cache service only the header and Share are added;
	 * rows outside the playlist get no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// add current track menu items if one is selected

			if (audioCacheService != null) {	// if audio cache service supported
				// Only remote items that are not local files can be downloaded; every other item,
				// and every cached one, takes the else branch below.
				boolean isIncacheSupported = (item != null && item.isRemote() && !item.isLocalFile());

				if (isIncacheSupported && !audioCacheService.isCached(item.getUri())) {
					if (showCacheStatus) {
						String uriString = item.getUri();
						CacheStatus trackStatus;
						// Download items appear only when the track is not queued, downloading,
						// downloaded or playing; download-and-play is also left out while it is
						// streaming.
						boolean showDownloadMenuItems = (audioCacheService != null && (trackStatus = audioCacheService.getStatus(uriString)) != CacheStatus.QUEUED && trackStatus != CacheStatus.DOWNLOADING && trackStatus != CacheStatus.DOWNLOADED && trackStatus != CacheStatus.PLAYING);

						if (showDownloadMenuItems) {  // if not queued, downloading, downloaded or playing
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download); 
						}
					}

					String uriString = item.getUri();

					// if downloading show cancel item

					if (audioCacheService != null && audioCacheService.getStatus(uriString) == CacheStatus.DOWNLOADING) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					String uri = item.getUri();
					CacheStatus status;
					// Stream appears only when the track is not already streaming, downloading,
					// downloaded or playing.
					boolean showStreamingMenuItem = (audioCacheService != null && (status = audioCacheService.getStatus(uri)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);

					if (showStreamingMenuItem) {  // if not streaming, downloading, downloaded or playing
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}

					boolean isAudioServicePlayingPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));						
					boolean showPlaybackMenuItems = isAudioServicePlayingPlaylist && playlist.isCurrentIndex(position);

					if (showPlaybackMenuItems && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}

					// Stop and rewind for the current track follow the service's state; for other
					// rows, rewind appears when a saved progress above 0 exists.
					if (showPlaybackMenuItems && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else { // item is in cache

					boolean isAudioServicePlayingPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));						
					boolean showPlaybackMenuItems = isAudioServicePlayingPlaylist && playlist.isCurrentIndex(position);
					PlaybackState playerState = playlist.getState();

					// Play is offered unless this row is the current track of the service's
					// playlist and the playlist reports Playing.
					if (!showPlaybackMenuItems || playerState != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}

					if (showPlaybackMenuItems) {
						if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}

						if (playerState != PlaybackState.Stopped) {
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

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the three managed dialogs. The track info dialog keeps its inflated view in
	 * trackInfoView so onPrepareDialog can fill it; the progress dialog's cancel listener handles
	 * an abandoned fetch. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case LOADING_DIALOG: {
			dialog = DialogFactory.createDialog(this);
			break;
		}
		case TRACK_INFO_DIALOG: {

			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
			.setOnCancelListener(new TrackInfoCancelListener2(this))
			.create();

			break;
		}
		case PROGRESS_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener2(this));

			dialog = progressDialog;

			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}

	/**
	 * Inflates the options menu. The share action is set up only when shareActionEnabled is set,
	 * otherwise its item is removed. The refresh item is kept only when needRefreshAction is set,
	 * and a spinner requested before the menu existed is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();

				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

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

	/**
	 * Cancels a running track info task, drops the service and track references and clears the
	 * background image's drawables.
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

	// called when item clicked

	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {	
		// Opens the episode screen for the tapped track. The playlist goes through the manager's
		// setCurrentPlaylist, since the intent carries only the index; FLAG_ACTIVITY_CLEAR_TOP
		// reuses an episode screen already in the task.
		int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			Intent audioActivity = new Intent(this, Podcast13513_Episode.class);
			audioActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			audioActivity.putExtra("TRACK_INDEX", trackIndex);
			Podcast13513_PlaylistManager.setCurrentPlaylist(playlist);

			LifecycleTracker.launch(Podcast13513.this, new ActivityLaunchRunnable(Podcast13513.this, audioActivity));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles options menu items; those not handled here go to ActionBarHelper and then to the
	 * superclass. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		int id = item.getItemId();

		switch (id) {
		case R.id.stop: {

			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}

			result = true;
			break;
		}
		case R.id.preferences: {
			startActivity(new Intent(this, PodcastPreferences.class));  // go to preferences

			result = true;
			break;
		}
		case R.id.refresh: {
			// The scroll position is saved first so refreshList can restore it once the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();	// refresh playlist
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13513");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);

			result = true;
			break;
		}
		case R.id.share: {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);

			result = true;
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
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);

				result = true;
			}

			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);

				result = true;
			}

			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				result = true;
			}

			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());					
				int trackIndex = playlist.getCurrentIndex();

				// Only opens the episode screen when the service is playing this playlist and it
				// has a current track; otherwise a toast says there is none.
				if (isPlayingPlaylist && trackIndex != -1) {
					Intent audioActivity = new Intent(this, Podcast13513_Episode.class);
					audioActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					audioActivity.putExtra("TRACK_INDEX", trackIndex);

					Podcast13513_PlaylistManager.setCurrentPlaylist(playlist);

					startActivity(audioActivity);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}

			result = true;
			break;
		}
		}

		if (result == true || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {	// if item handled	
			result = true;
		}

		return result;
	}

	@Override
	protected void onPause() {
		// Saves the list scroll position each time the screen is left, so refreshList can restore
		// it.
		LifecycleTracker.onPause(this);

		super.onPause();

		savePosition();

		retainingConfig = false;
	}

	/**
	 * Fills dialogs before they are shown. For the track info dialog, each section of title,
	 * artist, album, year, stream status and description is shown when its text is non-empty and
	 * hidden otherwise. For the progress dialog, the fetch that later calls loadTrackInfo is
	 * started here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View view = trackInfoView.findViewById(R.id.artist_heading);
				View div = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (div != null) {
						div.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (div != null) {
						div.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.album_heading);
				div = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (div != null) {
						div.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (div != null) {
						div.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.year_heading);
				div = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (div != null) {
						div.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (div != null) {
						div.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				div = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (div != null) {
						div.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (div != null) {
						div.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.description_heading);
				div = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (div != null) {
						div.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll offset is applied in a posted runnable so it runs after the
						// dialog is laid out.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							scrollView.post(new ScrollPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (div != null) {
						div.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG) {

			AudioItem item = trackInfoItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A URI equal to mLastBad7Html skips the metadata request and shows empty
					// metadata at once.
					if (isNewBadHtml(item.getUri())) {
						trackInfoItem = item;
						StreamMetadataListener2 listener = new StreamMetadataListener2(this, item);

						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {	// bad html was found for this stream 
						loadTrackInfo(item, TrackMetadata.empty());
					}

				} else {
					trackInfoItem = item;
					TrackTagListener listener = new TrackTagListener(this, item);

					if (item.isAsset()) {	// if is asset
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;

						try {
							String uri = item.getUri();
							// Assets are opened relative to the playlist folder; folder "sounds"
							// and URI "a.mp3" open "sounds/a.mp3".
							String folder = playlist.getFolder();

							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}

							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							// A failed open clears the fetch state and posts an error runnable
							// instead of starting the task.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable4(this, item));
							}
						}
					} else {	// is a regular sound file (not an asset)
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {	// item is null

				if (handler != null) {
					handler.post(new MissingTrackInfoRunnable2(this));
				}

				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == LOADING_DIALOG) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * The go-to-current-track item is visible only while the service is playing this playlist and
	 * it has a current track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());		
				int trackIndex = playlist.getCurrentIndex();
				menuItem.setVisible(isPlayingPlaylist && trackIndex != -1);
			} else {
				menuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Expandable playlists only: status EXPANDED expands again, SAVED reloads the file with a
		// 24-hour age limit, and other statuses leave the list as it is.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			PlaylistStatus playlistStatus = Podcast13513_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);	// load playlist and check if it's old enough to expand if necessary
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state and all track info fields. The dialog's scroll offset is read
	 * only while it is showing, so otherwise the last stored value is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {	// if getting track info
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", mLastBad7Html);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);	// set if the progress indicator could not be started because the action menu was not created yet
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four receivers. Each receiver is
	 * created only when its field is null, which onStop restores, so a start never registers a
	 * receiver twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackType = PodcastPreferences.getPlayMode(this);

		// bind to AudioService and start if necessary

		startAudioService(); 

		// bind to AudioCacheService and start if necessary

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;

			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}

		// register to receive AudioCacheService broadcasts

		if (audioCacheReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast13513$AudioCacheServiceReceiver(this);

			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		// register to receive AudioService broadcasts

		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast13513$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Podcast13513$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Podcast13513$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		Analytics.onScreenView(this, "Podcast");
	}

	/**
	 * Undoes onStart in the reverse direction: it saves an expandable playlist unless the manager
	 * is already saving or expanding, cancels the cache state task, unbinds both services,
	 * unregisters every receiver and drops cached views. The cache service is detached from the
	 * adapter before it is unbound, so rows do not call a service that is no longer bound.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		// save playlist if necessary

		if (playlistExpandable && !Podcast13513_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// detach listener from list adapter

		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

		if (adapter != null) {
			adapter.setCacheService(null);
		}

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		// unregister audio cache service receiver

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// unregister audio service receiver

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		Analytics.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {

		AudioService audioService = this.audioService;
	}
}
