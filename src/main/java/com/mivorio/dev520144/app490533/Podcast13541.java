/*
 * Shows a list of podcast tracks declared in resource arrays and lets the user play, pause,
 * download, delete, share or set them as ringtones through context and options menus. Playback
 * goes through a bound AudioService and downloads through a bound AudioCacheService. Both are
 * bound in onStart and released in onStop, along with four broadcast receivers that call back into
 * this activity's package-visible fields. Expandable playlists are loaded or expanded in the
 * background by the playlist manager service, and a receiver installs the result and redraws the
 * list when the broadcast arrives. Track info for one item is fetched by background tasks and
 * shown through numbered managed dialogs.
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

/**
 * Displays a list of the files that come with your app, so that the user can choose one to play.
 */
public class Podcast13541 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Gates the download and download-and-play context entries; it is static, so every instance
     * shares it.
     */
    private static boolean showDownloadOptions = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not resolved yet; onCreate looks the theme id up once, then reuses it for the
	 * action bar and the share fallback text.
	 */
	int themeMode = -1;
    
    /**
     * Set to null in onStop, and position broadcasts skip the update while it is null.
     */
    SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Reloaded from preferences on every onStart.
	 */
	private PlayMode streamMode = PlayMode.STREAM;
    /**
     * A single toast is reused, so quick repeat-mode changes replace the shown text rather than
     * queue new toasts.
     */
    private Toast toast = null;
	/**
	 * When true, the next setupListAdapter call that finds a bound player may start track 0, and
	 * it clears the flag then; onCreate resets it to false.
	 */
	boolean listNeedsRefresh;
	/**
	 * Added to list positions and context item ids to get playlist indexes. It is never assigned
	 * here, so it stays 0.
	 */
	private int playlistOffset;
	private boolean retainingConfig;
    /**
     * Scroll state handed from onRestoreInstanceState to the next onResume, which applies it once
     * and clears it.
     */
    private Parcelable listState;
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
	 * it.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether the options menu keeps its refresh item; only expandable playlists set it.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	/**
	 * Per-action switches; the ringtone, notification and alarm context actions run only when
	 * their flag is true.
	 */
	private boolean allowRingtone = false; 
	private boolean allowNotification = false;
	private boolean allowAlarm = false;
	/**
	 * Controls both the share context entry and its handling.
	 */
	private boolean allowShare = true;
	/**
	 * When false, the share action is removed from the options menu.
	 */
	private boolean allowShareAction = false;
	
	/**
	 * True while the track-info dialog is open; saved and restored across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Track-info text filled by setTrackInfo and copied into the dialog by onPrepareDialog; each
	 * one is kept in the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track-info description, read from the dialog on save and reapplied
	 * after it is shown again.
	 */
	int trackInfoScrollY;
	private View trackInfoView; 
	CachedTrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched. It is non-null while a fetch is pending and is saved, so a
	 * recreated activity knows a fetch was in progress.
	 */
	AudioItem metadataItem;
	/**
	 * Running fetch task; onDestroy cancels it.
	 */
	TrackInfoTask currentMetadataTask;
	/**
	 * URI compared by hasNewBadHtml to decide whether a stream's metadata is fetched again. It is
	 * volatile so a write from another thread is seen here.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Last text sent to showTrackTitle; saved so onCreate can show it again.
	 */
	private String statusText;
	private TextView titleView; 
    
	/**
	 * serviceBound and serviceBinding guard the player binding: a bind is issued only when both
	 * are false, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * audioServiceBound and cacheBindPending guard the cache service binding: onStart binds only
	 * when both are false, and onStop unbinds when audioServiceBound is set.
	 */
	boolean audioServiceBound;
	private boolean serviceBinding = false;
	private boolean cacheBindPending;
	/**
	 * Playlist shown in the list. It can differ from the player's playlist, and isSamePlaylist
	 * checks decide which one actions target.
	 */
	Playlist playlist;
	boolean pendingPlay = false;
    /**
     * Null until a bound player is supplied and again after onDestroy; each use checks it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
	PlaylistListener playlistListener;
	private Podcast13541$AudioServiceReceiver audioServiceReceiver;
    private Podcast13541$AudioCacheServiceReceiver cacheReceiver;
    private Podcast13541$SetRingtoneReceiver ringtoneReceiver;
    private Podcast13541$PlaylistManagerReceiver playlistReceiver;
    private final Handler handler = new Handler();
	private int displayRotation = -1;
	
    /**
     * Connection used by bindAudioService and playTrack to bind the player and by onStop to unbind
     * it.
     */
    private ServiceConnection playlistConnection = new AudioServiceConnection27(this);
    
    /**
     * Connection for the cache service binding made in onStart.
     */
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection9(this);
    
    private ProgressTicker metadataCallback = new ProgressTicker(new MetadataProgressListener(this));

    Runnable refreshRunnable = new RefreshRunnable5(this);
	
    /**
     * Turns a millisecond position into the current-time label text.
     */
    static String formatPosition(int position) {
    	return TimeFormatter.formatMillis(position);
    }
    
    /**
     * Builds share text for an item: the title, then a parenthesised list of whichever of album,
     * artist and date are non-empty, then the URI, all wrapped in listening_to. For example, title
     * "Ep 1" with only artist "Host" gives "Ep 1 (Host) " followed by the URI. With no title only
     * the URI is used, and a null item gives listening_to with empty text.
     */
    private String describeItem(AudioItem item) {
		String text = "";
    	if (item != null) {
    		String title = item.getTitle();
    		if (title != null && title.length() > 0) {
    			String album = item.getAlbum();
    			String artist = item.getArtist();
    			String date = item.getDate();
    			boolean appendAlbum = album != null && album.length() > 0;
    			boolean appendArtist = artist != null && artist.length() > 0;
    			boolean appendDate = date != null && date.length() > 0;
    			
    			if (appendAlbum || appendArtist || appendDate) {
    				title += " (";
    				
            		// With an album, artist and date follow it after commas; with no album, the
            		// artist leads, and otherwise the date stands alone.
            		if (appendAlbum) {
            			title += album;
            			
            			if (appendArtist) {
            				title += ", " + artist;
            			}
            			if (appendDate) {
            				// The date string is parsed and shown in abbreviated date form.
            				title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 
  						           DateUtils.FORMAT_ABBREV_ALL + DateUtils.FORMAT_SHOW_DATE);
            			}
            		}
            		else if (appendArtist) {
            			title += artist;
            			
            			if (appendDate) {
            				title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 
  						           DateUtils.FORMAT_ABBREV_ALL + DateUtils.FORMAT_SHOW_DATE);
            			}
            		}
            		else if (appendDate) {
        				title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 
						           DateUtils.FORMAT_ABBREV_ALL + DateUtils.FORMAT_SHOW_DATE);
            		}
            		title += ")";
    			}
    			
	    		// The title is non-empty by this branch's condition, so a space always separates
	    		// it from the URI.
	    		if (title.length() > 0) {
	    			text = title + " ";
	    		}
    			text += item.getUri();
    		}
    		else {
    			// With no title, an empty or null URI leaves the text empty.
    			String asset = item.getUri();
    			if (asset != null && asset.length() > 0) {
    				text = item.getUri();
    			}
    		}
    	}
    	return getString(R.string.listening_to, text);
	}

	/**
	 * Sends a playlist item to SetRingtoneService for the given RingtoneManager type. It first
	 * runs checks that each end in a long toast when they fail: external storage must be mounted,
	 * a playlist must exist, the index must be valid, the item must not be a live stream, and a
	 * ringtone needs a phone radio. The playlist folder travels with the item.
	 */
	private void setAsRingtone(final int index, final int type) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item;
				boolean isInPlaylist = playlist.isValidIndex(index);
				
				if (isInPlaylist) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) { 
					if (item.getTrackType().isLiveStream()) {
						// getTypeLabel throws for any type other than ringtone, notification or
						// alarm; the callers here pass only those constants.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

						// A device without a phone radio can't have a ringtone
						boolean wifiOnlyPhone = manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						
						// Notification and alarm sounds are allowed on a device without a radio;
						// only TYPE_RINGTONE is refused there. A missing TelephonyManager counts
						// as having a radio.
						if (!wifiOnlyPhone || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file and passes maxAgeMillis
	 * through unchanged; onCreate passes one day or 0. The answer comes back as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the receiver responds to the second by expanding.
	 */
	private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.action.LOAD", null, this, Podcast13541_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13541_playlist.json");
        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}

	/**
	 * Creates the adapter on the first call. Later calls put the new playlist and cache service
	 * into the existing adapter, so the list keeps its adapter across reloads. It then restores
	 * the scroll position stored by saveListState. A null list returns without doing anything.
	 */
	void setupListAdapter(ListView list) {
		if (list == null) {
			return;
		}
		
		if (getListAdapter() == null) {
    		PlaylistAdapter adapter;
    		adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13541);
	    	setListAdapter(adapter);
    	}
    	else {
    		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
            if (listAdapter != null) {
            	listAdapter.setPlaylist(playlist);
    			// A null cache service leaves the adapter's current one in place; onStop is where
    			// it gets cleared.
    			if (audioCacheService != null) {
    				listAdapter.setCacheService(audioCacheService);
    			}
            }
    	}
		// getPreferences is private to this activity; with nothing saved, the defaults scroll to
		// the top of the list.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			int itemTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, itemTop);
		}
	    
		// Start the first track once the playlist is ready
		if (listNeedsRefresh && playlist != null && audioService != null) {
			boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			
			// Starts track 0 when the player is stopped, or paused on a different playlist; a
			// player paused on this playlist is left paused.
			if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
				playTrack(0);
			}
			// Cleared inside the branch, so the auto-start happens at most once per request.
			listNeedsRefresh = false;
		}
	}

	/**
	 * Maps a RingtoneManager type to the name used in toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel (int type) {
		String typeLabel;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeLabel;
	}

    /**
     * Builds a new playlist with the fixed name, manual expansion, the current shuffle mode and
     * repeat off, without setting tracks. It publishes that as the manager's current playlist and
     * asks the manager to fill it from the track resource arrays and save it afterwards. The
     * spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the
     * builder returns null, a toast appears and the list is rebuilt from the existing playlist.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.action.EXPAND", 
									null, 
									getApplicationContext(), 
									Podcast13541_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
												.setName("Podcast13541/podcast_playlist_490533_520144_13541")
												.setExpandMode(ExpandMode.MANUAL)
												.setShuffleMode(getPlayMode())
												.setRepeatMode(RepeatMode.OFF)
												.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13541_Episode")
												.build();
        if (newPlaylist != null) {
	    	Podcast13541_PlaylistManager.setCurrentPlaylist(newPlaylist);
	        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13541_track_files);
	        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13541_track_titles);
			intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13541_track_descriptions);
	        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13541_track_types);
	        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13541_playlist.json");
	        intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showRefreshProgress();
        }
        else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	setupListAdapter(getListView());
        }
    }

	/**
	 * Called when a fetch finishes. It clears the pending task and item first, so
	 * onSaveInstanceState stops saving a fetch in progress, and then posts the result to the
	 * main-thread handler.
	 */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
        currentMetadataTask = null;
        metadataItem = null;
        
		if (handler != null) {
			handler.post(new TrackInfoResultRunnable(this, item, metadata));
		}
	}
	
	// Fills the track info dialog fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Metadata that is the TrackMetadata.empty() object by identity is treated like no
		// metadata: plain title and no stream details.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The stream's current song goes under the item title after a blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Online or offline status, then current and unique listeners, peak, maximum and
			// bitrate, one per line, each from a string resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
    /**
     * Applies the mode to the player and playlist when they exist. It stores the mode under
     * REPEAT_MODE in the named preferences file, which the repeat button reads back to advance the
     * cycle, and shows the message in the reused toast when it is non-empty. Options-menu callers
     * pass null, so they show no toast.
     */
    private void setRepeatMode (RepeatMode mode, String message) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
       	}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				// commit writes before returning, so the next press of the repeat button reads the
				// new value.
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

    static boolean isDebugLogging() {
    	return false;
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for it; this checks the file system, not the cache status.
     */
    boolean isCachedOnDisk(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * True when id differs from lastBadHtml, and false for a null id. For example, lastBadHtml
     * "u1" with id "u1" gives false, so the stream's metadata is not fetched again.
     */
    boolean hasNewBadHtml(String id) {
    	boolean hasNew = id != null && !id.equals(lastBadHtml);
    	return hasNew;
    }
	
	/**
	 * Makes index current on the playlist. If the player is bound, it hands the playlist over and
	 * sends the play action with the index, plus a seek position when the cache has one. The item
	 * is read through the list adapter, so an adapter must exist before this is called. Without a
	 * bound player only the playlist's current index changes.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
	        	audioService.refresh();
	        	audioService.setActive(true);
		        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", index);
	        	if (audioCacheService != null) {
	        		// Saved progress of 0 or more is sent as SEEK_TO; a negative value adds no
	        		// extra.
	        		int seekPosition = audioCacheService.getProgress(item.getUri());
	        		if (seekPosition >= 0) {
	        			intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
	        		}
	        	}
				startService(intent);
            	// Cleared so the next showTrackTitle looks the title view up again.
            	titleView = null;
            	
			    // Bind to the service to get callbacks when it completes
			    if (!serviceBound) {
			        // Marking the bind as pending stops bindAudioService from issuing a second
			        // one.
			        serviceBinding = true;
			        bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
			    }
			}
		}
		
	}
	
	// Copies the player's position in its playlist onto the new playlist and hands it to the player
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the player and the new playlist exist. A player holding no
		// playlist just receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				Playlist.checkState();
				// When the player already holds this activity's playlist instance, index matching
				// is skipped and only the playback state is copied.
				if (!playerPlaylist.isSameInstance(playlist)) {
					// A player on an unrelated playlist keeps it; the method returns without
					// handing over the new one.
					if (!playerPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playerIndex = playerPlaylist.getCurrentIndex();
					// The player's index is trusted only when its item there is the item actually
					// playing. Otherwise the playing item is looked up in the new playlist, first
					// as the same item and then by URI. For example, player index 3 holds a
					// different item and the playing item's URI sits at 5, so the new current
					// index becomes 5.
					if (playerIndex == -1
							|| !AudioItem.isSame(playerPlaylist.getItem(playerIndex), audioService.getCurrentItem())) {
						AudioItem localItem = audioService.getCurrentItem();
						if (localItem != null) {
							playerIndex = newPlaylist.indexOf(localItem);
							if (playerIndex == -1) {
								playerIndex = newPlaylist.indexOfUri(localItem.getUri());
							}
						}
						else {
							playerIndex = -1;
						}
					}
					// An index that matched nothing, such as -1, leaves the new playlist's current
					// index unchanged.
					if (newPlaylist.isValidIndex(playerIndex)) {
						newPlaylist.setCurrentIndex(playerIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Stores the text in statusText so it survives recreation, then writes it to the title view.
	 * The view is looked up lazily because playTrack and onStop clear the reference.
	 */
	void showTrackTitle (String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	static boolean isVerboseLogging() {
		return false;
	}
	
	static boolean isAutoStartEnabled() {
		return true;
	}
	
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}
	
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
	
	void clearMetadataItem() {
		metadataItem = null;
	}
	
	static boolean isTraceLogging() {
		return false;
	}
	
	void clearMetadataTask() {
		currentMetadataTask = null;
	}
	
	/**
	 * Yields SEQUENTIAL, which onCreate, expandPlaylist and the playlist receiver apply as the
	 * shuffle mode.
	 */
	final ShuffleMode getPlayMode() {
		ShuffleMode playMode = ShuffleMode.SEQUENTIAL;
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				playMode = audioService.getShuffleMode();
			}
			else {
				playMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return playMode;
	}

	/**
	 * Records the first visible row and its pixel offset, so setupListAdapter can restore the
	 * scroll, plus the playlist's state name and current track. With no visible child the offset
	 * is 0. It runs on every pause and before a refresh.
	 */
	private void saveListState() {
        int position = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top = itemView == null ? 0 : itemView.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", position);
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
	 * True only when the player is bound and its playlist matches this one; this gates the player
	 * receiver and the prev and next buttons.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Builds a plain-text share. With an active player it uses the now-playing text, unless that
	 * is the no_track placeholder, plus the current item's URI. Otherwise it uses describeItem for
	 * the playlist's current item. If the result is still empty, it falls back to listening_to
	 * with the action bar title.
	 */
	private Intent createShareIntent() {
		String appTitle = "";
		if (audioService != null && audioService.isActive())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
			    appTitle = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (appTitle.length() > 0) {
					// The space is added only when text precedes the URI.
					appTitle += " ";
				}
				appTitle += item.getUri();
			}
		}
		else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				appTitle = describeItem(playlist.getCurrentItem());
	        }
		}
		
		if (appTitle.length() == 0) {
			appTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeMode));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT,  appTitle);
	    return shareIntent;
	}

	/**
	 * Looks the label up lazily; a layout without it makes this a no-op.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view. If the menu is not built yet,
	 * it sets progressWhenReady so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}
	
    /**
     * Clears the pending flag too, so a later menu rebuild does not bring the spinner back.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
    
    /**
     * Each call starts a new task and replaces the stored reference; onStop cancels whichever one
     * is stored.
     */
    void startTrackInfoTask() {
    	trackInfoTask = new CachedTrackInfoTask(this);
    	if (trackInfoTask != null) {
    		trackInfoTask.execute(new Void[0]);
    	}
    }
    
    /**
     * Publishes the current playlist as the manager's current one, then asks the manager to write
     * the playlist file.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.action.SAVE", 
									null, 
									this, 
									Podcast13541_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13541_playlist.json");
	    Podcast13541_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds the player at most once per start: serviceBinding blocks repeat binds until onStop
	 * resets both flags.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
			// AudioService will start itself if necessary to attach the binder.
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Starts track 0 through playTrack, which needs the list adapter in place.
	 */
	void playFirstTrack() {
		playTrack(0);
	}
	
	void clearListNeedsRefresh() {
		listNeedsRefresh = false;
	}
	
	void clearPlaylistListener() {
		playlistListener = null;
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
	 * Handles the control-bar buttons by sending player actions. Prev and next step the player
	 * when it holds this playlist; otherwise they move only the local playlist's current index and
	 * redraw, or show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
		        	audioService.refresh();
			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Sends the playlist's current index, or 0 when there is no playlist.
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);
                	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13541");
				}
			}
			else if (v.getId() == R.id.pause) {
				if (audioService != null) {
			        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (v.getId() == R.id.stop) {
				if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (v.getId() == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                    	listAdapter.notifyDataSetChanged();
                    }
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                    	listAdapter.notifyDataSetChanged();
                    }
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.indicator_shuffle_box) {
				String toastText = "";
				ShuffleMode shuffleMode = getPlayMode();
				ShuffleMode newMode;
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				}
				else {
					newMode = ShuffleMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (v.getId() == R.id.indicator_repeat_box) {
				String toastText = "";
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the
				// stored value. For example, a stored OFF becomes ONE_TRACK with the
				// repeating_current_song toast. valueOf throws if the stored text is not a
				// RepeatMode name.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF: {
					repeatMode = RepeatMode.ONE_TRACK;
					toastText = getString(R.string.repeating_current_song);
					break;
				}
				case ONE_TRACK: {
					repeatMode = RepeatMode.ALL_TRACKS;
					toastText = getString(R.string.repeating_all_songs);
	                break;
				}
				case ALL_TRACKS: {
					repeatMode = RepeatMode.OFF;
					toastText = getString(R.string.repeat_is_off);
	                break;
				}
				default: {
					// Nothing to do
				}
				}
				setRepeatMode(repeatMode, toastText);
			}
		}
	}

	/**
	 * Each context item carries the list position as its id and the action as its group: 1 to 3
	 * ringtone types, 4 share, 6 details, 11 download and play, 12 download, 13 cancel, 14 stream,
	 * 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. An id of -1 and unknown groups go to the
	 * superclass. Every known group returns true, even when its checks skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int id = item.getItemId();
		if (id != -1) {
			// The offset turns the list position into a playlist index.
			int itemIndex = id + playlistOffset;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (allowRingtone) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification
				if (allowNotification) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm
				if (allowAlarm) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: { // share
				if (allowShare) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(itemIndex);
						if (shareItem != null) {
							String appTitle = describeItem(shareItem);
				    		if (appTitle.length() == 0) {
				    			appTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeMode));
				    		}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						    shareIntent.setType("text/plain");
						    shareIntent.putExtra(Intent.EXTRA_TEXT,  appTitle);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}

			case 6: // track details
				if (playlist != null) {
					AudioItem detailsItem = playlist.getItem(itemIndex);
					if (detailsItem != null) {
						boolean isStream = detailsItem.getTrackType().isLiveStream();
						// Must be set before showDialog(3): onPrepareDialog reads metadataItem to
						// choose and start the fetch task.
						metadataItem = detailsItem;
		        		showDialog(3);
					}
				}
   				break;
			
        	case 11: // download and play
    			if (playlist != null) {
    				AudioItem downloadItem = playlist.getItem(itemIndex);
    				// Only downloadable, non-live items are downloaded. A bound cache service is
    				// called directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts the
    				// service, and its DOWNLOADED broadcast later starts playback in the cache
    				// receiver.
    				if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
    					if (audioCacheService != null) {
    						audioCacheService.download(downloadItem.getUri(), false, true);
    					}
    					else {
    						Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
    								null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", downloadItem.getUri());
    						intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
    						startService(intent);
    					}
	                	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13541");
    				}
    			}
        		break;
			
        	case 12: // download
    			if (playlist != null) {
    				AudioItem downloadItem = playlist.getItem(itemIndex);
    				if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
    					if (audioCacheService != null) {
    						audioCacheService.download(downloadItem.getUri(), false, false);
    					}
    					else {
    						Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
    								null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", downloadItem.getUri());
    						intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
    						startService(intent);
    					}
    				}
    			}
        		break;
			
        	case 13: // cancel download
    			// Cancelling needs a bound cache service; there is no intent fallback.
    			if (playlist != null && audioCacheService != null) {
    				AudioItem downloadItem = playlist.getItem(itemIndex);
    				if (downloadItem != null) {
						audioCacheService.cancelDownload(downloadItem.getUri());
    				}
    			}
        		break;
			
        	case 19: // delete
    			if (playlist != null) {
    				AudioItem downloadItem = playlist.getItem(itemIndex);
    				if (downloadItem != null) {
		    			if (audioCacheService != null) {
				    		audioCacheService.deleteItem(downloadItem.getUri());
		    			}
		    			else {
		    				Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", 
    								null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", downloadItem.getUri());
    						startService(intent);
		    			}
    				}
    			}
    			break;
			
        	case 14: // stream
        		// Stream and play take the same path through playTrack.
        		playTrack(itemIndex);
            	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13541");
    			break;
			
        	case 15: // play
        		playTrack(itemIndex);
            	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13541");
    			break;
			
        	case 16: // pause
    			{
    				// If the player's playing the playlist, and this is the current track,
    				// pause it
    				if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
                    {
	               		// The player is refreshed and activated before the pause is sent.
	               		audioService.refresh();
	                   	audioService.setActive(true);
	    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    				startService(intent);
    				}
                }
    			break;
			
        	case 17: // stop
    			{
    				// If the player's playing the playlist, and this is the current track,
    				// stop it
    				if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
                    {
	               		audioService.refresh();
	                   	audioService.setActive(true);
	    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    				startService(intent);
    				}
                }
    			break;
			
        	case 18: // rewind
    			// For the player's current track, this seeks the player to 0 and resets the saved
    			// progress. For any other track only the saved progress is reset, so the next
    			// playTrack sends a seek to 0.
    			if (audioService != null && playlist != null) {
    				boolean handledLocally = false;
    				// If the player's playing the playlist, and this is the current track,
    				// rewind
    				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))
                    {
	               		audioService.refresh();
	                   	audioService.setActive(true);
	               		audioService.seekTo(0);
	    	    		if (audioCacheService != null) {
	    	    			audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
	    	    		}
	               		handledLocally = true;
    				}
                	else if (audioCacheService != null) {
    		    		audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                		handledLocally = true;
                	}
                	if (handledLocally) {
                    	// In case we stopped the player, update the list
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    	if (listAdapter != null) {
                    		listAdapter.notifyDataSetChanged();
                    	}
                	}
    			}
    			break;
			
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
    /**
     * Sets up the layout, theme and context menu and restores track-info and refresh state. It
     * then gets a playlist in one of three ways. If the manager is already loading or expanding,
     * it waits for that broadcast. If the track arrays are expandable, it requests a load.
     * Otherwise it builds the playlist straight from the resource arrays and shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        
        // themeMode starts at -1, so the theme id is looked up only on the first create.
        if (themeMode == -1) {
        	themeMode = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	    	ActionBarHelper.setupActionBar(actionBar, false, themeHelper.resolve(this, "classic"));
	    	ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }

    	ListView list = getListView();
        registerForContextMenu(list);	    

        backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13541_background_image);
		}
        
	    // Restore state
        boolean haveTrackInfo = false;
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	String badHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
	    	metadataItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    	// A pending fetch or an open dialog both count as track info in progress.
	    	haveTrackInfo = metadataItem != null || showingTrackInfo;
		    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	showTrackTitle(statusText);
		    }
		    progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    
	    // Cleared so this creation never auto-starts track 0 in setupListAdapter.
	    listNeedsRefresh = false;
	    boolean isExpanding = Podcast13541_PlaylistManager.isLoadingOrExpanding(this);
	    // Load or expand the playlist
	    if (isExpanding == false) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13541_track_types, R.array.Podcast13541_track_files);
	    	if (playlistExpandable == true) {
	    		needRefreshAction = true;
	    		// The max age is one day normally and 0 when track info was open or being fetched.
	    		loadPlaylist(!showingTrackInfo && !haveTrackInfo ? 1 * DateUtils.DAY_IN_MILLIS : 0);
	    	}
	    	else {
	    		playlist = new PlaylistBuilder(this)
						.setName("Podcast13541/podcast_playlist_490533_520144_13541")
						.setTracks(this, R.array.Podcast13541_track_files,
								 R.array.Podcast13541_track_titles,
								 R.array.Podcast13541_track_descriptions,
								 R.array.Podcast13541_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getPlayMode())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13541_Episode")
						.build();
	    		setupListAdapter(list);
	    	}
	    }
	    else {
	    	// Expandability is recomputed only on a fresh start; after recreation the restored
	    	// flags stand.
	    	if (savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast13541_track_types, R.array.Podcast13541_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	// Shows the spinner again for an expansion already under way.
	    	if (Podcast13541_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
	    	}
	    }
		
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

	    ActivityHelper.init(this);
	    
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// Stores the display rotation seen at creation.
			displayRotation = display.getRotation();
		}
    }
    
	/**
	 * Builds the long-press menu for the pressed row, choosing entries from the item's cache
	 * status and whether it is the player's current track. When the playlist is missing or the
	 * index is invalid, it returns with no entries, not even share. Entries use the raw list
	 * position as item id, and onContextItemSelected turns it back into an index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int rawIndex = info.position;
        int itemIndex = playlistOffset + rawIndex;
        if (playlist == null || !playlist.isValidIndex(itemIndex)) {
        	return;
        }
        AudioItem item = playlist.getItem(itemIndex);
   		if (item != null) {
   			menu.setHeaderTitle(item.getTitle());
   		}
   		else {
   			menu.setHeaderTitle(R.string.audio_context_menu_title);
   		}
	    // Without a bound cache service only the share entry can be added.
	    if (audioCacheService != null) {
		    // Remote, non-local, uncached items get download and stream entries; every other item
		    // gets play, pause, stop, rewind and delete entries.
		    if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
		    	if (showDownloadOptions) {
		    		CacheStatus downloadStatus;
		    		// Download is offered unless the item is queued, downloading, downloaded or
		    		// playing, and download-and-play is also withheld while streaming. For
		    		// example, status STREAMING offers Download alone.
		    		boolean canDownload = audioCacheService != null
		    				&& (downloadStatus = audioCacheService.getStatus(item.getUri())) != CacheStatus.QUEUED
		    				&& downloadStatus != CacheStatus.DOWNLOADING
		    				&& downloadStatus != CacheStatus.DOWNLOADED
		    				&& downloadStatus != CacheStatus.PLAYING;
		    		if (canDownload) {
				    	if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
				   			menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
				    	}
		   				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
		    		}
			    }
			    
			    if (audioCacheService != null && audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
				    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		    	}

			    CacheStatus streamStatus;
				// Stream is offered unless the item is already streaming, downloading, downloaded
				// or playing.
				if (audioCacheService != null
						&& (streamStatus = audioCacheService.getStatus(item.getUri())) != CacheStatus.STREAMING
						&& streamStatus != CacheStatus.DOWNLOADING
						&& streamStatus != CacheStatus.DOWNLOADED
						&& streamStatus != CacheStatus.PLAYING) {
					menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
				}
			    
			    // If the player's playing the playlist and this is the current track, pause it
			    boolean isCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
			    if (isCurrentTrack && audioService.isPlaying()) { 
		    		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		    	}
			    
			    // Stop needs a playing or paused current track, and rewind also needs a position
			    // above 0. For other tracks rewind appears when the cache holds progress above 0.
			    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
			    	menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
			    	    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
			    }
		    	else if (audioCacheService.getProgress(item.getUri()) > 0) {
		    		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		    	}
		    }
		    else {
			    // If this is the playlist track, flag it
			    boolean isCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
		    	// Here the playlist's own state drives the entries: play is hidden only for the
		    	// current track while it is Playing.
		    	PlaybackState state = playlist.getState();
			    if (!isCurrentTrack || state != PlaybackState.Playing) {
					menu.add(15, info.position, 0, R.string.audio_context_menu_play);
			    }
			    
			    if (isCurrentTrack) {
			    	if (state == PlaybackState.Playing
			    			|| state == PlaybackState.Preparing) {
			    		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
			    	}
			    	
			    	// Stop is offered in every state except Stopped.
			    	if (state != PlaybackState.Stopped) {
				    	menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
			    	}
			    	
                    if (audioService != null && audioService.getPosition() > 0) {
					    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
			    }
		    	else if (audioCacheService.getProgress(item.getUri()) > 0) {
		    		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		    	}

			    // Delete appears only for items the cache reports as cached.
			    if (item != null && audioCacheService.isCached(item.getUri())) {
				    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			    }
		    }
	    }
		if (allowShare) {
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
    /**
     * Managed dialogs: 0 comes from DialogFactory, 2 is the track-info dialog, and 3 is an
     * indeterminate progress dialog shown while info is fetched. The inflated track-info view is
     * kept so onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    	case 0:
    		dialog = DialogFactory.createDialog(this);
    		break;
    		
	    case 2:
	        LayoutInflater factoryInflater = LayoutInflater.from(this);
	        trackInfoView = factoryInflater.inflate(R.layout.audio_track_info, null);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this)
    									.setTitle(R.string.track_info_dialog_title)
    									.setView(trackInfoView)
    									.setPositiveButton(android.R.string.ok, new TrackInfoOkListener10(this))
										.setOnCancelListener(new TrackInfoCancelListener10(this));
	        
	        dialog = builder.create();
	        break;
	        
    	case 3:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new ProgressCancelListener12(this));
	    	break;
	    	
    	default:
    	   	dialog = super.onCreateDialog(id);
    	   	break;
    	}
    	return dialog;
    }

    /**
     * Removes share unless allowShareAction is set, and removes refresh unless needRefreshAction
     * is set. When refresh stays, it keeps the item and replays a spinner requested before the
     * menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (allowShareAction) {
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareActionItem.getActionProvider();
				if (shareActionProvider != null) {
			        shareActionProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
		    	    shareActionProvider.a(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
        ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running metadata fetch and drops the player reference and the background image
     * drawables; unbinding and receivers are handled in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService oldService = audioService;
        if (currentMetadataTask != null) {
        	currentMetadataTask.cancel(true);
        	currentMetadataTask = null;
        }
    	metadataItem = null;
        audioService = null;
    	if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    /**
     * Opens the episode screen for the tapped index and shares the playlist through the manager's
     * current playlist. CLEAR_TOP brings forward an episode screen already in the task instead of
     * stacking another.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int itemIndex = playlistOffset + position;
		if (itemIndex >= 0) {
			Intent intent = new Intent(this, Podcast13541_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", itemIndex);
			Podcast13541_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items left unhandled, including both shuffle items and the repeat items when there is no
     * playlist, go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
        switch (item.getItemId()) {
            case R.id.stop:
	    		if (audioService != null) {
	    	        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
			    break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
			    break;

            case R.id.refresh:
            	// The list position is saved before expanding so the rebuilt list scrolls back to
            	// it.
            	saveListState();
                expandPlaylist();
                Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13541");
                Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
			    break;
			    
            case R.id.share: 
                Intent shareIntent = createShareIntent();
			    startActivity(shareIntent);
			    break;
			    
            case R.id.shuffle_mode_on: 
            	ShuffleMode playMode = ShuffleMode.SHUFFLE;
            	handled = false;
				break;
			    
            case R.id.shuffle_mode_off: 
            	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            	handled = false;
				break;
			    
            case R.id.repeat_mode_off:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.OFF, null);
            	}
            	else {
            		handled = false;
            	}
			    break;
			    
            case R.id.repeat_mode_single:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            	}
            	else {
            		handled = false;
            	}
            	break;
            
            case R.id.repeat_mode_all:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	}
            	else {
            		handled = false;
            	}
            	break;
            
            case R.id.goto_current_track:
            	boolean canGoto = false;
            	// Opening the current track needs the player to hold this playlist and a current
            	// index other than -1; anything else shows no_current_track.
            	if (playlist != null && audioService != null) {
        			boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            		int index = playlist.getCurrentIndex();
                	if (isPlayingPlaylist && index != -1) {
                        Intent intent = new Intent(this, Podcast13541_Episode.class);
    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast13541_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    	canGoto = true;
                	}
                	// If we couldn't go there, tell the user
                	if (!canGoto) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                	}
            	}
            	else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	}
            	break;
            
            default:
            	handled = false;
        }
        if (!handled) {
	        if (ActionBarHelper.handleMenuItem(this, item)) {
	            return true;
	        }
	        handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
	protected void onPause() {
        LifecycleTracker.onPause(this);
	    super.onPause();
	 
	    // The scroll position is saved on every pause, not only before destruction.
	    saveListState();
		retainingConfig = false;
	}
    
    /**
     * For dialog 2 it copies the stored track-info text into the view and hides each heading,
     * divider and text trio whose value is empty. For dialog 3 it starts the fetch for
     * metadataItem. For dialog 0 it defers to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2) {
    		if (showingTrackInfo && trackInfoView != null) {
	    		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
	        	if (titleText != null) {
	            	// An empty or null title shows the track_has_no_title text.
	            	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            		titleText.setText(trackInfoTitle);
	            	}
	            	else {
	            		titleText.setText(getString(R.string.track_has_no_title));
	            	}
	        	}
	        	
	        	View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
	        	TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (artistHeading != null) {
	        			artistHeading.setVisibility(View.VISIBLE);
	        		}
	                if (artistLine != null) {
		        		artistLine.setVisibility(View.VISIBLE);
	                }
	        		if (artistText != null) {
		        		artistText.setText(trackInfoArtist);
		        		artistText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (artistHeading != null) {
	        			artistHeading.setVisibility(View.GONE);
	        		}
	                if (artistLine != null) {
		        		artistLine.setVisibility(View.GONE);
	                }
	        		if (artistText != null) {
		        		artistText.setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
	        	TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (albumHeading != null) {
	        			albumHeading.setVisibility(View.VISIBLE);
	        		}
	                if (albumLine != null) {
		        		albumLine.setVisibility(View.VISIBLE);
	                }
	        		if (albumText != null) {
		        		albumText.setText(trackInfoAlbum);
		        		albumText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (albumHeading != null) {
	        			albumHeading.setVisibility(View.GONE);
	        		}
	                if (albumLine != null) {
		        		albumLine.setVisibility(View.GONE);
	                }
	        		if (albumText != null) {
		        		albumText.setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
	        	View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
	        	TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (yearHeading != null) {
	        			yearHeading.setVisibility(View.VISIBLE);
	        		}
	                if (yearLine != null) {
		        		yearLine.setVisibility(View.VISIBLE);
	                }
	        		if (yearText != null) {
		        		yearText.setText(trackInfoYear);
		        		yearText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (yearHeading != null) {
	        			yearHeading.setVisibility(View.GONE);
	        		}
	                if (yearLine != null) {
		        		yearLine.setVisibility(View.GONE);
	                }
	        		if (yearText != null) {
		        		yearText.setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
	        	TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (shoutcastHeading != null) {
	        			shoutcastHeading.setVisibility(View.VISIBLE);
	        		}
	                if (shoutcastLine != null) {
	                	shoutcastLine.setVisibility(View.VISIBLE);
	                }
	        		if (shoutcastText != null) {
	        			shoutcastText.setText(trackInfoShoutcast);
	        			shoutcastText.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (shoutcastHeading != null) {
	        			shoutcastHeading.setVisibility(View.GONE);
	        		}
	                if (shoutcastLine != null) {
	                	shoutcastLine.setVisibility(View.GONE);
	                }
	        		if (shoutcastText != null) {
	        			shoutcastText.setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
	        	TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if (descriptionHeading != null) {
	        			descriptionHeading.setVisibility(View.VISIBLE);
	        		}
	                if (descriptionLine != null) {
	                	descriptionLine.setVisibility(View.VISIBLE);
	                }
	        		if (descriptionText != null) {
	        			descriptionText.setText(trackInfoDescription);
	        			descriptionText.setVisibility(View.VISIBLE);
	        			
	        			// Works better if the view is already part of the dialog
	        			ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	        			if (scroller != null) {
	        				scroller.post(new ScrollRestoreRunnable3(this, scroller));
	        			}
	        		}
	        	}
	        	else {
	        		if (descriptionHeading != null) {
	        			descriptionHeading.setVisibility(View.GONE);
	        		}
	                if (descriptionLine != null) {
	                	descriptionLine.setVisibility(View.GONE);
	                }
	        		if (descriptionText != null) {
	        			descriptionText.setVisibility(View.GONE);
	        		}
	        	}
    		}
    	}
    	else if (id == 3) {
    		AudioItem item = metadataItem;
    		if (item != null) {
    			// Live streams fetch stream metadata unless their URI matches lastBadHtml; in that
    			// case empty metadata is applied at once.
    			if (item.getTrackType().isLiveStream()) {
        			if (hasNewBadHtml(item.getUri())) {
	        			metadataItem = item;
	    				MetadataTaskCallback callback = new MetadataTaskCallback(this, item);
	    				MetadataTask download = new MetadataTask(callback);
	    				currentMetadataTask = download;
	    	        	download.execute(new String[] { item.getUri() });
        			}
        			else {
	    				applyTrackInfo(item, TrackMetadata.empty());
        			}
    			}
    			else {
	    			// Non-stream items read tags from a packaged asset or from a file, both
	    			// reporting to the same callback.
	    			metadataItem = item;
	    	    	TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
	    	    	if (item.isAsset()) {
	    	        	AssetInfoTask info = new AssetInfoTask(callback);
	    	        	currentMetadataTask = info;
	        			String filename;
	        			try {
	        				filename = item.getUri();
	        	            String audioFolder = playlist.getFolder();
	        	            
	        	            // A non-empty playlist folder is prefixed: folder "audio" and URI
	        	            // "ep1.mp3" open "audio/ep1.mp3".
	        	            if (audioFolder != null && !"".equals(audioFolder)) {
						    	StringBuilder sb = new StringBuilder(audioFolder);
						    	sb.append("/");
						    	sb.append(filename);
						    	filename = sb.toString();
	        	            }
	        				AssetFileDescriptor afd = getAssets().openFd(filename);
	        			    info.execute(new AssetFileDescriptor[] { afd });
	        			} catch (IOException e) {
	        				e.printStackTrace();
							// On an open failure the pending state is cleared before the error
							// result is posted, so a later save no longer records a fetch in
							// progress.
							currentMetadataTask = null;
			    			metadataItem = null;
		    				if (handler != null) {
		    					handler.post(new AssetTrackInfoErrorRunnable(this, item));
			        		}
	        			}
	    	    	}
	    	    	else {
	    	        	FileInfoTask info = new FileInfoTask(callback);
	    	        	currentMetadataTask = info;
	    	        	info.execute(new String[] { item.getUri() });
	    	    	}
    			}
    		}
    		else {
    			// With no item to fetch, an error result is posted instead of starting a task.
    			if (handler != null) {
					handler.post(new MissingTrackInfoRunnable3(this));
				}
	    	    Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
    		}
    	}
    	else if (id == 0) {
    		DialogFactory.prepareDialog(dialog);
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The go-to-current-track item is visible only when the player holds this playlist and it
    	// has a current index.
    	boolean showGotoCurrentTrack = false;
    	MenuItem item = menu.findItem(R.id.goto_current_track);
    	if (item != null) {
        	if (playlist != null && audioService != null) {
    			boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        		int index = playlist.getCurrentIndex();
            	if (isPlayingPlaylist && index != -1) {
            		showGotoCurrentTrack = true;
            	}
        	}
    	    item.setVisible(showGotoCurrentTrack);
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * On returning from stop with an expandable playlist, it reads the manager's last status.
	 * EXPANDED expands again, SAVED reloads with a one-day max age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Podcast13541_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1 * DateUtils.DAY_IN_MILLIS);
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
	        // Cleared so later resumes do not reapply an old scroll state.
	        listState = null;
        }
        
        LifecycleTracker.onResume(this);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared in onPause, marking a configuration change in progress.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the keys onCreate and onRestoreInstanceState read back. The description scroll is read
	 * live from the open dialog so it can be reapplied.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
	    
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (metadataItem != null) {
	        outState.putParcelable("GettingTrackInfo", metadataItem);
        }
    	
    	outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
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

    /**
     * Binds both services and registers the four receivers, each only when not already done, so
     * repeated starts never bind or register twice; onStop releases them.
     */
    @Override
	protected void onStart() {
		super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeMode);
		streamMode = PodcastPreferences.getPlayMode(this);        

		// Bind to the playlist player
		bindAudioService();
		// The cache bind is skipped while one is pending or already held.
		if (!audioServiceBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (cacheReceiver == null) {
		    // Dynamically register receiver to get messages from the AudioCacheService
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13541$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
		    // Dynamically register receiver to pick up status updates from the AudioService
			IntentFilter audioLibraryFilter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			audioLibraryFilter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioLibraryFilter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			audioLibraryFilter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			audioLibraryFilter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			audioLibraryFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13541$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioLibraryFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13541$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13541$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		
	    Analytics.onScreenView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Podcast13541_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
    	
    	// Both flags are reset so the next onStart binds again.
    	if (serviceBound) {
			unbindService(playlistConnection);
			serviceBound = false;
			serviceBinding = false;
    	}
    	
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) {
			// The cast picks the setCacheService overload that takes a PlaylistListener, detaching
			// the cache from the adapter.
			listAdapter.setCacheService((PlaylistListener)null);
		}
		
		if (audioServiceBound) {
			unbindService(cacheConnection);
			audioServiceBound = false;
			cacheBindPending = false;
		}
		
		// Receivers are unregistered and set to null so onStart registers new ones.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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
		
        // View references are dropped so broadcasts handled later find null and skip their
        // updates.
        titleView = null;
    	seekBar = null;
    	
		// Also clears any pending spinner request, so a menu rebuilt after restart shows none.
		hideRefreshProgress();

        LifecycleTracker.onStop(this);
        
        Analytics.onStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
