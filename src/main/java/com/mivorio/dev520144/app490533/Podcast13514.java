/*
 * Podcast list screen. It shows a playlist that is either built from resource arrays or loaded and
 * expanded by the playlist manager service, and it drives the bound audio and cache services from
 * list taps, context-menu items, playback buttons and the options menu. onCreate decides whether
 * to build the playlist directly or ask the manager. onStart binds both services and registers
 * four broadcast receivers; onStop saves the playlist and releases all of them. The receivers
 * write back into package-private fields such as playlist, seekBar and cacheLoadTask, which this
 * class also reads. Track info is fetched by async tasks started in onPrepareDialog and delivered
 * through postTrackInfo.
 */
package com.mivorio.dev520144.app490533;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Date;

public class Podcast13514 extends SherlockListActivity implements View.OnClickListener {
	PlaylistListener playbackListener;
	/**
	 * Reset to false in onCreate. When true, the next updateListAdapter with a playlist and a
	 * service may start track 0, then clears it.
	 */
	boolean pendingRestore;
	/**
	 * These flags gate the ringtone, notification and alarm actions in onContextItemSelected; each
	 * starts false.
	 */
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean ringtoneMenuEnabled = false;
    /**
     * The list on screen. PlaylistManagerReceiver replaces it when a load or expansion finishes,
     * and it is compared with the service's playlist to decide whether controls act on the
     * service.
     */
    Playlist playlist;
	private boolean shareMenuEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Detail-activity key given to every playlist built here.
	 */
	private static final String TOKEN_KEY = "com.mivorio.dev520144.app490533.Podcast13514_Episode";
	/**
	 * Saved playlist file that the manager loads from, expands into and saves to.
	 */
	private static final String FILENAME = "Podcast13514_playlist.json";
	boolean pendingFlag = false;
	/**
	 * The refresh action is kept only when this is true; it is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists, so
	 * onCreateOptionsMenu can show the spinner once it finds the item.
	 */
	private boolean progressWhenReady;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the track arrays form an expandable playlist. It decides whether the manager is used
	 * at create, restart and stop.
	 */
	private boolean playlistExpandable;
	private String statusText;
	private TextView trackTitleView;
	/**
	 * Bound cache service, or null while unbound. Download and delete actions fall back to service
	 * intents when it is null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * cacheServiceBinding marks a pending cache bind, and audioServiceBound is the flag onStart
	 * and onStop test for the cache connection. onStop unbinds that connection only when the flag
	 * is true.
	 */
	private boolean cacheServiceBinding;
	boolean audioServiceBound;
	private boolean retainingConfig; // Set when a non-configuration instance is being retained
	private int displayRotation = -1;
	private Parcelable listState;
	private Podcast13514$AudioServiceReceiver audioServiceReceiver;
	private Podcast13514$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast13514$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13514$PlaylistManagerReceiver playlistReceiver;
    private ProgressTicker playbackCallback;
    Runnable updateRunnable;
	/**
	 * Bound playback service. onDestroy clears it, so every use checks for null first.
	 */
	AudioService audioService;
	private static ThemeHelper themeHelper = new ThemeHelper();
	int themeId = -1;
	private static boolean downloadMenuEnabled = true;
	private PlayMode playerType = PlayMode.STREAM;
	private ImageView backgroundImage;
	/**
	 * Current cache reconciliation task; onStop cancels and clears it.
	 */
	CacheLoadTask2 cacheLoadTask;
	private ServiceConnection audioServiceConnection;
    SeekBar seekBar;
    TextView timeCurrentView;
	private ServiceConnection cacheServiceConnection;
	private Toast statusToast = null;
	/**
	 * serviceBound and serviceBinding together keep startAudioService and playTrack from binding
	 * the playback connection twice. onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Added to list positions to get playlist indexes. It stays 0, so positions and indexes are
	 * equal.
	 */
	private int listOffset;
	private boolean serviceBinding = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Item whose track info dialog 3 is fetching. It is saved in the bundle, so onCreate can tell
	 * that a request was interrupted.
	 */
	AudioItem infoItem;
	TrackInfoTask infoTask;
	boolean showingTrackInfo;
	/**
	 * Compared with a live stream's URI in differsFromLastBadHtml; a match skips the metadata
	 * fetch. It is saved and restored with the instance state.
	 */
	volatile String lastBadHtml;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The connections and callbacks are created once per activity instance, so every bind and
	 * unbind call passes the same connection objects.
	 */
	public Podcast13514() {
		// Create the service connections and callbacks
		audioServiceConnection = new PlaybackServiceConnection(this);
		cacheServiceConnection = new CacheServiceConnection4(this);
        updateRunnable = new ProgressRunnable2(this);
        playbackCallback = new ProgressTicker(new VisibilityToggleRunnable2(this));
	}
	
    /**
     * Returns the share text for an AudioItem.
     *
     * @param item The AudioItem
     * @return The share text
     */
    private String describeItem(AudioItem item) {
        // Stays empty when the item is null or has neither a title nor a URI; getString
        // still wraps it, so the result is never empty.
        String trackName = "";
        if (item != null) {
            String theTitle = item.getTitle();
            if (theTitle != null && theTitle.length() > 0) {
                String desc = null;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Worked example: artist A, album B and a year give " (A, B, date)". Album and
                // year alone give " (B, date)". If all three are empty, no parenthesis is added
                // and the title is used as is.
                if (hasArtist || hasAlbum || hasYear) {
                    String list = " (";
                    if (hasArtist) {
                        list += artist;
                        if (hasAlbum) {
                            list += ", " + album;
                        }
                        if (hasYear) {
                            // The year string must parse to a non-null Date, because the result is
                            // dereferenced directly for formatting.
                            Date dt = DateParser.parse(year);
                            String datestr = DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                            list += ", " + datestr;
                        }
                    } else if (hasAlbum) {
                        list += album;
                        if (hasYear) {
                            Date dt = DateParser.parse(year);
                            String datestr = DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                            list += ", " + datestr;
                        }
                    } else if (hasYear) {
                        Date dt = DateParser.parse(year);
                        String datestr = DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                        list += datestr;
                    }
                    list += ")";
                    desc = list;
                }
                if (desc != null) {
                    theTitle = theTitle + desc;
                }
                // A titled item ends with its URI after one space, e.g. "Title (Artist) "
                // plus the URI.
                trackName = theTitle + " " + item.getUri();
            } else {
                String tmp = item.getUri();
                if (tmp != null && tmp.length() > 0) {
                    trackName = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }
    
    /**
     * Sets the selected item's audio as a ringtone, notification or alarm sound.
     *
     * @param index The index of the selected item
     * @param type One of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
     */
    private void setAsSound(int index, int type) {
        // Every path ends in one of two ways: SetRingtoneService is started, or a single toast
        // explains why not (no external storage, no playlist, no item at that index, a live
        // stream, or a ringtone request on a device without a phone radio).
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    final AudioEntry entry = item.getTrackType();
                    // Live streams are rejected before any telephony check.
                    if (entry.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {                        
                        boolean ok = false;
                        boolean showWarning = false;
                        // A missing TelephonyManager counts as able. A manager that reports
                        // PHONE_TYPE_NONE blocks ringtones and sets the warning.
                        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (mgr != null) {
                            if (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                ok = true;
                            } else {
                                showWarning = true;
                                ok = false;
                            }
                        } else {
                            ok = true;
                        }
                        // Notification and alarm sounds always proceed; only TYPE_RINGTONE needs a
                        // phone radio. For example, an alarm request on a PHONE_TYPE_NONE device
                        // still starts the service.
                        if (ok || (type != RingtoneManager.TYPE_RINGTONE)) {
                            // The service gets the item, the playlist folder and the sound type.
                            // Its replies reach SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else if (showWarning) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Loads a saved playlist.
	 *
	 * @param maxAgeMillis The maximum age of the file in mS
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
	    // Only the file name and age limit go to the manager. PlaylistManagerReceiver handles the
	    // replies, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
	    Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.action.LOAD", null, this, Podcast13514_PlaylistManager.class);
	    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", FILENAME);
	    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
	    startService(intent);
	}


	/**
	 * Creates the list adapter and binds it to the list view.
	 *
	 * @param listView The list view, or null.
	 */
	void updateListAdapter(ListView listView) {
	    if (listView != null) {
	        // The first call creates the adapter with the current playlist and cache service.
	        // Later calls reuse it, swap in the playlist, and replace the cache service only when
	        // one is bound.
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13514));
	        } else {
	            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	            if (adapter != null) {
	                adapter.setPlaylist(playlist);
	                if (audioCacheService != null) {
	                    adapter.setCacheService(audioCacheService);
	                }
	            }
	        }
	        // Reapplies the position stored by saveListPosition after every rebinding. With
	        // nothing stored, it defaults to row 0 at offset 0.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
	            int index = prefs.getInt("listIndex", 0);
	            int top = prefs.getInt("listTop", 0);
	            getListView().setSelectionFromTop(index, top);
	        }
	        // A pending restore is consumed only when both a playlist and a service exist. Track 0
	        // starts if the service is stopped, or if it is paused on a different playlist.
	        if (pendingRestore && playlist != null && audioService != null) {
	            boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
	            if (audioService.isStopped() || (audioService.isPaused() && !plsMatch)) {
	                playTrack(0);
	            }
	            pendingRestore = false;
	        }
	    }
	}

	/**
	 * Posts the callback for a TrackInfoTask to the UI thread.
	 *
	 * @param item The AudioItem
	 * @param metadata The TrackMetadata
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Clearing infoTask and infoItem marks the request as finished. onSaveInstanceState then
		// stops saving GettingTrackInfo, and onDestroy has no task left to cancel.
		infoTask = null;
		infoItem = null;
		if (handler != null) {
			// TrackInfoRunnable applies the result on the main thread, where the dialog views can
			// be touched.
			handler.post(new TrackInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * Fills the track info fields from an AudioItem and its stream metadata.
	 *
	 * @param item The AudioItem
	 * @param metadata The TrackMetadata, or null
	 */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The TrackMetadata.empty() value counts as no metadata and takes the same path as null.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// The metadata song title is put below the item title, with a blank line between them.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Worked example: status 1, listeners 5 current and 3 unique, peak 9, max 100, bitrate
			// 128 give five lines: online, the current/unique line, peak, max and bitrate. A
			// status of 0 gives offline as the first line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those rows. Only the
		// title, stream status and description can appear.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Repeat mode callback.
	 *
	 * @param mode The new RepeatMode.
	 * @param notifyText Text to show in a Toast, or null
	 */
	private void setRepeatMode(RepeatMode mode, String notifyText) {
		// The mode is pushed to the service and playlist when they exist and is always written to
		// the preference that the repeat indicator reads its current mode from.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (notifyText != null && notifyText.length() > 0) {
			if (notifyText != null && notifyText.length() > 0) {
				// A single Toast is reused, so repeated taps replace its text instead of queuing
				// new toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(notifyText);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Returns true if the cache has a downloaded file for the given URL.
	 */
	boolean cachedFileExists(String url) {
		// Returns false for an unbound cache service or a null or empty URL. Otherwise it is true
		// only if the cache's file path for the URL exists on disk.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Returns true if 'html' is non-null and differs from the last bad HTML.
	 */
	boolean differsFromLastBadHtml(String html) {
		boolean result = false;
		// A null lastBadHtml makes any non-null html count as different.
		if (html != null && !html.equals(lastBadHtml)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Plays the specified track.
	 *
	 * @param index The index of the track in the list
	 */
	void playTrack(int index) {
	    if (playlist != null) {
	        // The playlist's current index changes even when no service is bound.
	        playlist.setCurrentIndex(index);
	    }
	    // index must be a valid adapter position, because the item is read from the list adapter
	    // rather than the playlist.
	    AudioItem item = (AudioItem) getListAdapter().getItem(index);
	    if (item != null) {
	        if (audioService != null) {
	            audioService.setPlaylist(playlist);
	            audioService.refresh();
	            audioService.setActive(true);
	            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
	            if (audioCacheService != null) {
	                // A stored resume position of 0 or more is passed as SEEK_TO. For example,
	                // 42000 adds SEEK_TO 42000, while a negative value adds no seek extra.
	                int seekPosition = audioCacheService.getProgress(item.getUri());
	                if (seekPosition >= 0) {
	                    intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
	                }
	            }
	            startService(intent);
	            // Clearing the cached title view makes the next setStatusText look it up again.
	            trackTitleView = null;
	            // Binds with the same play intent. serviceBinding then keeps startAudioService
	            // from binding again until onStop resets it.
	            if (!serviceBound) {
	                serviceBinding = true;
	                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	            }
	        }
	    }
	}

	/**
	 * Hands a new playlist to the audio service, keeping the current track if
	 * the service is playing an equivalent playlist.
	 *
	 * @param newPlaylist The new playlist
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// When the service has no playlist yet, the new one is set directly, with no index
			// search or state transfer.
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Playlist.checkState() is called for its side effect before the comparison; its result is
				// not used.
				Playlist.checkState();
				// If the service already holds the activity's own playlist object, no index search
				// is needed and only the playback state is copied.
				if (!serviceList.isSameInstance(playlist)) {
					// A service playing an unrelated playlist keeps it: the method returns before
					// setPlaylist.
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackPos = serviceList.getCurrentIndex();
					// The service's index is trusted only while its item still matches the
					// service's current item. Otherwise the item is searched for in the new list;
					// for example, if re-expansion moved it from 3 to 5, indexOf returns 5.
					if (trackPos == -1 || !AudioItem.isSame(serviceList.getItem(trackPos), audioService.getCurrentItem())) {
						// Look for the service's current item in the new playlist
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// The track is matched first by item and then by its URI, so a
							// re-expanded list can still find it.
							trackPos = newPlaylist.indexOf(item);
							if (trackPos == -1) {
								trackPos = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackPos = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackPos)) {
						newPlaylist.setCurrentIndex(trackPos);
					}
				}
				// Transfer the RepeatMode from the service's playlist to the new one
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets the text displayed in the message area.
	 *
	 * @param text The text to display
	 */
	void setStatusText(String text) {
	    // The text is stored before the view lookup, so it is saved even when the layout has no
	    // track_title view.
	    statusText = text;
	    if (trackTitleView == null) {
	        trackTitleView = (TextView) findViewById(R.id.track_title);
	    }
	    if (trackTitleView != null) {
	        trackTitleView.setText(text);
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
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Reconciles the loaded cache with storage and the player.
	 */
	void startCacheLoad() {
		// The reference is kept so onStop can cancel the task; AudioCacheServiceReceiver assigns
		// the same field when the cache file loads.
		cacheLoadTask = new CacheLoadTask2(this);
		cacheLoadTask.execute();
	}

	/**
	 * Maps the three RingtoneManager types to label strings. Any other type throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String getSoundTypeLabel(int type) {
		String soundTypeLabel = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			soundTypeLabel = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeLabel = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundTypeLabel;
	}

	/**
	 * Expands a track list to a playlist.
	 */
	final void expandPlaylist() {
		// This playlist is built without setTracks, unlike the one in onCreate. It is published
		// through the manager's static setter before the EXPAND intent, which carries the resource
		// array ids for files, titles, descriptions and types and asks for a save to FILENAME
		// afterwards.
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13514_PlaylistManager.class);
		Playlist pls = new PlaylistBuilder(this)
				.setName("Podcast13514/podcast_playlist_490533_520144_13514")
				.setExpandMode(ExpandMode.MANUAL)
		        .setShuffleMode(currentShuffleMode())
		        .setRepeatMode(RepeatMode.OFF)
		        .setDetailActivity(TOKEN_KEY)
		        .build();
		if (pls != null) {
		    Podcast13514_PlaylistManager.setCurrentPlaylist(pls);
		    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13514_track_files);
		    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13514_track_titles);
		    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13514_track_descriptions);
		    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13514_track_types);
		    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", FILENAME);
		    intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(intent);
		    // Shows progress now, or defers it through progressWhenReady until the refresh menu
		    // item exists.
		    showRefreshProgress();
		} else {
			// If the builder returns null, a toast is shown and the list is rebound to the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Returns the current shuffle mode.
	 *
	 * @return The shuffle mode
	 */
	final ShuffleMode currentShuffleMode() {
		// The value returned is SEQUENTIAL. It seeds the shuffle mode of playlists built or loaded
		// here and the shuffle indicator's toggle test.
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
	            mode = playlist.getShuffleMode();
	        } else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the position of the top item of the list.
	 */
	private void saveListPosition() {
		// The position is the first visible row plus its pixel offset from the list top; with no
		// child views the offset is 0. updateListAdapter restores it through setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Save the list position in a preference
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					// When a playlist exists, its playback state name and current index are stored
					// too. commit writes the preferences synchronously.
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
		
	final boolean isPlayingThisPlaylist() {
		// True only when both the service and the playlist exist and isSamePlaylist matches them.
		// AudioServiceReceiver and the prev/next buttons use it to choose between acting on the
		// service and acting on the local playlist.
		boolean playing = false;
		if (audioService != null) {
            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    playing = true;
                }
            }
        }
		return playing;
	}

	/**
	 * Uses the service's live title when it is active; otherwise the current playlist item; as a
	 * last resort the app name from ActionBarHelper.
	 */
	private Intent buildShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			// The service's text counts only if it is non-empty and not the no-track string. The
			// current item's URI is appended either way, after a space when text came first.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, title);
			}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null) {
    			if (trackName.length() > 0) {
    				trackName += " ";
    			}
    			trackName += item.getUri();
    		}
    	} else if ((playlist != null) && playlist.getCurrentIndex() != -1) {
    		trackName = describeItem(playlist.getCurrentItem());
    	}
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackName);
		return intent;
	}

	/**
	 * Either swaps in the progress view now or leaves progressWhenReady set for
	 * onCreateOptionsMenu to apply.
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
	 * Also clears the deferred flag, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.action.SAVE", null, this, Podcast13514_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", FILENAME);
		// The playlist is published to the manager before the SAVE intent, because the intent
		// carries only the file name.
		Podcast13514_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void startAudioService() {
		// Binds only when no binding exists or is pending. serviceBinding is set first, so a
		// second call before onStop does nothing.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent audioIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	public void onClick(View view) {
		int id;
		if (view != null) {
			id = view.getId();

			// Playback controls

			if (id == R.id.play) {
				// Play hands the activity's playlist to the service and plays its current index,
				// or index 0 with no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = ((playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13514");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Send a pause action to the audio service
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Send a stop action to the audio service
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only while it plays this playlist. Otherwise
				// they move the playlist's own current index and redraw the list, or show a toast
				// when there is no playlist.
				if (isPlayingThisPlaylist()) {
					// Send a previous action to the audio service
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
	                    	.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					// Send a next action to the audio service
					Intent nextPendingIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextPendingIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

			// Indicator controls

			} else if (id == R.id.indicator_shuffle_box) {
				String text;
				ShuffleMode newMode;
				if (currentShuffleMode() != ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SEQUENTIAL;
					text = getString(R.string.audio_shuffle_is_off);
				} else {
					newMode = ShuffleMode.SHUFFLE;
					text = getString(R.string.audio_shuffle_is_on);
				}
			} else if (id == R.id.indicator_repeat_box) {
				String text;
				// The current mode is read from the stored preference, and each tap moves on to
				// the next mode.
				RepeatMode newMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Worked cycle: a stored OFF becomes ONE_TRACK with the repeating-current text,
				// ONE_TRACK becomes ALL_TRACKS, and ALL_TRACKS becomes OFF. A stored name that is
				// not a RepeatMode makes valueOf throw.
				switch (newMode) {
				case OFF:
					text = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, text);
					break;
				case ONE_TRACK:
					text = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, text);
					break;
				case ALL_TRACKS:
					text = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, text);
					break;
				}
			}
		}
	}

	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		// An id of -1 goes straight to the superclass. Other ids are the list positions given to
		// menu.add in onCreateContextMenu, and the group id selects the action.
		if (id == -1) {
			handled = super.onContextItemSelected(item);
		} else {

		int index = id + listOffset;

		int groupId = item.getGroupId();
		switch (groupId) {
		// Sound groups 1 to 3 act only when their enabled flag is set; otherwise the tap is
		// consumed with no effect.
		case 1:
			if (ringtoneMenuEnabled) {
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationMenuEnabled) {
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmMenuEnabled) {
				setAsSound(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			if (shareEnabled) {
			    if (playlist != null) {
			        // getItem is called without isValidIndex here; the index comes from a menu
			        // built only for valid indexes.
			        AudioItem audioItem = playlist.getItem(index);
        	        if (audioItem != null) {
        	            String msg = describeItem(audioItem);
        	            if (msg.length() == 0) {
        	                msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        	            }
        	            Intent intent = new Intent(Intent.ACTION_SEND);
        	            intent.setType("text/plain");
        	            intent.putExtra(Intent.EXTRA_TEXT, msg);
        	            startActivity(intent);
        	        } else {
        	            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        	        }
        	    } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
			break;
		case 6:
		    if (playlist != null) {
		        AudioItem audioItem = playlist.getItem(index);
        	    if (audioItem != null) {
        	        AudioEntry audioEntry = audioItem.getTrackType();
        	        // The result of isLiveStream() is thrown away; the call only keeps the entry access.
        	        audioEntry.isLiveStream();
        	        infoItem = audioItem;
        	        // Dialog 3 is the track-info progress dialog, and its onPrepareDialog reads
        	        // infoItem to start the fetch.
        	        showDialog(3);
        	    }
		    }
			break;
		case 11:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				// Download works only for remote items that are not live streams, the same
				// checks used to build the menu.
				if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
				    // With the cache service bound, the download goes to it directly. Otherwise a
				    // DOWNLOAD intent starts the service with AUTOPLAY true, and
				    // AudioCacheServiceReceiver then plays the track on DOWNLOADED or
				    // ALREADY_IN_CACHE.
				    if (audioCacheService != null) {
				        audioCacheService.download(audioItem.getUri(), false, true);
				    } else {
				        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
				        intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
	                    startService(intent);
				    }
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13514");
				}
			}
			break;
		case 12:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
				    // Download only: the fallback intent sends AUTOPLAY false, so the later
				    // broadcast does not start playback.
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
		case 13:
			// Cancelling needs a bound cache service; without one, nothing happens.
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		case 14:
			// Groups 14 (stream) and 15 (play) both start the track through playTrack, which also
			// applies any stored resume position.
			playTrack(index);
			Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13514");
			break;
		case 15:
			playTrack(index);
			Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13514");
			break;
		case 16:
			boolean isPlaylistPlaying = false;
			if (audioService != null && playlist != null) {
			    boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
			    // Pause, stop and rewind act on the service only when this playlist is the
			    // service's and index is its current item.
			    if (plsMatch && playlist.isCurrentIndex(index)) {
			        isPlaylistPlaying = true;
				}
			}
			// If this track is playing then pause it
			if (isPlaylistPlaying) {
				// The service's playlist is synced with refresh() and setActive(true) before the pause intent is
				// sent.
				audioService.refresh();
				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case 17:
			boolean isThisPlaying = false;
			if (audioService != null && playlist != null) {
			    boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
			    if (plsMatch && playlist.isCurrentIndex(index)) {
			        isThisPlaying = true;
			    }
			}
			// If this track is playing then stop it
			if (isThisPlaying) {
				audioService.refresh();
				audioService.setActive(true);
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case 18:
			if (audioService != null && playlist != null) {
				boolean isTrackPlaying = false;
	            boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
	            if (plsMatch && playlist.isCurrentIndex(index)) {
	                isTrackPlaying = true;
                }
                boolean restart = false;
                
        		// If this track is playing, reset its position, and clear the
        		// seek position from the cache
                if (isTrackPlaying) {
                    audioService.refresh();
                    audioService.setActive(true);
                    audioService.seekTo(0);
                    restart = true;
                    if (audioCacheService != null) {
        				audioCacheService.setProgress(playlist.getUri(index), 0);
        			}
                } else {
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        restart = true;
                    }
                }
                // The list is redrawn only when something was actually reset.
                if (restart) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
			}
			break;
		case 19:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					// Deletion goes to the bound service, or through a DELETE intent when it is
					// unbound. The DELETED broadcast then shows a toast if the URI is in this
					// playlist.
					if (audioCacheService != null) {
					    audioCacheService.deleteItem(audioItem.getUri());
					} else {
                        Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
					}
				}
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		
		}
		
		return handled;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.init(this);
		// The theme id is resolved only once; -1 means not yet resolved.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);		
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13514_background_image);
		}

		boolean isInfoStoredInBundle = false;

		// The restored state brings back the track-info fields, the status text and the refresh
		// flags, so the dialog and spinner can be rebuilt.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			// Did we stop in the middle of a track info request?
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info request was saved mid-flight or the info dialog was showing.
			isInfoStoredInBundle = (infoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingRestore = false;
		// While the manager is already loading or expanding, no new request is sent and the result
		// is left to PlaylistManagerReceiver.
		if (!Podcast13514_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13514_track_types, R.array.Podcast13514_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours: a saved playlist up to a day old is requested, or 0
				// when track info was showing or saved.
				long maxAgeMillis = (!showingTrackInfo && !isInfoStoredInBundle) ? 86400000L : 0L;
				loadPlaylistIfStale(maxAgeMillis);				
			} else {
				// A playlist that is not expandable is built directly from the four resource
				// arrays and bound at once, without a manager round trip.
				playlist = new PlaylistBuilder(this)
						.setName("Podcast13514/podcast_playlist_490533_520144_13514")
						.setTracks(this, R.array.Podcast13514_track_files, R.array.Podcast13514_track_titles, R.array.Podcast13514_track_descriptions, R.array.Podcast13514_track_types)
				    	.setExpandMode(ExpandMode.MANUAL)
				    	.setShuffleMode(currentShuffleMode())
				        .setRepeatMode(RepeatMode.OFF)
				        .setDetailActivity(TOKEN_KEY)
				        .build();
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start during a manager job, expandability and the refresh action are
			// recomputed; a restored state already carries them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13514_track_types, R.array.Podcast13514_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast13514_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids are the raw list position and group ids name the action.
		// onContextItemSelected adds listOffset back to get the index.
		int index = info.position + listOffset;
		// With no playlist or an invalid index, no header or items are added.
		if (playlist != null && playlist.isValidIndex(index)) {
		    AudioItem audioItem = playlist.getItem(index);
		    if (audioItem != null) {
		    	String trackTitle = audioItem.getTitle();
		    	menu.setHeaderTitle(trackTitle);
		    } else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
		    if (audioCacheService != null) {
		        // The cache-action menu is offered only for remote items that are not local files
		        // and not cached; other items get the plain play menu.
		        if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.getUri())) {
		            boolean isPlaylistPlaying = false;
		            if (audioService != null && playlist != null) {
		                boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
		                if (plsMatch && playlist.isCurrentIndex(index)) {
		                    isPlaylistPlaying = true;
		                }
		            }
	                if (downloadMenuEnabled) {
						String name = audioItem.getUri();
						boolean downloadable = false;
						boolean inCacheAlready = false;
						AudioCacheService service = audioCacheService;
						if (service != null) {
							CacheStatus status = service.getStatus(name);
							// Items that are queued, downloading, downloaded or playing count as
							// already in the cache and get no download entries. Download-and-play
							// is also withheld while the item is streaming.
							if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING) || (status == CacheStatus.DOWNLOADED) || (status == CacheStatus.PLAYING)) {
								inCacheAlready = true;
							}
						}
						if (!inCacheAlready) {
							downloadable = true;
						}
						if (downloadable) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
							    menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String name = audioItem.getUri();
					boolean downloading = false;
					AudioCacheService service = audioCacheService;
					if (service != null) {
						CacheStatus status = service.getStatus(name);
						if (status == CacheStatus.DOWNLOADING) {
							downloading = true;
						}
					}
					// Cancel appears only while the item is downloading.
					if (downloading) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					boolean playable = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(name);
                        // Stream is offered only when the item is not streaming, downloading,
                        // downloaded or playing; a QUEUED item, for example, still gets it.
                        if (status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING) {
                            playable = true;
                        }
                    }
                    if (playable) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
					if (isPlaylistPlaying && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// For the service's current item, stop shows while it is playing or paused,
					// and rewind shows once its position is past 0. For other items, rewind shows
					// when stored progress is above 0.
					if (isPlaylistPlaying && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
					    if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					    }
					}
                } else {
                    boolean isPlaying = false;
                    if (audioService != null && playlist != null) {
                        boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (plsMatch && playlist.isCurrentIndex(index)) {
                            isPlaying = true;
                        }
                    }
                    // This branch covers items outside the cache menu (cached, local or not
                    // remote) and uses the playlist's own state.
                    PlaybackState state = playlist.getState();
                    // Play is hidden only while this exact item is the service's current item and
                    // the state is Playing.
                    if (!(isPlaying && state == PlaybackState.Playing)) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlaying) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items the cache reports as cached.
                    if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
		    }
            // Sharing option for this track
            if (shareEnabled) {
                // Share is added for any valid index, whether or not the cache service is bound.
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		final LayoutInflater inflater;
		final DialogInterface.OnCancelListener cancelListener;
		final DialogInterface.OnClickListener okListener;
		switch (id) {
		// Dialog ids: 0 comes from DialogFactory, 2 is the track-info view, and 3 is an
		// indeterminate progress dialog whose preparation starts the metadata fetch.
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			okListener = new OkListener2(this);
			cancelListener = new CancelListener2(this);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, okListener)
				.setOnCancelListener(cancelListener)
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			ProgressCancelListener2 cancelListener2 = new ProgressCancelListener2(this);
			progressDialog.setOnCancelListener(cancelListener2);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// Unless shareMenuEnabled is set, the share item is removed from the inflated menu.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// The refresh item is kept only when needRefreshAction is set. Its reference lets show and
		// hide progress swap the action view, and any deferred spinner is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// A running info task is cancelled with interruption, and the service reference is dropped
		// so later null checks skip it.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;
		audioService = null;
		// Drawables are cleared from the background image and the reference dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView listView, View listItem, int position, long id) {
		
		int index = position + listOffset;
		
		// Opens the episode screen for the tapped index. The playlist is published to the manager
		// first because the intent carries only TRACK_INDEX, and LifecycleTracker runs the launch.
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast13514_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			// Hand the playlist to the playlist manager
			Podcast13514_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(listView, listItem, position, id);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean opDone = false;
		int id = item.getItemId();

		if (id == R.id.preferences) {
			startActivity(new Intent(this, PodcastPreferences.class));
			opDone = true;
		} else if (id == R.id.shuffle_mode_on) {
		    ShuffleMode currentShuffleMode = ShuffleMode.SHUFFLE;
		} else if (id == R.id.shuffle_mode_off) {
		    ShuffleMode currentShuffleMode = ShuffleMode.SEQUENTIAL;
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				opDone = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				opDone = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				opDone = true;
			}
		} else if (id == R.id.goto_current_track) {
			int index = -1;
			boolean isPlayingThisPlaylist = false;
			if (playlist != null && audioService != null) {
			    boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
			    if (plsMatch) {
			        isPlayingThisPlaylist = true;
			    }
				index = playlist.getCurrentIndex();
			}
			// The episode screen opens only when the service plays this playlist and it has a
			// current index; otherwise a toast is shown. Either way the item counts as handled.
			if (isPlayingThisPlaylist && index != -1) {
				Intent intent = new Intent(this, Podcast13514_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", index);
				// Hand the playlist to the playlist manager
				Podcast13514_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			opDone = true;
		} else if (id == R.id.refresh) {
			// Refresh the list by re-expanding the playlist
			saveListPosition();
			// The scroll position is saved before re-expansion so the rebuilt list reopens at the
			// same row.
			expandPlaylist();
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13514");
			Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			opDone = true;
		} else if (id == R.id.share) {
				startActivity(buildShareIntent());
				opDone = true;
		} else if (id == R.id.stop) {
			if (audioService != null) {
				// Send a stop action to the audio service
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			opDone = true;
		}
		// Items not handled above, including the shuffle items, which leave opDone false, go to
		// ActionBarHelper and then to the superclass.
		if (!opDone) {
			opDone = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!opDone) {
			opDone = super.onOptionsItemSelected(item);
		}
		return opDone;
	}

	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The list position and playback state are written on every pause.
		saveListPosition();
		retainingConfig = false;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		View layout;
		TextView tv;
		if (id == 2) {
			// Each optional field (artist, album, year, stream status, description) shows its
			// heading, divider and text only when non-empty; otherwise all three are set to GONE.
			if (showingTrackInfo && (trackInfoView != null)) {
				layout = trackInfoView;
				if (layout != null) {
					tv = (TextView) layout.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading;
					View line;
					// Populate the artist field
					heading = layout.findViewById(R.id.artist_heading);
					line = layout.findViewById(R.id.artist_line);
					tv = (TextView) layout.findViewById(R.id.artist_text);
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
					// Populate the album field
					heading = layout.findViewById(R.id.album_heading);
					line = layout.findViewById(R.id.album_line);
					tv = (TextView) layout.findViewById(R.id.album_text);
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
					// Populate the year field
					heading = layout.findViewById(R.id.year_heading);
					line = layout.findViewById(R.id.year_line);
					tv = (TextView) layout.findViewById(R.id.year_text);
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
					// Populate the SHOUTcast field
					heading = layout.findViewById(R.id.shoutcast_heading);
					line = layout.findViewById(R.id.shoutcast_line);
					tv = (TextView) layout.findViewById(R.id.shoutcast_text);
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
					// Populate the description field
					heading = layout.findViewById(R.id.description_heading);
					line = layout.findViewById(R.id.description_line);
					tv = (TextView) layout.findViewById(R.id.description_text);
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
							// Update the ScrollView once it has been laid out
							ScrollView sv = (ScrollView) layout.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new ScrollPoster(this, sv));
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
		} else if (id == 3) {
			final AudioItem item = infoItem;
			if (item != null) {
				final AudioEntry entry = item.getTrackType();
				// Live streams fetch stream metadata by URI. Other items read file metadata,
				// opened from the assets for asset items.
				if (entry.isLiveStream()) {
					// A stream whose URI matches lastBadHtml gets the empty TrackMetadata at once,
					// with no new fetch.
					if (differsFromLastBadHtml(item.getUri())) {
						// infoItem and infoTask are set before execute, so a recreation mid-fetch
						// saves the item and onDestroy can cancel the task.
						infoItem = item;
						ItemLoadCallback callback = new ItemLoadCallback(this, item);
						MetadataTask metadataTask = new MetadataTask(callback);
						infoTask = metadataTask;
						metadataTask.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
				    infoItem = item;
				    MetadataCallback2 callback = new MetadataCallback2(this, item);
				    if (item.isAsset()) {
				        AssetInfoTask task = new AssetInfoTask(callback);
				        infoTask = task;
	                    try {
	                        // Get the item's file descriptor
	                    	String assetName = item.getUri();
	                    	// Asset names are prefixed with the playlist folder when one is set;
	                    	// for example, folder f and item a.mp3 open f/a.mp3.
	                    	String assetFolder = playlist.getFolder();
	                    	if (assetFolder != null && !"".equals(assetFolder)) {
	                    		assetName = assetFolder + "/" + assetName;
	                    	}
	                    	AssetFileDescriptor aFD = getAssets().openFd(assetName);
	                        // Start an async task to query the metadata
	                        task.execute(new AssetFileDescriptor[]{aFD});
	                    } catch (IOException e) {
	                        // If the asset cannot be opened, the request state is cleared and an
	                        // error runnable is posted in place of a result.
	                        e.printStackTrace();
	                        infoTask = null;
	                        infoItem = null;
	                        if (handler != null) {
	                            handler.post(new TrackInfoErrorRunnable3(this, item));
	                        }
	                    }
	                } else {
				        // Start an async task to query the metadata
                        FileInfoTask task = new FileInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
				}
			} else {
				// A null item posts a toast to the main thread and logs an analytics event; no
				// fetch starts.
				if (handler != null) {
					handler.post(new ToastRunnable(this));
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean isPlayingThisPlaylist = false;
			if (playlist != null && audioService != null) {
			    boolean plsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
			    if (plsMatch) {
			        isPlayingThisPlaylist = true;
			    }
			}
			// The go-to-current item is visible only when the service plays this playlist and it
			// has a current index, the same test onOptionsItemSelected applies.
			int index = (isPlayingThisPlaylist ? playlist.getCurrentIndex() : -1);
			if (isPlayingThisPlaylist && index != -1) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			// Expandable playlists are refreshed according to the manager's last status: EXPANDED
			// re-expands, and SAVED reloads a file up to 24 hours old. Any other status does
			// nothing.
			PlaylistStatus status = Podcast13514_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L;
				loadPlaylistIfStale(maxAgeMillis);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume and applied there once, then cleared.
		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Track-info strings are saved even when null. The scroll offset is saved only while the
		// info dialog is showing and its view exists.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (infoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View layout = trackInfoView;
				if (layout != null) {
					View view = layout.findViewById(R.id.scrollview);
					if (view != null) {
						trackInfoScrollY = view.getScrollY();
						savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
					}
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		// playerType is refreshed from the preferences on every start.
		playerType = PodcastPreferences.getPlayMode(this);
		// The playback service is bound first, then the cache service; each bind is skipped when
		// already bound or pending.
		startAudioService();
		if (!audioServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Register the broadcast receivers
		if (audioCacheReceiver == null) {
			// Each receiver is created and registered only while its field is null. onStop
			// unregisters it and nulls the field, so repeated start/stop pairs never register a
			// receiver twice.
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13514$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13514$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13514$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast13514$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
		Analytics.onScreenView(this, "Podcast");
	}

	protected void onStop() {
		super.onStop();
		// Only expandable playlists are saved here; the others are rebuilt from resources in
		// onCreate.
		if (playlistExpandable) {
			// The playlist is saved on stop unless the manager is still saving or
			// expanding.
			if (!Podcast13514_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			// Cancels the reconciliation task with interruption so it does not outlive the visible
			// screen.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			// Detach our existing connection
			unbindService(audioServiceConnection);
			// Both flags are cleared so the next onStart binds again.
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
		    // The adapter drops its cache service while unbound; updateListAdapter hands it back
		    // when the service is available.
		    adapter.setCacheService((PlaylistListener) null);
		}
		if (audioServiceBound) {
		    // Detach our existing connection
		    unbindService(cacheServiceConnection);
		    audioServiceBound = false;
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
		    unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped. POSITION_CHANGED then skips the seek bar, and setStatusText
		// looks the title view up again.
		trackTitleView = null;
		seekBar = null;
		// Also clears progressWhenReady, so no spinner is pending on the next start.
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}

	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
