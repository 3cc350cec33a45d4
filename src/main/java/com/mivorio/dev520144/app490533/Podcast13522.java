/*
 * Runs a podcast episode list screen. It builds or loads a Playlist, shows it through a
 * PlaylistAdapter, and controls playback, downloads and ringtones by sending intents to
 * AudioService, AudioCacheService, SetRingtoneService and the Podcast13522_PlaylistManager
 * service. onStart binds the audio and cache services and registers four broadcast receivers, and
 * onStop undoes each of these, so the service fields are normally set only between those calls.
 * Loading and expanding a playlist are asynchronous: the manager broadcasts its outcome, the
 * playlist manager receiver installs the playlist, and populateList refreshes the list. List
 * positions become playlist indexes by adding playlistOffset. The track-info dialog is filled by
 * background tasks whose results return through showTrackInfo.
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

public class Podcast13522 extends SherlockListActivity implements View.OnClickListener {
       
	/**
	 * A static helper shared by every instance; onCreate uses it to resolve the classic setting
	 * passed to the action bar setup.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/** Index of the selected theme. */
	int themeMode = -1;
	
	/**
	 * A named SharedPreferences file that holds only the repeat mode. It is separate from
	 * getPreferences, which holds the list position and player state.
	 */
	private final static String PREFS_NAME = "com.mivorio.dev520144.app490533.SoundBoardActivity";
	private final static String PREF_REPEAT_MODE = "REPEAT_MODE";
	
	private final static String CACHE_FOLDER = "Podcast13522";
	/**
	 * CACHE_FOLDER, a slash and a fixed name. Both the fixed playlist and the expanded playlist
	 * use it as their name.
	 */
	private final static String CACHE_PREFIX = CACHE_FOLDER + "/podcast_playlist_490533_520144_13522";
	
	/**
	 * The file the manager service is told to load the playlist from, save it to and expand into.
	 */
	private final static String PLAYLIST_FILENAME = "Podcast13522_playlist.json";
	/**
	 * Package-visible so that the cache receiver can recognise a LOADED broadcast for this file.
	 */
	final static String CACHE_FILENAME = "Podcast13522_cache.dat";
	
	/**
	 * Keys in the activity's private preferences, written by saveListPosition. populateList reads
	 * back only the two list keys.
	 */
	private final static String KEY_LISTINDEX = "listIndex";
	private final static String KEY_LISTTOP = "listTop";
	private final static String KEY_CURRENT_TRACK = "currentTrack";
	private final static String KEY_PLAYER_STATE = "playerState";
	
	
	/**
	 * Builds share text: the title, then any album, artist and date in parentheses joined by
	 * commas, then a space and the URI, all wrapped in the listening_to string. For title T,
	 * artist A and no album or date, the inner text is "T (A) " followed by the URI. With no title
	 * it is just the URI, and with no item or no URI it is empty.
	 */
	private String describeTrack(AudioItem item) {
	
		String trackDesc;
		if (item != null) {
			trackDesc = item.getTitle();
			if (trackDesc != null && trackDesc.length() > 0) {
			
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					// We got some metadata other than the default title.
					trackDesc += " (";
					boolean needComma = false;
					if (haveAlbum) {
						trackDesc += album;
						needComma = true;
					}
					if (haveArtist) {
						if (needComma) {
							trackDesc += ", ";
						}
						trackDesc += artist;
						needComma = true;
					}

					if (haveYear) {
						if (needComma) {
							trackDesc += ", ";
						}
						// The date is parsed from its raw text and shown as an abbreviated
						// localized date, not as the stored string.
						java.util.Date date = DateParser.parse(year);
						String text = DateUtils.formatDateTime(this, date.getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						trackDesc += text;
					}
					trackDesc += ")";
				}
				// The title was non-empty to reach this point, so a space always separates the
				// description from the URI.
				if (trackDesc.length() > 0) {
					trackDesc += " ";
				}
				trackDesc += item.getUri();
				
			} else {
				// We're going to fall back to the URL, which is not ideal.
				trackDesc = item.getUri();
				if (trackDesc != null && trackDesc.length() > 0) {
					trackDesc = item.getUri();
				} else {
					trackDesc = "";
				}
			}
		} else {
			trackDesc = "";
		}
		
		return getString(R.string.listening_to, trackDesc);
	}
	
		
	private ProgressTicker statusPoller = new ProgressTicker(new StatusCallback3(this));
	
	/**
	 * The playlist shown in the list. The receivers, menus and click handlers read it, and the
	 * playlist manager receiver replaces it. It is null until the fixed playlist is built or a
	 * load or expansion is installed.
	 */
	Playlist playlist;

	/**
	 * Package-visible so that the audio service receiver can update them. timeCurrentView is
	 * looked up on first use, and onStop sets seekBar to null.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Cached lookup of the title view. playTrack and onStop reset it, so the next setTrackTitle
	 * looks the view up again.
	 */
	private TextView trackTitleView;
	private View trackInfoView;
	/**
	 * The context menu handlers check these switches before acting. shareActionEnabled decides
	 * whether onCreateOptionsMenu sets up a share action provider or removes the share item.
	 */
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	
	/** Audio service. */
	AudioService audioService;	 

	/**
	 * bindAudioService skips binding while either flag is true, and playTrack sets serviceBinding
	 * when it binds. onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * List scroll state taken from onRestoreInstanceState. onResume applies it once and then drops
	 * it.
	 */
	private Parcelable listState;
	/**
	 * The last title text. It is saved with the instance state so that onCreate can pass it to
	 * setTrackTitle again.
	 */
	private String statusText;

	/**
	 * One toast is reused for repeat-mode messages, so each press replaces the shown text instead
	 * of queueing another toast.
	 */
	private Toast toast = null;

	private ImageView backgroundImage;

	/**
	 * Display rotation, read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/** Offset added to list positions to get playlist indexes. */
	private int playlistOffset;

	/** How tracks are played; loaded from the preferences. */
	private PlayMode playbackMode = PlayMode.STREAM;

	/**
	 * The latest cache-state task, started by the cache receiver; onStop cancels it and clears the
	 * field.
	 */
	CacheStateTask3 metadataTask;

	Runnable uiUpdateRunnable = new UiUpdateRunnable4(this);

	
	/**
	 * Creates the adapter on the first call; after that, it only swaps the current playlist and
	 * cache service into the existing adapter. It then restores the saved scroll position, and if
	 * pendingAutoSeek is set it may start track 0. Nothing happens for a null list view.
	 */
	void populateList(ListView list) {
		
		if (list != null) {
			
			if (getListAdapter() == null) {
				// (Re)build the list adapter.
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
							R.layout.podcast_list_row_podcast13522));
			} else {			
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service is not pushed, so the adapter keeps the service it
					// already had.
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}

			// Restore the list position from the preferences.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved, both values default to 0, which means the top of the list
				// with no offset.
				int listIndex = prefs.getInt(KEY_LISTINDEX, 0);
				int listTop = prefs.getInt(KEY_LISTTOP, 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
			
			// pendingAutoSeek is cleared once the playlist and service both exist, whether or not
			// playback started; without them it stays set for a later call.
			if (pendingAutoSeek && playlist != null && audioService != null) {
				// We need to start playing the chosen track.
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean playlistMatches = playlist.isSamePlaylist(audioPlaylist);
				// Playback of track 0 starts if the service is stopped, or if it is paused on a
				// different playlist. A service paused on this same playlist, or one that is
				// playing, is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
					playTrack(0);
				}
				pendingAutoSeek = false;
			}
		}
		
	}

	/** Brings the audio service in line with a newly loaded playlist. */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a bound service or a new playlist, nothing happens.
		if (audioService != null && newPlaylist != null) {

			// Make sure the current and previous playlist are in sync.
			Playlist previousPlaylist = audioService.getPlaylist();
			// With no previous playlist in the service, the new one is installed as it is, with no
			// index or state carried over.
			if (previousPlaylist != null) {
				Playlist.checkState();
				// This compares against the activity's playlist field, not newPlaylist. The
				// receivers assign that field before calling, so this branch runs when the service
				// still holds an older object.
				if (!previousPlaylist.isSameInstance(playlist)) {
					// The old and new ones aren't the same object.
					if (!previousPlaylist.isSamePlaylist(newPlaylist)) {
						// If the service holds a different playlist, it is left as it is and the
						// new playlist is not installed.
						return;
					}
					int oldIndex = previousPlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the service's current item.
					// Otherwise the current item is searched for in the new list, first with
					// indexOf and then by URI. For example, a playing item that moved from index 4
					// to index 6 after a refresh gets index 6.
					if (oldIndex == -1
							|| !AudioItem.isSame(previousPlaylist.getItem(oldIndex),
									audioService.getCurrentItem())) {
						// Find the new position for the old track.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							oldIndex = newPlaylist.indexOf(currentItem);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}

					// Set the new current index in the new playlist.
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}

				// The service's playback state is copied to the new playlist even when no valid
				// index could be carried over.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * The entry point for the track-info task callbacks. It clears the task and pending item, then
	 * applies the result through uiHandler; posting means the result is applied on the main thread
	 * whatever thread calls it.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		
		trackInfoLoadTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ApplyMetadataRunnable(this, item, metadata));
		}
	}

	/** Fills in the track info fields from the item and any stream metadata. */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by reference, so only that shared instance counts as
		// no metadata.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title, the dialog title becomes the item title, a blank line, and
				// then the song title.
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 shows offline and any other value shows online. The listener counts
			// and the bitrate are formatted into string resources, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so those dialog sections are hidden for
		// info set by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	
	/**
	 * Applies the mode to the service and the playlist, stores its name for the repeat button to
	 * read back, and shows the description as a toast when one is given. The menu callers pass
	 * null and get no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {
		
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Remember the new mode for next time we run.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored as the enum name, which the repeat button parses back with
				// RepeatMode.valueOf.
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (description != null && description.length() > 0) {
			if (description != null && description.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(description);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch(type) {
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
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is valid, and that the track is not a live stream, and for a ringtone that the device has a
	 * phone. Each failure shows its own toast. Otherwise SetRingtoneService is started with the
	 * item, the playlist folder and the type.
	 */
	private void setAsSound(int position, int type) {
		
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
		
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {

					if (selectedItem.getTrackType().isLiveStream()) {
						// We don't support streams here.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(type)), Toast.LENGTH_LONG).show();				
					} else {
					
						// A device reporting PHONE_TYPE_NONE is refused only a ringtone;
						// notification and alarm sounds are still allowed. A missing
						// TelephonyManager is treated as a phone.
						boolean phone = true;
						TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							phone = false;
						}

						if (!phone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();				
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", selectedItem);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();				
		}
	}
	
	
	/**
	 * Makes the track current in the playlist. Then, if the service is bound, it installs the
	 * playlist and starts the service's play action with the index and any saved cache offset.
	 */
	private void playTrack(int trackIndex) {
		
		if (playlist != null) {
			// The following updates the index of the current track in the playlist.
			playlist.setCurrentIndex(trackIndex);
		}
		
		// The item is taken from the adapter at the same index given to the playlist; the adapter
		// must already be set.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			// Make sure the audio service is set up properly. It should already be.
			audioService.setPlaylist(Podcast13522.this.playlist);
			audioService.refresh();
			
			audioService.setActive(true);
			
			// Order playback of the specified track.
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);

			// Check to see if we have a partially-downloaded version.
			if (audioCacheService != null) {
				// Any progress of 0 or more is sent as SEEK_TO, including 0; only a negative value
				// sends no seek.
				int offset = audioCacheService.getProgress(item.getUri());
				if (offset >= 0) {
					intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", offset);
				}
			}
			startService(intent);
			
			// Forces the next setTrackTitle to look up the view again.
			trackTitleView = null;
			
			// Connect to the audio playback service.
			if (!serviceBound) {
				// Binding reuses the play intent. serviceBinding stops bindAudioService from
				// binding again while this bind is in flight.
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	
	/**
	 * The playlist reaches the manager through its static current-playlist slot, which is set just
	 * before the SAVE intent. The intent itself carries only the file name.
	 */
	final void savePlaylist() {
		
		Intent intent = new Intent(ACTION_SAVE, null,
				this, Podcast13522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast13522_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * maxAgeMillis is passed on as MAX_AGE_MILLISECS. onCreate passes 0 while track info is shown
	 * or being fetched; otherwise, like onRestart, it passes 24 * 60 * 60 * 1000 = 86,400,000. The
	 * playlist manager receiver handles the LOADED and NOT_LOADED outcomes.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		
		Intent intent = new Intent(ACTION_LOAD, null,
				this, Podcast13522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
		
	/**
	 * The text is stored even when the view is missing, so onSaveInstanceState keeps it and
	 * onCreate applies it again.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/** True if we are changing configurations. */
	private boolean configChanging;
	/** True if we need to start playback once the playlist is populated. */
	boolean pendingAutoSeek;
	/** True if the playlist can be expanded or refreshed. */
	private boolean playlistExpandable;
	/** Asks the playlist manager to expand the playlist. */
	final void expandPlaylist() {
		
		// Builds a playlist with the fixed playlist's settings but without tracks, and hands it to
		// the manager through the static slot. It then asks the manager to fill the playlist from
		// the four track resource arrays and save it to PLAYLIST_FILENAME; the receiver's
		// PLAYLIST_EXPANDED branch installs the result.
		Intent expandIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast13522_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist p = builder.setName(CACHE_PREFIX).setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13522_Episode")
				.build();
		if (p != null) {
			Podcast13522_PlaylistManager.setCurrentPlaylist(p);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13522_track_files);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13522_track_titles);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13522_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13522_track_types);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The indicator stays on until the receiver handles PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// If the builder gives no playlist, the list is repopulated from whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * True when a service is bound and holds the same playlist as the activity; it does not check
	 * that audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {
		
		AudioService service = audioService;
		boolean result = service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
		return result;
	}

	/**
	 * Uses the service's now-playing text and current URI when the service is active. Otherwise it
	 * describes the playlist's current item, and if the text is still empty, falls back to the
	 * listening_to string with the screen title. For example, now-playing "Ep 5" and URI u give
	 * the listening_to text for "Ep 5", a space, then u.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is left out of the share text, though the URI is still
			// appended.
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeTrack(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeMode)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is recorded in
	 * refreshProgressPending, and onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			// The menu isn't ready yet, so show the progress once it is.
			refreshProgressPending = true;
		}
	}

	/**
	 * Also clears the pending flag, so a menu created later does not show the progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/** A receiver to receive broadcasts from the audio service. */
	private Podcast13522$AudioServiceReceiver audioServiceReceiver;
	/** A receiver to get broadcasts when ringtones are set. */
	private Podcast13522$SetRingtoneReceiver setRingtoneReceiver;
	/** A receiver for playlist management. */
	private Podcast13522$PlaylistManagerReceiver playlistManagerReceiver;
	/** True if we need the actionbar to provide a progress widget for refreshing the playlist. */
	private boolean refreshProgressPending;
	/** True if the action bar needs a refresh action. */
	private boolean needsActionRefresh;
	/** The menu item used for the refresh action, if any. */
	private MenuItem refreshMenuItem;

	/**
	 * Actions sent to the playlist manager service by savePlaylist and loadPlaylist.
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.action.SAVE";
	private static final String ACTION_LOAD = "com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.action.LOAD";
	

	
	@Override
	public void onClick(View view) {

		// Play, pause and stop need a bound service. Previous and next go to the service only
		// while it holds this playlist; otherwise they move the playlist's own current index and
		// redraw the list.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {

					// Make sure the service knows about the current playlist.
					audioService.setPlaylist(playlist);

					audioService.refresh();

					// Order the service to play the current track.
					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Plays the playlist's current index, or index 0 when there is no playlist.
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13522");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// A manual advance through the playlist itself, used when the service holds
					// another playlist or none.
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Cycle the currently supported shuffle modes.
				ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle the currently supported repeat modes.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
						.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current mode is the
				// stored preference, defaulting to OFF; a stored name that is not a RepeatMode
				// makes valueOf throw.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// The group id chooses the action, and the item id carries the list position the menu was
		// built for; adding playlistOffset turns it into a playlist index. Groups not listed here
		// go to the superclass.
		boolean result;
		
		// get the id of the track 
		int groupId = item.getGroupId(); 
		int trackIndex = item.getItemId();
		// An item id of -1 goes straight to the superclass, without an offset being applied.
		if (trackIndex != -1) {

			trackIndex += playlistOffset;

			result = true;
	        switch (groupId) { 
	            case CONTEXT_GROUP_RINGTONE:
	            		if (ringtoneMenuEnabled) {
	            			setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
						}
	                break;
	            case CONTEXT_GROUP_NOTIFICATION:
            		if (notificationMenuEnabled) {
            			setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            		}
	                break;
	            case CONTEXT_GROUP_ALARM:
            		if (alarmMenuEnabled) {
	            		setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            		}
	                break;
	            case CONTEXT_GROUP_SHARE:
	            	if (shareMenuEnabled) {
		            	Intent intent = null;
		            	if (playlist != null) {
		            		AudioItem audioItem = playlist.getItem(trackIndex);
		            		if (audioItem != null) {
	               				String desc = describeTrack(audioItem);
			            		if (desc.length() == 0) {
			            			desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeMode));
			            		}
			        			intent = new Intent(Intent.ACTION_SEND);
		        				intent.setType("text/plain");
		        				intent.putExtra(Intent.EXTRA_TEXT, desc);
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
	                break;
	            case CONTEXT_GROUP_TRACK_INFO:
	            	if (playlist != null) {
	            		AudioItem audioItem = playlist.getItem(trackIndex);
	            		if (audioItem != null) {
	            			audioItem.getTrackType().isLiveStream();
	            			// The item is kept in pendingItem, and onPrepareDialog for the
	            			// progress dialog starts the matching metadata task for it.
	            			pendingItem = audioItem;
	            			showDialog(DIALOG_GETTING_TRACK_INFO);
	            		}
	            	}
	            	break;
	            case CONTEXT_GROUP_CACHE:
	            	if (playlist != null) {
	            		AudioItem audioItem = playlist.getItem(trackIndex);
	            		// Only remote tracks that are not live streams are downloaded. With the
	            		// cache service bound the call is direct; otherwise a DOWNLOAD intent
	            		// starts the service. The cache receiver plays the track when its
	            		// broadcast carries AUTOPLAY true. The last argument here differs from the
	            		// download-only case in the same way as the AUTOPLAY extra.
	            		if (audioItem != null && audioItem.isRemote()) {
	            			if (!audioItem.getTrackType().isLiveStream()) {
		                        // Order the cache service to download the track.
		            			if (audioCacheService != null) {
		            				audioCacheService.download(audioItem.getUri(), false, true);
		            			} else {
		            				Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
		            						getApplicationContext(), AudioCacheService.class);
		                            cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
		                            cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
		                            startService(cacheIntent);		            				
		            			}
            					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13522");
	            			}
	            		}
	            	}
	            	break;
	            case CONTEXT_GROUP_CACHE_ONLY:
	            	if (playlist != null) {
	            		AudioItem audioItem = playlist.getItem(trackIndex);
	            		// The same as CACHE but with autoplay false in both paths, so the cache
	            		// receiver's download branch does not start playback.
	            		if (audioItem != null && audioItem.isRemote()) {
	            			if (!audioItem.getTrackType().isLiveStream()) {
		                        // Order the cache service to download the track.
		            			if (audioCacheService != null) {
		            				audioCacheService.download(audioItem.getUri(), false, false);
		            			} else {
		            				Intent cacheIntent = new Intent(
		            						"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null,
		            						getApplicationContext(), AudioCacheService.class);
		                            cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
		                            cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
		                            startService(cacheIntent);		            				
		            			}
	            			}
	            		}
	            	}
	            	break;
	            case CONTEXT_GROUP_CANCEL:
					// Cancelling needs the bound cache service; there is no intent path for it.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Tell the download service to cancel this download.
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
	            	break;
	            case CONTEXT_GROUP_STREAM:
            			playTrack(trackIndex);
  						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13522");
	            	break;
	            case CONTEXT_GROUP_PLAY:
	            	{
	            		playTrack(trackIndex);
						Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13522");
	            	}
	            	break;
	            case CONTEXT_GROUP_PAUSE:
	            	{
	            		// Pause acts only on the track the service is currently on from this
	            		// playlist; for other tracks the item is still reported as handled.
	            		boolean foundit = false;
	            		if (audioService != null) {
	            			if (playlist != null) {
	            				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	            				if (playlistPlaying && playlist.isCurrentIndex(trackIndex)) {
		            				foundit = true; 
	            				}
	            			}
	            		}
	            		if (foundit) {
	            			audioService.refresh();
	            			
		            		// Pause the track.
	            			audioService.setActive(true);
		            		Intent playIntent = new Intent(audioService.getPauseAction(), null,
		            				this, audioService.getClass());
		            		startService(playIntent);
	            		}
	            	}
	            	break;
	            case CONTEXT_GROUP_STOP:
	            	if (audioService != null && playlist != null) {
	            		boolean foundit = false;
	            		if (audioService != null) {
	            			if (playlist != null) {
	            				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	            				if (playlistPlaying && playlist.isCurrentIndex(trackIndex)) {
		            				foundit = true; 
	            				}
	            			}
	            		}
	            		if (foundit) {
		            		audioService.refresh();
		            		
		            		// Order the audio service to stop playing the track.
		            		audioService.setActive(true);		            		
		            		Intent stopIntent = new Intent(audioService.getStopAction(), null,
		            				this, audioService.getClass());
		            		startService(stopIntent);
	            		}
	            	}
	            	break;
	            case CONTEXT_GROUP_REWIND:
	            	// On the current track, the service seeks to 0 and the cache's resume point is
	            	// reset. On any other track only the resume point is reset to 0. Either way,
	            	// the list is redrawn.
	            	if (audioService != null && playlist != null) {
	            		boolean needListUpdate = false;
	            		boolean foundit = false;
	            		if (audioService != null) {
	            			if (playlist != null) {
	            				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	            				if (playlistPlaying && playlist.isCurrentIndex(trackIndex)) {
		            				foundit = true; 
	            				}
	            			}
	            		}

	            		if (foundit) {
		            		audioService.refresh();
		            		
		            		// Move the service back to the start of the track.
		            		audioService.setActive(true);
		            		audioService.seekTo(0);
		            		
		            		// Reset the cached resume point.
		            		if (audioCacheService != null) {
		            			audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
		            		}
	            			needListUpdate = true;
	            		} else if (audioCacheService != null) {
	            			audioCacheService.setProgress(playlist.getUri(trackIndex), 0);	            			
	            			needListUpdate = true;
	            		} 	            		
	            		if(needListUpdate) {
	            			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	            			if (adapter != null) {
	            				adapter.notifyDataSetChanged();
	            			}
	            		}
	            	}
	            	break;
	            // Deletes the cached copy directly, or through a DELETE intent when the cache
	            // service is not bound; the cache receiver's DELETED branch then shows a toast.
	            case CONTEXT_GROUP_DELETE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Delete the file in the cache.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
		        						getApplicationContext(), AudioCacheService.class);
		                        cacheIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
		                        startService(cacheIntent);
							}
						}
					}
	            	break;
	            default: 
	            	result = super.onContextItemSelected(item); 
	                break; 
	        } 
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the theme, action bar, context menu and background, and restores any saved
		// state. Then it either asks the manager to load an expandable playlist, or builds the
		// fixed playlist from resources. If the manager is already loading or expanding, it only
		// restores flags and waits for the receiver.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		Analytics.init(this);
		
		// Figure out which display mode to use.
		if (themeMode == -1) {
			// The theme id is looked up only while the field still holds -1.
			themeMode = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.setupActionBar(actionbar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionbar, themeMode);
		}
		
		// Set this activity to respond to context menu events.
		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13522_background_image);			
		}
		
		// See if we have any saved state.
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			// Both the showing flag and a restored pending item feed gettingTrackInfo, which makes
			// the load below use a max age of 0.
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
			String logMessage = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_TRACK_INFO);
			// pendingItem is restored so that onPrepareDialog can restart the info lookup after
			// recreation.
			gettingTrackInfo = pendingItem != null || wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLLY, 0);

			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Get the state information.
			refreshProgressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needsActionRefresh = savedInstanceState.getBoolean(STATE_NEEDS_ACTION_REFRESH);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
			
		} else {
			gettingTrackInfo = false;
		}
		// Cleared on every create; populateList acts on the flag only when it is set.
		pendingAutoSeek = false;
		
		// While the manager is already loading or expanding, no new request is sent, and the
		// playlist manager receiver installs its result.
		if (!Podcast13522_PlaylistManager.isLoadingOrExpanding(this)) {
			
			// Whether the playlist can be expanded is decided from the track types and files
			// arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13522_track_types,
					R.array.Podcast13522_track_files);
			// An expandable playlist gets a refresh menu item and is loaded from
			// PLAYLIST_FILENAME, with a max age of 0 while track info is involved and 24 * 60 * 60
			// * 1000 = 86,400,000 otherwise.
			if (playlistExpandable) {
				// Get the actionbar to show the refresh option. The list won't be
				// updated from this until we're done loading it.
				needsActionRefresh = true;

				// Load up the previous playlist. We're expandable, so we've got a
				// refresh item.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			} else {
				// Load the fixed playlist.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// The fixed playlist is built at once from the four resource arrays and shown
				// straight away, with no manager involved.
				playlist = builder.setName(CACHE_PREFIX)
						.setTracks(this, R.array.Podcast13522_track_files,
								R.array.Podcast13522_track_titles, R.array.Podcast13522_track_descriptions, R.array.Podcast13522_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13522_Episode")
						.build();
		
				populateList(lv);
			}
		} else {
			// The flags are recomputed only on a fresh start; after recreation the saved values
			// set above are kept.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13522_track_types,
						R.array.Podcast13522_track_files);
				needsActionRefresh = playlistExpandable;
			}
			// Shows the progress again for an expansion that is still running in the manager.
			if (Podcast13522_PlaylistManager.isExpanding(this)) {
				// Show the actionbar download indicator.
				showRefreshProgress();					
			}
		}
		
		// Change the volume keys so they fire media events.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Register with the lifecycle manager.
		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
	
		ActivityHelper.init(this);
		// The rotation is read once here.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	
	/**
	 * Context menu group ids. onCreateContextMenu adds items under them, and onContextItemSelected
	 * switches on them.
	 */
	private final static int CONTEXT_GROUP_RINGTONE = 1;				
	private final static int CONTEXT_GROUP_NOTIFICATION = 2;				
	private final static int CONTEXT_GROUP_ALARM = 3;				

	
	private final static int CONTEXT_GROUP_SHARE = 4;
	private final static int CONTEXT_GROUP_TRACK_INFO = 6;							
	private final static int CONTEXT_GROUP_CACHE = 11;							
	private final static int CONTEXT_GROUP_CACHE_ONLY = 12;							
	private final static int CONTEXT_GROUP_CANCEL = 13;
	private final static int CONTEXT_GROUP_STREAM = 14;
	private final static int CONTEXT_GROUP_PLAY = 15;
	private final static int CONTEXT_GROUP_PAUSE = 16;
	private final static int CONTEXT_GROUP_STOP = 17;
	private final static int CONTEXT_GROUP_REWIND = 18;
	private final static int CONTEXT_GROUP_DELETE = 19;

	
	/**
	 * Static, so it is shared by every instance; it gates both download items.
	 */
	private static boolean downloadEnabled = true;
			
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// Builds the per-track menu from the item's cache status and whether the service is on
		// this track. Remote, uncached, non-local items get the download, cancel, stream, pause,
		// stop and rewind choices. Other items get play, pause, stop, rewind and delete. Without a
		// bound cache service, only the header and share are added.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int id = info.position;
		// The item ids below carry the raw list position, and onContextItemSelected adds
		// playlistOffset to them again.
		int trackIndex = id + playlistOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {

				if (item != null && item.isRemote()
						&& !item.isLocalFile()
						&& !audioCacheService.isCached(item.getUri())) {

					String trackUrl = item.getUri();
					
					if (downloadEnabled) {

						boolean canDownload = false;
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService.getStatus(trackUrl);
							// Downloads are offered unless the status is QUEUED, DOWNLOADING,
							// DOWNLOADED or PLAYING. For example, STREAMING still gets the plain
							// download item, but not download and play.
							canDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}

						if (canDownload) {
	
							// Offer download-and-play unless the track is streaming.
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(CONTEXT_GROUP_CACHE, info.position, 0, R.string.audio_context_menu_download_and_play);
							}

							// Offer a plain download.
							menu.add(CONTEXT_GROUP_CACHE_ONLY, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					// If download is in progress, there's a menu item for that.
					if (audioCacheService != null && audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
						menu.add(CONTEXT_GROUP_CANCEL, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					boolean canPlay = false;
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(trackUrl);
						// Streaming is offered for any status except STREAMING, DOWNLOADING,
						// DOWNLOADED and PLAYING, so a QUEUED track can still be streamed.
						canPlay = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
					}
					if (canPlay) {
						// Offer streaming if the track isn't already streaming or downloaded.
						menu.add(CONTEXT_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}

					// A track is current when the service holds this playlist and the track is its
					// current index. Pause needs it playing, and stop needs it playing or paused.
					boolean isTrackCurrent = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if(isTrackCurrent && audioService.isPlaying()) {
						menu.add(CONTEXT_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					} 
					
					if (isTrackCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(CONTEXT_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
						// Offer rewinding if playback has moved past the start.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}						
					} else {						
						// If the cache has a resume point, offer rewinding.
						if (audioCacheService.getProgress(item.getUri()) > 0) {
							menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}						
					}
					
				} else {

					boolean isTrackPlaying = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					
					// For local or cached items, the playlist's own playback state decides the
					// choices, not the service's flags.
					PlaybackState state = playlist.getState();

					// Play is offered unless this exact track is current and Playing. A current
					// track in Preparing shows play and pause together.
					if (!isTrackPlaying || state != PlaybackState.Playing) {
						menu.add(CONTEXT_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}					
					
					if ( isTrackPlaying ) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(CONTEXT_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(CONTEXT_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}						
					} else {
						// If the cache has a resume point, offer rewinding.
						if (audioCacheService.getProgress(item.getUri()) > 0) {
							menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}						
					}					
					
					if (item != null) {
						
						// Delete appears only for items the cache reports as cached.
						if (audioCacheService.isCached(item.getUri())) {
							menu.add(CONTEXT_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
						}				
					}


				}
			}
			
			// Share is added for every valid index, with or without the cache service.
			if (shareMenuEnabled) {
				menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);						
			}
		}
	}
	
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework creates each dialog once per id. The track-info layout is kept in
        // trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its views.
        Dialog dialog;
        switch(id) {
        case DIALOG_ABOUT:
        	dialog = DialogFactory.createDialog(this);
            break;
        case DIALOG_TRACK_INFO:
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new DismissListener(this))
        		.setOnCancelListener(new InfoCancelListener(this))
        		.create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
        	{
            	ProgressDialog progressDialog = new ProgressDialog(this);
            	dialog = progressDialog;        		
            	progressDialog.setMessage(getString(R.string.getting_track_info));
            	progressDialog.setIndeterminate(true);
            	progressDialog.setOnCancelListener(new ProgressCancelListener6(this));
        	}
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        return dialog;
    }

	PlaylistListener playlistListener;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareActionEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");
					shareProvider.a(buildShareIntent());
				}
			}
		} else {
	    	menu.removeItem(R.id.share);
		}
		
		// Add the shared action bar items.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		// refreshMenuItem is kept only when a refresh action is wanted. A progress request made
		// before the menu existed is shown now.
		if (needsActionRefresh) {
			// Keep a reference to the refresh item so its progress can be shown.
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (refreshProgressPending) {
				// There is a refresh in progress. Show that.
				showRefreshProgress();
			}
		} else {
			// Never allow refreshing. Take the option away completely.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);

		}

        return super.onCreateOptionsMenu(menu);
	}
	
	
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}	else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private boolean ringtoneMenuEnabled = false; 

	/**
	 * Stores the first visible row and its pixel offset; for example, row 12 scrolled 30 px up
	 * stores index 12 and top -30, which populateList passes to setSelectionFromTop. It also
	 * stores the playlist's state name and current index.
	 */
	private void saveListPosition() {
		
		// Save the current position of the list.
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		int listIndex = getListView().getFirstVisiblePosition();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(KEY_LISTINDEX, listIndex);
				editor.putInt(KEY_LISTTOP, top);
				if (playlist != null) {
					editor.putString(KEY_PLAYER_STATE, playlist.getState().name());
					editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
		
	}
	
	boolean dirty = false;
	
	
	/**
	 * Created with the activity on the main thread, so runnables posted from task callbacks run on
	 * the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/** A receiver for cached file download messages. */
	private Podcast13522$AudioCacheServiceReceiver audioCacheReceiver;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection21(this);
	
	/** Binding to the audio cache service? */
	private boolean audioCacheBinding;	
	/** The audio cache provides partial cached and downloaded file service. */
	AudioCacheService audioCacheService;	 
	/** Its service connection. */
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	/** True if the audio cache service is bound. */
	boolean audioCacheBound;
	
	/**
	 * Binds with a START intent only when neither bound nor binding. BIND_AUTO_CREATE creates the
	 * service if it is not running, and the connection object receives it.
	 */
	final void bindAudioService() {
		
    	// Make sure the audio service is running.
    	if (!serviceBound && !serviceBinding) {
    		serviceBinding = true;
    		
    		// Bind to and start the audio service.
			Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null,
					this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
	    	bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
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
    protected void onDestroy() {
    	// Cancels any running track-info task and drops the service reference and the background
    	// image's drawables; unbinding happens in onStop.
    	LifecycleTracker.onDestroy(this);
        super.onDestroy();
		AudioService service = audioService;

		// If we got some info still in the works, kill it off.
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		pendingItem = null;

		audioService = null;
		
        if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
        
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

    	// Opens the episode screen for the tapped track. The playlist goes through the manager's
    	// static slot and the index through TRACK_INDEX, and LifecycleTracker performs the launch.
    	int trackIndex = position + playlistOffset;
    	
    	if (trackIndex >= 0) {
	    	Intent viewIntent = new Intent(this, Podcast13522_Episode.class);
	    	viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	viewIntent.putExtra("TRACK_INDEX", trackIndex);
	    	Podcast13522_PlaylistManager.setCurrentPlaylist(playlist);
	
	    	LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, viewIntent));
    	}

        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// Unhandled items go to ActionBarHelper and then to the superclass; this includes the
    	// shuffle items, which leave result false.
    	boolean result = false;
    	switch (item.getItemId())  {
    	
            case R.id.preferences:
            	{
                	Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                	startActivity(settingsIntent);
                	result = true;
            	}
                break;
            case R.id.stop:
                {
            		if (audioService != null) {
                		Intent intent = new Intent(audioService.getStopAction(), null,
                				this, audioService.getClass());
                		startService(intent);                		
            		}
                    result = true;
                }
            	break;
            case R.id.refresh:
					// Full refresh. This is supported for playlist expansion, not just explicit playlist loading.
					saveListPosition();
					// The scroll position saved just before lets populateList restore it when the
					// expanded playlist arrives.
					expandPlaylist();
					Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13522");
					Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
					result = true;
					break;
            case R.id.share:
        		startActivity(buildShareIntent());
        		result = true;
        		break;
            case R.id.shuffle_mode_on:
            	{
            		ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;            			
            		result = false;
            	}
            		break;
            case R.id.shuffle_mode_off:
            	{
        			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        			result = false;
            	}
                break;
            case R.id.repeat_mode_off:
        		// Without a playlist, the repeat items leave result false and fall through to the
        		// helper.
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.OFF, null);
        			result = true;
        		}
                break;
            case R.id.repeat_mode_single:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
        		}
            	break;
            case R.id.repeat_mode_all:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
        		}
            	break;
            case R.id.goto_current_track:
            	// Opens the episode screen for the current track only when the service holds this
            	// playlist and an index is set; otherwise it shows a toast.
            	if (playlist != null && audioService != null) {
            		boolean isTrackCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        			int trackIndex = playlist.getCurrentIndex();
            		if (isTrackCurrent && trackIndex != -1) {
            	    	Intent viewIntent = new Intent(this, Podcast13522_Episode.class);
            	    	viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	    	viewIntent.putExtra("TRACK_INDEX", trackIndex);
            	    	Podcast13522_PlaylistManager.setCurrentPlaylist(playlist);
            	    	
            	    	startActivity(viewIntent);
            		} else {
            			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            		}
            	} else {
            		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	}
            	result = true;
    			break;
    	}
    	if (!result) {
    		result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    	}
        return result;
    }

    @Override 
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }
	
	
	@Override
	protected void onPause() {
		// The list position is saved on every pause, so populateList can restore it after any
		// return.
		LifecycleTracker.onPause(this);
		super.onPause(); 

		// Save the current position of the list.
		saveListPosition();

		// configChanging is set in onRetainNonConfigurationInstance and cleared on each pause.
		configChanging = false;
	}
	

	/**
	 * Saved and restored with the instance state. differsFromLastHtml compares stream URLs against
	 * it to decide whether to fetch metadata.
	 */
	volatile String lastHtml;
	/**
	 * The track-info flow: pendingItem is set before the progress dialog opens, and showTrackInfo
	 * or an error path clears it together with trackInfoLoadTask.
	 */
	boolean showingTrackInfo;
	AudioItem pendingItem;
	TrackInfoTask trackInfoLoadTask;
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";

	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String STATE_STATUS_TEXT = "StatusText";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEEDS_ACTION_REFRESH = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * The text shown by the track-info dialog. setTrackInfo fills these, and onPrepareDialog hides
	 * any section whose text is empty.
	 */
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoYear;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoTitle;
	int trackInfoScrollY;

	/** True if the given URL is not the last one recorded. */
	boolean differsFromLastHtml(String html) {
		// A null URL counts as not different, so no fetch starts.
		return html != null && !html.equals(lastHtml);
	}

	/** True if the cache holds a downloaded file for the given URL. */
	boolean isDownloaded(String uri) {
		// Checks the file system at the cache's path for this URI; it needs a bound cache service
		// and a non-empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
			switch(id) {
			case DIALOG_TRACK_INFO:
			{
				// Each section is filled only while showingTrackInfo is set. A section with empty
				// text hides its heading, divider and text.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (tv != null) {
							if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
								tv.setText(trackInfoTitle);
							} else {
								tv.setText(getString(R.string.track_has_no_title));
							}
						}
						View heading = trackInfoView.findViewById(R.id.artist_heading);
						View line = trackInfoView.findViewById(R.id.artist_line);
						tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (tv != null) {
								tv.setText(trackInfoArtist);
								tv.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (tv != null) {
								tv.setVisibility(View.GONE);
							}
						}
						heading = trackInfoView.findViewById(R.id.album_heading);
						line = trackInfoView.findViewById(R.id.album_line);
						tv = (TextView)trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (tv != null) {
								tv.setText(trackInfoAlbum);
								tv.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (tv != null) {
								tv.setVisibility(View.GONE);
							}
						}
						heading = trackInfoView.findViewById(R.id.year_heading);
						line = trackInfoView.findViewById(R.id.year_line);
						tv = (TextView)trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null && trackInfoYear.length() > 0) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (tv != null) {
								tv.setText(trackInfoYear);
								tv.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (tv != null) {
								tv.setVisibility(View.GONE);
							}
						}
						heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						line = trackInfoView.findViewById(R.id.shoutcast_line);
						tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (tv != null) {
								tv.setText(trackInfoShoutcast);
								tv.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (tv != null) {
								tv.setVisibility(View.GONE);
							}
						}
						heading = trackInfoView.findViewById(R.id.description_heading);
						line = trackInfoView.findViewById(R.id.description_line);
						tv = (TextView)trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (tv != null) {
								tv.setText(trackInfoDescription);
								tv.setVisibility(View.VISIBLE);
								final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// The saved scroll offset is applied in a posted runnable,
									// after the new text has been laid out.
									scrollView.post(new Runnable() { 
							            public void run() { 
									    	scrollView.scrollTo(0, trackInfoScrollY);
							            } 
							        }); 
								}
							}
						} else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (tv != null) {
								tv.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			}
				case DIALOG_GETTING_TRACK_INFO:
					if (pendingItem != null) {
						AudioItem item = pendingItem; 
						// A stream's metadata is fetched from its URL only when that URL differs
						// from lastHtml; otherwise empty metadata is shown at once.
						if (item.getTrackType().isLiveStream()) {
							// Fetch the stream's metadata if needed.
							if (differsFromLastHtml(item.getUri())) {
								pendingItem = item;						
								
								StreamMetadataCallback2 callback = new StreamMetadataCallback2(this, item);
								MetadataTask task = new MetadataTask(callback);
								trackInfoLoadTask = task;
								task.execute(item.getUri());
							} else {
								// Otherwise show the item with empty metadata.
								showTrackInfo(item, TrackMetadata.empty());
							}
						} else {
							pendingItem = item;						
							FileMetadataCallback callback = new FileMetadataCallback(this, item);
							// Assets are opened by path, with the playlist folder prefixed when it
							// is non-empty; for example, folder f and URI a.mp3 give f/a.mp3. An
							// IOException clears the task and the pending item and posts an error
							// report.
							if (item.isAsset()) {
								AssetInfoTask task = new AssetInfoTask(callback);
								trackInfoLoadTask = task;
								String from = null;
								try {
									from = item.getUri();
									String folder = playlist.getFolder();
									if (folder != null && !"".equals(folder)) {
										from = folder + "/" + from;
									}
									AssetFileDescriptor afd = getAssets().openFd(from);
									task.execute(afd);
								} catch (IOException e) {
									e.printStackTrace();
									trackInfoLoadTask = null;
									pendingItem = null;
									if (uiHandler != null) {
										uiHandler.post(new ReportErrorRunnable(this, item));
									}
								}
							} else {
								// Other files are read by a FileInfoTask from their URI.
								FileInfoTask task = new FileInfoTask(callback);
								trackInfoLoadTask = task;
								task.execute(item.getUri());
							}
						}
					} else {
						// With no pending item, for example after recreation without one, a
						// missing-item report is posted and logged.
						if (uiHandler != null) {
							uiHandler.post(new ReportMissingItemRunnable(this));
						}
						Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
					}
					break;
				case DIALOG_ABOUT:
					DialogFactory.prepareDialog(dialog);
					break;
			}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
        // Enable the go-to option only if the current track is set.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        // The same condition as the go-to handler: the service holds this playlist and a current
        // index is set.
        if (menuItem != null) {
        	if (playlist != null && audioService != null) {
        		boolean isTrackCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        		int trackIndex = playlist.getCurrentIndex();
        		menuItem.setVisible(isTrackCurrent && trackIndex != -1);
        	} else {
        		menuItem.setVisible(false);
        	}
        }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist, the last manager status decides: EXPANDED expands again, and
		// SAVED reloads with a max age of 86,400,000. Any other status does nothing.
		if (playlistExpandable) {
			// Refresh the playlist if needed.
			LifecycleTracker.onRestart();
			PlaylistStatus status = Podcast13522_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, once the list is in place.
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
		// Marks a configuration change; the next onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the list position.
		listState = getListView().onSaveInstanceState();
		// The parcelled list state is also kept in the listState field.
		savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null) {
			savedInstanceState.putParcelable(STATE_TRACK_INFO, pendingItem);
		}
		savedInstanceState.putString(STATE_LAST_BAD_7_HTML, lastHtml);
		savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is written only while the dialog is showing; otherwise the
					// bundle gets no scroll value and onCreate defaults it to 0.
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt(STATE_TRACK_INFO_SCROLLY, trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		// Save the last known progress state, so we can restart our progress display correctly.
		savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
		savedInstanceState.putBoolean(STATE_NEEDS_ACTION_REFRESH, needsActionRefresh);
		savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
	}
    
    
    @Override
	protected void onStart() {
    	// Binds both services and registers the four receivers, each only if not already done, so
    	// repeated starts do not bind or register twice. onStop reverses each step.
    	super.onStart();
    	LifecycleTracker.onStart(this);
    	
    	// Get the current theme mode for this activity.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeMode);
		
		// Load up the current playback mode.
		playbackMode = PodcastPreferences.getPlayMode(this);

    	// Binds the audio service; this does nothing if a bind from playTrack or an earlier start
    	// is still in place.
    	bindAudioService();
    	
    	// The audio cache flags follow the same pattern as the audio service's: binding marks the
    	// request, and onStop clears both.
    	if (!audioCacheBound && !audioCacheBinding) {
    		audioCacheBinding = true;    		
    		// Start the audio cache service.
    		Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null,
    				this, AudioCacheService.class);
    		bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
    	}

		// Set up a receiver for caching service operations.
    	if (audioCacheReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
    		filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
    		filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
    		filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
    		filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioCacheReceiver = new Podcast13522$AudioCacheServiceReceiver(this);
    		if (audioCacheReceiver != null) {
    			registerReceiver(audioCacheReceiver, filter);
    		}
    	}
    	
    	
    	// Set up a receiver for audio service operations.		
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Podcast13522$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}

    	if (setRingtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Podcast13522$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			this.registerReceiver(setRingtoneReceiver, filter);
    		}
    	}
    	
    	if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev520144.app490533.Podcast13522.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Podcast13522$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			this.registerReceiver(playlistManagerReceiver, filter);
    		}
    	}
    	
    	Analytics.onScreenView(this, "Podcast");
    }
    
    
        
    @Override
    protected void onStop() {

    	// Saves an expandable playlist unless the manager is already saving or expanding. It then
    	// cancels the metadata task, unbinds both services, detaches the cache service from the
    	// adapter, unregisters the receivers and clears view references.
    	super.onStop();
    	
        // Save the playlist if needed.
		if (playlistExpandable && !Podcast13522_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		

		// If an earlier AsyncTask is still running, stop it.
    	if (metadataTask != null) {
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}    	

    	
    	if (serviceBound) {
			unbindService(audioServiceConnection);
	    	serviceBound = false;
	    	serviceBinding = false;
    	}
		
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter(); 
		if(adapter != null) {
	    	// The cast to PlaylistListener selects the overload that takes a listener when passing
	    	// null.
	    	adapter.setCacheService((PlaylistListener)null);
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
       	// Clears the refresh indicator and its pending flag, so the next start begins with no
       	// progress shown.
       	hideRefreshProgress();
    	
      	LifecycleTracker.onStop(this);
    	Analytics.onStop(this);
    }
    


}
