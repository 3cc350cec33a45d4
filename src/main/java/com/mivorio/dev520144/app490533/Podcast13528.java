/*
 * Runs the podcast episode list screen. It shows a playlist that is either built straight from
 * resource arrays or loaded and expanded by a playlist manager service, and lets the user play,
 * download, rewind, delete, share, inspect or set tracks as ringtones. onStart binds the audio and
 * audio-cache services and registers four broadcast receivers; onStop saves the playlist, cancels
 * the cache sync task and undoes those bindings and registrations, so service updates reach the
 * screen only between the two. Playback commands go to the audio service as intents built from its
 * action names, with an index into this playlist, after the playlist is handed to the service.
 * Track-info dialogs run a background lookup chosen by track type and keep their text in fields
 * carried across recreation in the saved bundle.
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

public class Podcast13528 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so shared by every instance; when false, the context menu offers no download
	 * entries.
	 */
	private static boolean cacheEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * The latest cache sync task; startCacheLoadTask replaces it and onStop cancels and clears it.
	 */
	CacheStateSyncTask cacheLoadTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog's scroll view; saved in onSaveInstanceState, restored
	 * in onCreate and applied when the description is shown.
	 */
	int trackInfoScrollY;
	/**
	 * The track-info text fields below are read by onPrepareDialog, where a null or empty field
	 * hides its whole section, and each is kept across recreation in the saved bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose info the progress dialog looks up; it is set before showDialog(3), read in
	 * onPrepareDialog, and cleared once a result is shown or the lookup fails.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info lookup, cancelled and cleared in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A URI for which hasNewHtml returns false, so no new metadata lookup is started for it; kept
	 * across recreation.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist the manager must expand; it gates loading
	 * in onCreate, saving in onStop and the reload in onRestart.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When true, the next updateListAdapter may start track 0 and then clears it; onCreate sets it
	 * to false.
	 */
	boolean restoreSelection;
	private boolean retainingConfig;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * The refresh item found in onCreateOptionsMenu, or null when the menu has none or is not
	 * built yet.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is requested before the refresh item exists, so onCreateOptionsMenu can
	 * show it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean refreshActionNeeded;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes; it is private and never assigned, so it is
	 * 0 and positions equal indexes.
	 */
	private int listOffset;
	/**
	 * The playlist on screen; PlaylistManagerReceiver replaces it when the manager loads or
	 * expands one.
	 */
	Playlist playlist;
	PlaylistListener audioLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView titleView;
	private ImageView backgroundImage;
	private String statusText;
	/**
	 * Set through audioServiceConnection and cleared only in onDestroy, so after onStop it can
	 * still refer to the service while audioServiceBound is false; callers check it for null.
	 */
	AudioService audioService;
	private Podcast13528$AudioServiceReceiver audioServiceReceiver;
	/**
	 * audioCacheBindPending keeps onStart from binding again while a bind is outstanding; onStop
	 * clears both flags after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBindPending;
	AudioCacheService audioCacheService;
	private Podcast13528$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast13528$SetRingtoneReceiver ringtoneReceiver;
	private Podcast13528$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme id; used to style the action bar and as
	 * the fallback share title.
	 */
	int playerType = -1;
	private PlayMode playerMode = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so repeated taps replace the message instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;
	/**
	 * connecting marks a bind request in flight so startAudioService does not bind twice; onStop
	 * clears both flags after unbinding.
	 */
	boolean audioServiceBound = false;
	private boolean connecting = false;
	/**
	 * Context-menu gates: the ringtone, notification and alarm entries run setAsRingtone only when
	 * their flag is set, and share needs shareEnabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean expandOnStart = false;
	/**
	 * Created with the thread that builds the activity, so posted runnables run on that thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Connection callbacks that set the bound service references; both are passed to bindService
	 * and unbindService.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection16(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection8(this);
	private ProgressTicker audioListener = new ProgressTicker(new ListProgressHost(this));
	Runnable pendingRunnable = new NowPlayingTextRunnable(this);
	
	/**
	 * Builds the "listening to" share text for a track: the title, then artist, album and
	 * formatted release date in parentheses, then the URI. For example, a title "Ep 1" with no
	 * artist, an album "Show" and a date gives "Ep 1 (Show, <formatted date>) <uri>". With an
	 * empty title only the URI is used, and a null track wraps an empty string.
	 */
	private String buildTrackTitle(final AudioItem pTrack)
	{
		String trackTitle = "";
		if ((pTrack != null))
		{
			final String title = pTrack.getTitle();
			final boolean titleNotEmpty = ((title != null) && (title.length() > 0));
			if (titleNotEmpty)
			{
				final String artist = pTrack.getArtist();
				final String album = pTrack.getAlbum();
				final String releaseDate = pTrack.getDate();
				final boolean artistNotEmpty = ((artist != null) && (artist.length() > 0));
				final boolean albumNotEmpty = ((album != null) && (album.length() > 0));
				final boolean releaseDateNotEmpty = ((releaseDate != null) && (releaseDate.length() > 0));
				trackTitle = title;
				// Only the first present part goes right after the parenthesis; each later part
				// gets a ", " prefix, in the order artist, album, date.
				if (artistNotEmpty || albumNotEmpty || releaseDateNotEmpty)
				{
					trackTitle = title + " (";
					
					if (artistNotEmpty)
					{
						trackTitle = trackTitle + artist;
						if (albumNotEmpty)
						{
							trackTitle = trackTitle + ", " + album;
						}
						if (releaseDateNotEmpty)
						{
							// DateParser turns the stored date text into a Date, and DateUtils
							// formats it with an abbreviated month and the date.
							trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_ABBREV_MONTH|DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (albumNotEmpty)
					{
						trackTitle = trackTitle + album;
						if (releaseDateNotEmpty)
						{
							trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_ABBREV_MONTH|DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (releaseDateNotEmpty)
					{
						trackTitle += DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_ABBREV_MONTH|DateUtils.FORMAT_SHOW_DATE);
					}
					trackTitle = trackTitle + ")";
				}
				// The title is non-empty on this path, so a space always separates it from the
				// URI.
				if (trackTitle.length() > 0)
				{
					trackTitle = trackTitle + " ";
				}
				trackTitle = trackTitle + pTrack.getUri();
			}
			else
			{
				final String fileName = pTrack.getUri();
				if ((fileName != null) && (fileName.length() > 0))
				{
					trackTitle = pTrack.getUri();
				}
			}
		}
		// The string resource wraps the built text, so the result is non-empty even when the track
		// is null.
		trackTitle = getString(R.string.listening_to, trackTitle);
		return trackTitle;
	}

	/**
	 * Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
	 * sound. The checks run in order and each failure ends in a toast: external storage must be
	 * mounted, a playlist and a track at the index must exist, the track must not be a live
	 * stream, and a ringtone needs a device with a phone radio. pRingtoneType must be one of the
	 * three RingtoneManager types, or getRingtoneTypeName throws on the paths that call it.
	 */
	private void setAsRingtone(int trackIndex, int pRingtoneType)
	{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem track = null;
				if (playlist.isValidIndex(trackIndex))
				{
					track = playlist.getItem(trackIndex);
				}
				if (track != null)
				{
					if (track.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(pRingtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Check for free phone setting before setting ringtone
						{
							final TelephonyManager teleMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
							// Starts true so that a missing TelephonyManager does not block; only
							// PHONE_TYPE_NONE marks the device as having no phone.
							boolean connectedOnDataNetwork = true;
							if (teleMgr != null)
							{
								if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
								{
									connectedOnDataNetwork = false;
								}
							}
							// Only TYPE_RINGTONE is refused on a device without a phone;
							// notification and alarm sounds still go through.
							if (!connectedOnDataNetwork && (pRingtoneType == RingtoneManager.TYPE_RINGTONE))
							{
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							}
							else
							{
								// Item, playlist folder and type go as extras, and the service's
								// result actions are the ones SetRingtoneReceiver is registered
								// for.
								final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
								setRingtoneIntent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", track);
								setRingtoneIntent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
								setRingtoneIntent.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", pRingtoneType);
								startService(setRingtoneIntent);
							}
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(pRingtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing pMaxAgeMS as the
	 * maximum-age extra. onCreate passes 0 while track info is pending or shown and otherwise one
	 * day (60*60*24*1000 = 86,400,000 ms). The outcome arrives at PlaylistManagerReceiver as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long pMaxAgeMS)
	{
		{
			final Intent uiIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.LOAD", null, this, Podcast13528_PlaylistManager.class);
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13528_playlist.json");
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", pMaxAgeMS);
			startService(uiIntent);
		}
	}
	
	/**
	 * Puts the current playlist on the list. The first call creates a PlaylistAdapter, and later
	 * calls swap in the playlist and, when bound, the cache service. It then restores the position
	 * saved by saveListPosition (row 0, offset 0 when none). If restoreSelection is set while a
	 * playlist and service exist, it starts track 0 when the service is stopped, or is paused on
	 * another playlist, and then clears the flag so this happens once.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				// The new adapter gets whatever cache service is bound now, possibly null; later
				// calls replace it only with a non-null one.
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast13528));
			}
			else
			{
				final PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						listAdapter.setCacheService(audioCacheService);
					}
				}
			}

			final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if(preferences != null)
			{
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				// Uses the activity's own list view rather than the parameter; the values come
				// from the activity's private preferences.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (restoreSelection && (playlist != null) && (audioService != null))
			{
				final boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist))
				{
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}
	
	/**
	 * Called when a lookup finishes: it drops the task and the pending item, then posts the
	 * display to the handler so the dialog changes on the thread that created the activity.
	 */
	void showTrackMetadata(final AudioItem pTrack, final TrackMetadata pMetadata)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new ShowTrackMetadataRunnable(this, pTrack, pMetadata));
		}
	}
	
	/**
	 * Fills the track-info fields from a metadata lookup. When the metadata is not the object
	 * TrackMetadata.empty() returns, the title gains the current song after a blank line, and the
	 * stream section lists online status, current and unique listeners, peak, maximum and bitrate,
	 * one per line. Otherwise only the track title is set and the stream section is empty. Artist,
	 * album and year are always cleared, and the description comes from the track, which must be
	 * non-null.
	 */
	void setTrackInfo(final AudioItem pTrack, final TrackMetadata pMetadata)
	{
		if ((pMetadata != null) && (pMetadata != TrackMetadata.empty()))
		{
			final String lineSeparator = System.getProperty("line.separator");
			if (pMetadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = pTrack.getTitle() + lineSeparator + lineSeparator + pMetadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = pTrack.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(pMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, pMetadata.getCurrentListeners(), pMetadata.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, pMetadata.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, pMetadata.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, pMetadata.getBitrate()))
				.toString();
		}
		else
		{
			trackInfoTitle = pTrack.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = pTrack.getDescription();
	}
	
	/**
	 * Applies a repeat mode to the bound service and to the playlist, and stores its name under
	 * REPEAT_MODE in the preferences file the repeat button reads. A non-empty message is shown in
	 * the reused toast; the menu items pass null, so they show nothing.
	 */
	private void setRepeatMode(final RepeatMode pRepeatMode, final String pOptionalMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(pRepeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(pRepeatMode);
		}
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", pRepeatMode.name());
				// commit writes before returning, so the repeat button's next read sees the new
				// mode.
				editor.commit();
			}
		}
    	if (pOptionalMessage != null && pOptionalMessage.length() > 0)
    	{
    		if ((pOptionalMessage != null) && (pOptionalMessage.length() > 0))
    		{
    			if (toast == null)
    			{
    				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    			}
    			if (toast != null)
    			{
    				toast.setText(pOptionalMessage);
    				toast.show();
    			}
    		}
    	}
	}
	
	/**
	 * True only when a cache service is bound and the file path it gives for the URI exists on
	 * disk; a null or empty URI gives false without asking the service.
	 */
	boolean isCachedFile(final String pUri)
	{
		return (audioCacheService != null) && (pUri != null) && (pUri.length() > 0) && new File(audioCacheService.getFilePath(pUri)).exists();
	}
	
	// The finished or cancelled lookup is dropped.
	static void resetTrackInfo(final Podcast13528 pActivity)
	{
		pActivity.trackInfoTask = null;
	}
	
	// No item waits for its track info any more.
	static void hideTrackInfoView(final Podcast13528 pActivity)
	{
		pActivity.trackInfoItem = null;
	}
	
	// New track info is shown from the top of the dialog.
	static void showTrackInfoView(final Podcast13528 pActivity)
	{
		pActivity.trackInfoScrollY = 0;
	}
	
	/**
	 * False for a null URL or for the one stored in lastBadHtml; onPrepareDialog then shows empty
	 * metadata instead of starting another lookup for that stream.
	 */
	boolean hasNewHtml(final String pUrl)
	{
		boolean returnValue = true;
		if (pUrl == null)
		{
			returnValue = false;
		}
		else if (pUrl.equals(lastBadHtml))
		{
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * Plays a playlist index. It first moves the playlist's current index; then, if the adapter
	 * has an item there and audioService is set, it hands the service this playlist, marks it
	 * active and sends the service's play action with the index. A SEEK_TO extra is added when the
	 * cache holds a non-negative saved position for the URI. When the binding was released in
	 * onStop, the same intent is used to bind again.
	 */
	void playTrack(int pTrackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(pTrackIndex);
		}
		// A list adapter must already be set; its item at the index decides whether anything is
		// sent.
		final AudioItem selectedItem = (AudioItem)getListAdapter().getItem(pTrackIndex);
		if (selectedItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", pTrackIndex);
				if (audioCacheService != null)
				{
					// A negative saved position adds no SEEK_TO extra.
					final int seekPos = audioCacheService.getProgress(selectedItem.getUri());
					if (seekPos >= 0)
					{
						intent.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPos);
					}
				}
				startService(intent);
				// Cleared so the next setStatusText looks the title view up again.
				titleView = null;
				if (!audioServiceBound)
				{
					connecting = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	// Keeps the audio service's playlist in step with a newly loaded or expanded playlist
	void syncServicePlaylist(final Playlist pNewPlaylist)
	{
		if ((audioService != null) && (pNewPlaylist != null))
		{
			// A service with no playlist skips the carry-over below and simply receives the new
			// playlist.
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				final boolean isCurrentPlaylist = servicePlaylist.isSameInstance(playlist);
				// Only when the service holds a different object than the screen's playlist is its
				// current track carried over to the new list.
				if (!isCurrentPlaylist)
				{
					if (!servicePlaylist.isSamePlaylist(pNewPlaylist))
					{
						// A service playlist for a different list is left as it is; the method
						// returns without giving the service the new one.
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only if it still points at the item being
					// played; otherwise the new playlist is searched with indexOf, then by URI.
					if ((newIndex == -1) || !AudioItem.isSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							newIndex = pNewPlaylist.indexOf(currentTrack);
							if (newIndex == -1)
							{
								newIndex = pNewPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							newIndex = -1;
						}
					}
					// An index of -1, or one outside the new playlist, leaves the new playlist's
					// own current index untouched.
					if (pNewPlaylist.isValidIndex(newIndex))
					{
						pNewPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Playback state is copied whenever the service had a playlist, including when it
				// was the screen's own object.
				pNewPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(pNewPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Keeps the text so onSaveInstanceState can save it, and shows it in the track title view; the
	 * view is looked up again whenever playTrack or onStop has cleared the cached reference.
	 */
	void setStatusText(final String pStatusText)
	{
		statusText = pStatusText;
		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(pStatusText);
		}
		
	}
	
	/**
	 * Maps a RingtoneManager type to the display name used in toast messages; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int pType)
	{
		String returnValue = "";
		switch (pType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				returnValue = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				returnValue = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				returnValue = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + pType);
		}
		return returnValue;
	}
	
	/**
	 * Builds a new playlist that carries only settings (no tracks from the arrays) and hands it to
	 * the manager with setCurrentPlaylist. It then sends EXPAND with the resource ids of the file,
	 * title, description and type arrays and asks for a save afterwards, and shows the refresh
	 * spinner; PlaylistManagerReceiver reads the result through getCurrentPlaylist. If the builder
	 * returns null, a toast appears and the list is rebound to the current playlist.
	 */
	final void expandPlaylist()
	{
		final Intent uiIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast13528_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Podcast13528/podcast_playlist_490533_520144_13528")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13528_Episode")
			.build();
		if (newPlaylist != null)
		{
			Podcast13528_PlaylistManager.setCurrentPlaylist(newPlaylist);
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast13528_track_files);
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast13528_track_titles);
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast13528_track_descriptions);
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast13528_track_types);
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13528_playlist.json");
			uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(uiIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Gives the shuffle mode used when building and loading playlists; the local starts as
	 * SEQUENTIAL, and that is the value returned.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Saves the first visible row and its top offset (0 when the list has no children) as
	 * listIndex and listTop in the activity's private preferences, plus the playlist's state name
	 * and current index when a playlist exists. updateListAdapter reads the two list values back;
	 * this runs from onPause and before a refresh.
	 */
	private void saveListPosition()
	{
		final int index = getListView().getFirstVisiblePosition();
		final View firstChild = getListView().getChildAt(0);
		final int top = (firstChild == null) ? 0 : firstChild.getTop();
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when both the service and the playlist exist and isSamePlaylist says the service
	 * holds this list; AudioServiceReceiver uses it to filter broadcasts.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean returnValue = false;
		if ((audioService != null) && (playlist != null))
		{
			returnValue = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return returnValue;
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. With an active service, the text is "listening to"
	 * plus the now-playing text (skipped when empty or equal to the no-track string), followed by
	 * the current item's URI. Otherwise it is buildTrackTitle of the playlist's current track.
	 * When the text is still empty, it names the screen's action bar title instead.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";
		if ((audioService != null) && audioService.isActive())
		{
			final String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null)
			{
				if ((nowPlayingText.length() > 0) && !nowPlayingText.equals(getString(R.string.no_track)))
				{
					shareText = getString(R.string.listening_to, nowPlayingText);
				}
			}
			final AudioItem track = audioService.getCurrentItem();
			if (track != null)
			{
				if (shareText.length() > 0)
				{
					shareText = shareText + " ";
				}
				shareText = shareText + track.getUri();
			}
		}
		else
		{
			if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			{
				shareText = buildTrackTitle(playlist.getCurrentItem());
			}
		}
		
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
		}
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Looks the view up on first use and does nothing while the layout has no such view.
	 */
	void setCurrentTimeText(final String pTimeText)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(pTimeText);
		}
	}

	/**
	 * With the menu built, the refresh item shows an indeterminate progress view; before that,
	 * only refreshInProgress is set, and onCreateOptionsMenu calls this again once refreshMenuItem
	 * is found.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}
	
	/**
	 * Clears the flag as well, so a menu built later does not show a spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Each call starts a new CacheStateSyncTask and keeps it in cacheLoadTask so that onStop can
	 * cancel it.
	 */
	void startCacheLoadTask()
	{
		cacheLoadTask = new CacheStateSyncTask(this);
		if (cacheLoadTask != null)
		{
			cacheLoadTask.execute();
		}
	}
	
	/**
	 * Hands the current playlist to the manager with setCurrentPlaylist and asks it to save to the
	 * JSON file; the PLAYLIST_SAVED reply needs no action.
	 */
	final void savePlaylist()
	{
		final Intent uiIntent = new Intent("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.SAVE", null, this, Podcast13528_PlaylistManager.class);
		uiIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", "Podcast13528_playlist.json");
		Podcast13528_PlaylistManager.setCurrentPlaylist(playlist);
		startService(uiIntent);
	}
	
	/**
	 * Binds to AudioService with a START intent and player type 2, unless a binding exists or one
	 * is already in progress.
	 */
	final void startAudioService()
	{
		if (!audioServiceBound && !connecting)
		{
			connecting = true;
			final Intent playerIntent = new Intent("com.mivorio.dev520144.app490533.audio.action.START", null, this, AudioService.class);
			playerIntent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(playerIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) 
	{
		super.onActivityResult(pRequestCode, pResultCode, pIntent);
	}
	  
	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	 
	/**
	 * Handles the player buttons. Play hands the playlist to the service and sends its play action
	 * for the playlist's current index (0 without a playlist); pause and stop send their actions.
	 * Prev and next go through the service only when it holds this playlist; otherwise they just
	 * move the playlist's index and redraw the list. The repeat box cycles from the stored mode:
	 * OFF to ONE_TRACK, to ALL_TRACKS, and back to OFF.
	 */
	@Override
	public void onClick(View pView) 
	{
		if (pView != null)
		{
			int viewId = pView.getId();
			
			if (viewId == R.id.play) 
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
					{
						// getCurrentIndex may be -1 when no track is selected, and that value is
						// sent unchanged.
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13528");
				}
			}
			else if (viewId == R.id.pause) 
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop) 
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev) 
			{
				boolean isPlayingPlaylist = false;
				if ((audioService != null) && (playlist != null))
				{
					isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				}
				if (isPlayingPlaylist)
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next) 
			{
				boolean isPlayingPlaylist = false;
				if ((audioService != null) && (playlist != null))
				{
					isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				}
				if (isPlayingPlaylist)
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceMode.MANUAL);
						final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				final ShuffleMode shuffleMode = getShuffleMode();
				String optionalMessage = "";
				if (shuffleMode == ShuffleMode.SEQUENTIAL)
				{
					optionalMessage = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					optionalMessage = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				final SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev520144.app490533.SoundBoardActivity", Context.MODE_PRIVATE);
				// A missing key reads as OFF; valueOf throws if the stored name is not a
				// RepeatMode constant.
				final RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Runs the context-menu entry chosen for a list row. The item id holds the row position,
	 * turned into a playlist index with listOffset, and the group id picks the action as
	 * onCreateContextMenu added it: 1 to 3 ringtone types, 4 share, 6 track info, 11 download and
	 * play, 12 download, 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 rewind, 19
	 * delete. Each of these groups returns true even when a flag or a missing service makes it do
	 * nothing; other groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem pItem) 
	{
		boolean returnValue = false;
		final int index = pItem.getItemId();
		if (index != -1)
		{
			final int trackNum = index + listOffset;
			switch (pItem.getGroupId()) 
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsRingtone(trackNum, RingtoneManager.TYPE_RINGTONE);
					}
					returnValue = true;
					break;
				case 2:
					if (notificationSoundEnabled)
					{
						setAsRingtone(trackNum, RingtoneManager.TYPE_NOTIFICATION);
					}
					returnValue = true;
					break;
				case 3:
					if (alarmSoundEnabled)
					{
						setAsRingtone(trackNum, RingtoneManager.TYPE_ALARM);
					}
					returnValue = true;
					break;
				case 4:
					if (shareEnabled)
					{
						Intent sharingIntent = null;
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(trackNum);
							if (track != null)
							{
								// buildTrackTitle wraps its text in the listening-to string, and
								// the fallback covers an empty result.
								String shareText = buildTrackTitle(track);
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
								}
								sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sharingIntent != null)
						{
							startActivity(sharingIntent);
						}
					}
					returnValue = true;
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(trackNum);
						if (track != null)
						{
							track.getTrackType().isLiveStream();
							// onPrepareDialog reads trackInfoItem to start the lookup for dialog
							// 3, so it is set before showDialog.
							trackInfoItem = track;
							showDialog(3);
						}
					}
					returnValue = true;
					break;
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackNum);
						if (audioItem != null)
						{
							// Only remote, non-live tracks download. Without a bound cache service
							// the request goes as an intent with AUTOPLAY true, which
							// AudioCacheServiceReceiver reads to start playback when the download
							// broadcast arrives.
							if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13528");
							}
						}
					}
					returnValue = true;
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackNum);
						if (audioItem != null)
						{
							if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									// Same checks as download-and-play; the intent path sets
									// AUTOPLAY false, so the file is only cached.
									audioCacheService.download(audioItem.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					returnValue = true;
					break;
				case 13:
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							AudioItem audioItem = playlist.getItem(trackNum);
							if (audioItem != null)
							{
								// Needs a bound cache service; there is no intent fallback for
								// cancelling.
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					returnValue = true;
					break;
				case 14:
					playTrack(trackNum);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13528");
					returnValue = true;
					break;
				case 15:
					playTrack(trackNum);
					Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13528");
					returnValue = true;
					break;
				case 16:
				{
					boolean isPlayingCurrentTrack = false;
					if ((audioService != null) && (playlist != null))
					{
						// Pause applies only when the service plays this playlist and this row is
						// its current track.
						isPlayingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum);
					}
					if (isPlayingCurrentTrack)
					{
						// The service is refreshed and marked active before the pause action is
						// sent, as the play paths also do.
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					returnValue = true;
					break;
				}
				case 17:
				{
					boolean isPlayingCurrentTrack = false;
					if ((audioService != null) && (playlist != null))
					{
						isPlayingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum);
					}
					if (isPlayingCurrentTrack)
					{
						
						audioService.refresh();
						audioService.setActive(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					returnValue = true;
					break;
				}
				case 18:
				{
					boolean needInvalidate = false;
					boolean isPlayingCurrentTrack = false;
					if ((audioService != null) && (playlist != null))
					{
						isPlayingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum);
						if (isPlayingCurrentTrack)
						{
							audioService.refresh();
							audioService.setActive(true);
							// For the playing track the service seeks to 0 and the cached progress
							// is zeroed; for any other track only the saved progress is cleared,
							// which needs a bound cache service. The list redraws only when
							// something changed.
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(trackNum), 0);
							}
							needInvalidate = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(trackNum), 0);
								needInvalidate = true;
							}
						}
						if (needInvalidate)
						{
							final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					returnValue = true;
					break;
				}
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackNum);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								// A bound service deletes directly; otherwise a DELETE intent
								// starts the cache service, and its DELETED broadcast shows the
								// toast in AudioCacheServiceReceiver.
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								final Intent intent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					returnValue = true;
					break;
			}
			if (!returnValue)
			{
				returnValue = super.onContextItemSelected(pItem);
			}
		}
		else
		{
			returnValue = super.onContextItemSelected(pItem);
		}
		return returnValue;
	}
	
	/**
	 * Sets up the list screen and decides where the playlist comes from. A saved bundle restores
	 * the track-info text, status text and refresh flags. When the manager is idle, an expandable
	 * playlist is loaded from the saved JSON with the refresh action enabled, while a fixed one is
	 * built from the resource arrays and shown at once. When the manager is busy, the screen waits
	 * for its broadcast: expandability is recomputed only on a fresh start, and the spinner is
	 * shown while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
		
		if (playerType == -1)
		{
			// Taken once per instance; the field starts at -1.
			playerType = ActionBarHelper.getThemeId((Context)this);
		}
		
		final ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ActionBarHelper.setupActionBar(ab, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, playerType);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast13528_background_image);
		}
		
		boolean trackInfoPending = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			final String msg = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup counts as pending when a track was waiting for info or the info dialog was
			// open.
			trackInfoPending = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		restoreSelection = false;

		if (!Podcast13528_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast13528_track_types, R.array.Podcast13528_track_files);
			if (playlistIsExpandable)
			{
				refreshActionNeeded = true;
				// A maximum age of 0 when track info must be shown after recreation; otherwise
				// 86,400,000 ms, one day.
				loadPlaylist((showingTrackInfo || trackInfoPending) ? 0 : (60 * 60 * 24 * 1000));
			}
			else
			{
				playlist = new PlaylistBuilder(this)
				.setName("Podcast13528/podcast_playlist_490533_520144_13528")
				.setTracks(this,
					R.array.Podcast13528_track_files, 
					R.array.Podcast13528_track_titles, 
					R.array.Podcast13528_track_descriptions,
					R.array.Podcast13528_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev520144.app490533.Podcast13528_Episode")
				.build();

				// A fixed playlist needs no manager round trip, so the list is bound right away.
				updateListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				refreshActionNeeded = Playlist.isExpandable(this, R.array.Podcast13528_track_types, R.array.Podcast13528_track_files);
				playlistIsExpandable = refreshActionNeeded;
			}
			// A load that is still running shows no spinner; only an expansion does.
			if (Podcast13528_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		{
			final LinearLayout topLayout = (LinearLayout)findViewById(R.id.contentLayout);
			LifecycleTracker.onCreate(this, topLayout);
		}
		{
			ActivityHelper.init(this);
		}
		{
			final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null)
			{
				displayRotation = display.getRotation();
			}
		}
	}
	
	/**
	 * Builds the per-row menu, with the row position as item id and the action as group id to
	 * match onContextItemSelected. Cache and playback entries appear only while the cache service
	 * is bound. A remote, non-local track that is not cached gets download entries (unless queued,
	 * downloading, downloaded or playing), cancel while downloading, stream unless already
	 * streaming, downloading, downloaded or playing, and pause, stop and rewind by playback state.
	 * Other tracks get play, pause, stop, rewind, and delete when cached. Share is added whenever
	 * shareEnabled is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu pMenu, View pView, ContextMenu.ContextMenuInfo pMenuInfo) 
	{
		super.onCreateContextMenu(pMenu, pView, pMenuInfo);
		// The menu is registered for the list view only, so the info is always the adapter's kind.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)pMenuInfo;
		int index = info.position;
		int trackNum = index + listOffset;
		if (playlist != null)
		{
			boolean validTrackReferenced = playlist.isValidIndex(trackNum);
			if (validTrackReferenced)
			{
				final AudioItem audioItem = playlist.getItem(trackNum);
				
				if (audioItem != null)
				{
					pMenu.setHeaderTitle(audioItem.getTitle());
				}
				else
				{
					pMenu.setHeaderTitle(R.string.audio_context_menu_title);
				}
	
				if (audioCacheService != null)
				{
					if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.getUri()))
					{
						if (cacheEnabled)
						{
							boolean canDownload = true;
							if (audioCacheService != null)
							{
								final CacheStatus state = audioCacheService.getStatus(audioItem.getUri());
								if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING || state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING)
								{
									canDownload = false;
								}
							}
							if (canDownload)
							{
								if (audioCacheService != null)
								{
									if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING)
									{
										// Download-and-play is left out while the track is
										// streaming; plain download is still offered.
										pMenu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
									}
								}
								pMenu.add(12, info.position, 0, R.string.audio_context_menu_download);
							}
						}
						
						boolean canCancelDownload = false;
						if ((audioCacheService != null) && (audioCacheService.getStatus(audioItem.getUri()) == CacheStatus.DOWNLOADING))
						{
							canCancelDownload = true;
						}
						if (canCancelDownload)
						{
							pMenu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
						}
						
						boolean canPlay = true;
						if (audioCacheService != null)
						{
							final CacheStatus state = audioCacheService.getStatus(audioItem.getUri());
							if (state == CacheStatus.STREAMING || state == CacheStatus.DOWNLOADING || state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING)
							{
								canPlay = false;
							}
						}
						if (canPlay)
						{
							pMenu.add(14, info.position, 0, R.string.audio_context_menu_stream);
						}
						boolean isPlayingCurrentTrack = false;
						if ((audioService != null) && (playlist != null))
						{
							isPlayingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum);
						}
						if (isPlayingCurrentTrack)
						{
							if (audioService.isPlaying())
							{
								pMenu.add(16, info.position, 0, R.string.audio_context_menu_pause);
							}
						}
						
						// Stop and rewind need this row to be the current track and the service
						// playing or paused; rewind also needs a position above 0.
						if (isPlayingCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
						{
							pMenu.add(17, info.position, 0, R.string.audio_context_menu_stop);
							if (audioService != null)
							{
								if (audioService.getPosition() > 0)
								{
									pMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
								}
							}
						}
						else
						{
							// For a row that is not playing, rewind appears only when the cache
							// kept a positive saved position.
							if (audioCacheService.getProgress(audioItem.getUri()) > 0)
							{
								pMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					}
					else
					{
						boolean isPlayingCurrentTrack = false;
						if ((audioService != null) && (playlist != null))
						{
							isPlayingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum);
						}
						final PlaybackState state = playlist.getState();
						// Play is offered unless this row is the current track of the service's
						// playlist and this playlist's state is Playing.
						if (!isPlayingCurrentTrack || (state != PlaybackState.Playing))
						{
							pMenu.add(15, info.position, 0, R.string.audio_context_menu_play);
						}
						if (isPlayingCurrentTrack)
						{
							if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
							{
								pMenu.add(16, info.position, 0, R.string.audio_context_menu_pause);
							}
							if (state != PlaybackState.Stopped)
							{
								pMenu.add(17, info.position, 0, R.string.audio_context_menu_stop);
							}
							if (audioService != null)
							{
								if (audioService.getPosition() > 0)
								{
									pMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
								}
							}
						}
						else
						{
							if (audioCacheService.getProgress(audioItem.getUri()) > 0)
							{
								pMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
						// Delete appears only for a file the cache already holds.
						if ((audioItem != null) && audioCacheService.isCached(audioItem.getUri()))
						{
							pMenu.add(19, info.position, 0, R.string.audio_context_menu_delete);
						}
					}
				}
				
				if (shareEnabled)
				{
					pMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	/**
	 * Creates dialogs by id: 0 comes from DialogFactory, 2 is the track-info dialog whose inflated
	 * view is kept in trackInfoView for onPrepareDialog, and 3 is an indeterminate progress dialog
	 * whose cancellation goes to CancelTaskOnCancelListener. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
				.setOnCancelListener(new DismissOnCancelListener(this))
				.create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			final ProgressDialog progressDialog = (ProgressDialog)dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the options menu and wires the share provider only when shareMenuEnabled is set,
	 * removing the share item otherwise. It adds ActionBarHelper's items and keeps the refresh
	 * item only when refreshActionNeeded; a spinner requested before the menu existed is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				final ShareActionProvider sap = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (sap != null)
				{
					sap.a("share_history.xml");
					sap.a(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu);
		
		if (refreshActionNeeded)
		{
			// Kept so that showRefreshProgress and hideRefreshProgress can change its action view
			// later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}	
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info lookup, drops the pending item and the service reference, and clears
	 * both drawables of the background image before dropping it.
	 */
	@Override
	protected void onDestroy() 
	{
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Opens the episode screen for the tapped row. The playlist goes to the manager's current
	 * playlist and the index goes as TRACK_INDEX; FLAG_ACTIVITY_CLEAR_TOP brings back an episode
	 * screen already in the task instead of stacking another, and LifecycleTracker runs the
	 * launch.
	 */
	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) 
	{
		int trackNum = pPosition+listOffset;
		if (trackNum >= 0)
		{
			final Intent intent = new Intent(this, Podcast13528_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackNum);
			Podcast13528_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.launch(this, new ActivityLaunchRunnable(this, intent));
		}
		super.onListItemClick(pListView, pView, pPosition, pId);
	}
	
	/**
	 * Handles options items; ids left unhandled go first to ActionBarHelper, then to the
	 * superclass. The shuffle items are not marked handled, so they fall through to those
	 * handlers, and the repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) 
	{
		boolean returnValue = false;
		final int id = pItem.getItemId();
		switch (id)
		{
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				returnValue = true;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				returnValue = true;
				break;
			case R.id.shuffle_mode_on:
				break;
			case R.id.shuffle_mode_off:
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					returnValue = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					returnValue = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					returnValue = true;
				}
				break;
			case R.id.share:
			{
				startActivity(buildShareIntent());
				returnValue = true;
				break;
			}
			case R.id.refresh:
			{
				// The position is saved before expanding, so updateListAdapter can restore it when
				// the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13528");
				Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
				returnValue = true;
				break;
			}
			case R.id.goto_current_track:
				if ((playlist != null) && (audioService != null))
				{
					final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					final int trackIndex = playlist.getCurrentIndex();
					// A current index of -1 counts as no current track, even when the service
					// holds this playlist.
					if (playing && (trackIndex != -1))
					{
						final Intent intent = new Intent(this, Podcast13528_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackIndex);
						Podcast13528_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				returnValue = true;
				break;
		}
		
		if (!returnValue)
		{
			returnValue = ActionBarHelper.handleMenuItem(this, pItem);
		}
		
		if (!returnValue)
		{
			returnValue = super.onOptionsItemSelected(pItem);
		}
		
		return returnValue;
	}
	
	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saves the list position each time the screen leaves the foreground.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Fills dialogs before each show. In the track-info dialog (2), the artist, album, year,
	 * stream and description sections each show their heading, rule and text only when the field
	 * is non-empty. For the progress dialog (3) it starts the lookup for trackInfoItem: stream
	 * metadata for live streams unless hasNewHtml refuses the URI, asset file info for bundled
	 * assets, or file info by URI. A missing item posts the failure runnable.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Nothing is filled unless showingTrackInfo is set.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
							textView.setText(trackInfoTitle);
						}
						else
						{
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistHeaderView != null)
						{
							artistHeaderView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeaderView != null)
						{
							artistHeaderView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					
					View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumHeaderView != null)
						{
							albumHeaderView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeaderView != null)
						{
							albumHeaderView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					
					View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearHeaderView != null)
						{
							yearHeaderView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeaderView != null)
						{
							yearHeaderView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeaderView != null)
						{
							shoutcastHeaderView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeaderView != null)
						{
							shoutcastHeaderView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (descriptionHeaderView != null)
						{
							descriptionHeaderView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null)
							{
								// Posted so the saved offset is applied after the new description
								// text is set on the scroll view.
								sv.post(new ScrollToSavedOffsetRunnable(this, sv));
							}
						}
					}
					else
					{
						if (descriptionHeaderView != null)
						{
							descriptionHeaderView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} 
		else if (id == 3)
		{
			final AudioItem track = trackInfoItem;
			if (track != null)
			{
				if (track.getTrackType().isLiveStream())
				{
					if (hasNewHtml(track.getUri()))
					{
						trackInfoItem = track;
						final StreamInfoHost host = new StreamInfoHost(Podcast13528.this, track);
						final MetadataTask metadataTask = new MetadataTask(host);
						trackInfoTask = metadataTask;
						metadataTask.execute(track.getUri());
					}
					else
					{
						showTrackMetadata(track, TrackMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = track;
					final FileInfoHost host = new FileInfoHost(Podcast13528.this, track);
					if (track.isAsset())
					{
						final AssetInfoTask assetInfoTask = new AssetInfoTask(host);
						trackInfoTask = assetInfoTask;
						try
						{
							String assetFileName = track.getUri();
							String folder = playlist.getFolder();
							// An empty folder leaves the bare name; otherwise, for example, folder
							// "a" and URI "b.mp3" open "a/b.mp3".
							if ((folder != null) && (!"".equals(folder)))
							{
								assetFileName = folder + "/" + assetFileName;
							}
							assetInfoTask.execute(Podcast13528.this.getAssets().openFd(assetFileName));
						}
						catch (final IOException e)
						{
							// When openFd fails the task never runs, so the task and item are
							// cleared and a fallback display is posted.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new TrackInfoFallbackRunnable(Podcast13528.this, track));
							}
						}
					}
					else
					{
						FileInfoTask fileInfoTask = new FileInfoTask(host);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(track.getUri());
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new TrackInfoFailureRunnable(Podcast13528.this));
				}
				Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			// DialogFactory prepares dialog 0 on every show.
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/**
	 * Shows go-to-current-track only when the service holds this playlist and it has a current
	 * index other than -1; returns the superclass result.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		boolean returnValue = false;
		final MenuItem goToCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (goToCurrentTrackMenuItem != null)
		{
			if ((playlist != null) && (audioService != null))
			{
				final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				final int trackIndex = playlist.getCurrentIndex();
				if (playing && (trackIndex != -1))
				{
					goToCurrentTrackMenuItem.setVisible(true);
				}
				else
				{
					goToCurrentTrackMenuItem.setVisible(false);
				}
			}
			else
			{
				goToCurrentTrackMenuItem.setVisible(false);
			}
		}
		returnValue = super.onPrepareOptionsMenu(menu);
		return returnValue;
	}
	
	/**
	 * For expandable playlists, checks the manager's status on return to the screen: after an
	 * expansion it expands again, after a save it reloads with a one-day maximum age, and other
	 * states change nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistIsExpandable)
		{
			LifecycleTracker.onRestart();
			final PlaylistStatus status = Podcast13528_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(60 * 60 * 24 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list view and clears it.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	@Override 
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list scroll state and the values onCreate reads back. The dialog scroll offset is
	 * saved only while the info dialog is shown and its view exists, and the pending item only
	 * when one is set.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null)
				{
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Updates the action bar and play mode, binds the audio service, and binds the cache service
	 * unless it is bound or a bind is pending. It registers the four receivers with their action
	 * lists and the default category; a receiver is created only when its field is null, and
	 * onStop clears the fields, so repeated starts do not register twice.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		LifecycleTracker.onStart(this);

		final ActionBar ab = getSupportActionBar();
		ActionBarHelper.updateActionBar(ab, playerType);
		
		playerMode = PodcastPreferences.getPlayMode(this);

		startAudioService();
		
		if (!audioCacheBound && !audioCacheBindPending)
		{
			audioCacheBindPending = true;
			final Intent playerIntent = new Intent("com.mivorio.dev520144.app490533.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(playerIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioCacheReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast13528$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13528$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13528$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13528$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		Analytics.onScreenView(this, "Podcast");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is saving or expanding,
	 * cancels the cache sync task, and unbinds the audio service. It detaches the cache service
	 * from the adapter before unbinding it, unregisters all four receivers, drops the cached views
	 * and hides the spinner.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if (playlistIsExpandable)
		{
			final boolean isPlaylistManagerExpanding = Podcast13528_PlaylistManager.isSavingOrExpanding(this);
			if (!isPlaylistManagerExpanding)
			{
				savePlaylist();
			}
		}
		
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		if (audioServiceBound) 
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			connecting = false;
		}
		
		final PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
		if (listAdapter != null)
		{
			// The adapter drops its cache service before the cache binding is released below.
			listAdapter.setCacheService((PlaylistListener)null);
		}
		
		if (audioCacheBound)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBindPending = false;
		}
		
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		titleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleTracker.onStop(this);
		Analytics.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		final AudioService service = audioService;
	}

}
