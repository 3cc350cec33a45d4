/*
 * Podcast list screen: shows a playlist in a list view, controls playback by sending intents to
 * and binding AudioService, and manages downloads through AudioCacheService. onStart binds both
 * services and registers four broadcast receivers; onStop saves, unbinds and unregisters them, so
 * the receivers only act between those calls. The playlist is built either directly from resource
 * arrays or, when expandable, by Podcast13516_PlaylistManager through LOAD and EXPAND intents
 * whose results come back through the playlist receiver. Context menus and dialogs act on list
 * positions shifted by positionOffset, and track info is fetched asynchronously into fields that
 * survive recreation through onSaveInstanceState and onCreate.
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
import android.widget.ListAdapter;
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

public class Podcast13516
extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * Each receiver field is null while unregistered; onStart creates and registers a receiver
     * only when its field is null and onStop unregisters it and clears the field, so no receiver
     * is registered twice.
     */
    private Podcast13516$AudioServiceReceiver audioServiceReceiver;
    private Podcast13516$SetRingtoneReceiver ringtoneReceiver;
    private Podcast13516$PlaylistManagerReceiver playlistReceiver;
    private ImageView backgroundImage;
    /**
     * One toast is created on first use and reused by setRepeatMode, so repeated taps replace its
     * text instead of stacking toasts.
     */
    private Toast statusToast = null;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; the lastTrackUrl value
	 * is stored under this key.
	 */
	private static final String LAST_BAD7_HTML = "LastBad7Html";

	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String STATUS_TEXT_KEY = "StatusText";

	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * The list view state stored under this key is read in onRestoreInstanceState and applied in
	 * onResume.
	 */
	private static final String LIST_STATE_KEY = "listState";

	/**
	 * Preference keys in the activity's private preferences; savePlaybackState writes them and
	 * updateListAdapter reads the index and top back.
	 */
	private static final String PREF_SAVED_LIST_INDEX = "listIndex";

	private static final String PREF_SAVED_LIST_TOP = "listTop";

	/**
	 * Written by savePlaybackState together with the list position, but only when a playlist
	 * exists.
	 */
	private static final String PREF_PLAYER_STATE = "playerState";

	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR_WITH_SPANNABLE_MSG = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Playlist.
     */
    Playlist playlist;

    /**
     * Audio service.
     */
    AudioService audioService;

    /**
     * Adapter listener.
     */
    PlaylistListener playlistListener;
    
    /**
     * Seek bar showing the playback position.
     */
    SeekBar seekBar;

    /**
     * Text view of track title.
     */
    private TextView trackTitleView;
    
    /**
     * Text view of current track time.
     */
    TextView currentTimeView;

    /**
     * Music cache service.
     */
    AudioCacheService audioCacheService;

    /**
     * Cache service bound?
     */
    boolean cacheServiceBound;

    /**
     * Cache service is being bound?
     */
    private boolean cacheServiceBinding;

    /**
     * Offset added to list positions.
     */
    private int positionOffset;

    /**
     * Show cache context menu options?
     */
    private static boolean showCacheOptions = true;

    /**
     * Value used to style the action bar.
     */
    int storageLocation = -1;

    /**
     * Player type.
     */
    private PlayMode playerType = PlayMode.STREAM;

    /**
     * Bound to audio service?
     */
    boolean serviceBound = false;

    /**
     * Is binding (waiting for connection)?
     */
    private boolean serviceBinding = false;

    /**
     * Can set ringtone?
     */
    private boolean ringtoneMenuEnabled = false;

    /**
     * Can set notification sound?
     */
    private boolean notificationMenuEnabled = false;

    /**
     * Can set alarm sound?
     */
    private boolean alarmMenuEnabled = false;

    /**
     * Can share track info?
     */
    private boolean sharingEnabled = true;

    /**
     * Should show share menu item?
     */
    private boolean shareMenuEnabled = false;
    
    /**
     * The view that holds the track info.
     */
    private View trackInfoView;

    /**
     * Is showing the track info?
     */
    boolean showingTrackInfo;

    /**
     * Track URL compared against before requesting stream metadata.
     */
    volatile String lastTrackUrl;

    /**
     * Scroll y location in track info scroll view.
     */
    int trackInfoScrollY;

    /**
     * Contents of the track info dialog.
     */
    String trackInfoTitle;
    /**
     * setTrackInfo fills these fields, onPrepareDialog shows them, and onSaveInstanceState keeps
     * them; setTrackInfo sets album, artist and year to empty strings, which hides their rows in
     * the dialog.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Handles getting and formatting track info.
     */
    TrackInfoTask trackInfoTask;
    
    /**
     * Audio item for track info retrieval.
     */
    AudioItem trackInfoItem;

    boolean initialized = false;

    /**
     * Listener for adapter.
     */
    private ProgressTicker adapterListener = new ProgressTicker(new StatusCallback2(this));
	
    /**
     * Handler for posting work to the UI thread.
     */
    private final Handler uiHandler = new Handler();

	/**
	 * Is retaining instance for rotation change?
	 */
	private boolean isRetainingInstance;
    
    /**
     * Saved list view state.
     */
    private Parcelable savedListState;
	
	/**
	 * The screen rotation when the activity was created.
	 */
	private int lastRotation = -1;

    /**
     * Show the refresh action?
     */
    private boolean refreshActionNeeded;
    
    /**
     * Start showing the refresh progress animation once the refresh menu
     * item is available.
     */
    private boolean refreshInProgress;

    /**
     * The menu item that shows the refresh progress.
     */
    private MenuItem refreshMenuItem;

    /**
     * Start playing the first track when the list adapter is next updated?
     */
    boolean pendingPlaylistSync;
	
	/**
	 * Is the playlist expandable?
	 */
	private boolean playlistExpandable;
    
    /**
     * Status text shown in the track title view.
     */
    private String statusText;

    /**
     * Shared by all instances; onCreate uses it to resolve the "classic" style passed to the
     * action bar setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Task that loads the audio cache data.
     */
    LoadCacheTask2 cacheLoadTask;
    
    /**
     * Registered in onStart and cleared in onStop, like the other three receiver fields.
     */
    private Podcast13516$AudioCacheServiceReceiver cacheReceiver;

    Runnable refreshRunnable = new RefreshRunnable2(this);
    
    /**
     * Builds the "listening to" text for an audio item.
     */
    private String buildTrackDisplayText(final AudioItem audioItem)
    {
    	// Stays empty for a null item, so the result is then the listening_to text with an empty
    	// argument.
    	String displayStatus = "";
    	
    	if (null != audioItem)
    	{
    		final String audioTitle = audioItem.getTitle();
    		// A non-empty title gives "title (details) uri"; without a title only the URI is used.
    		if (null != audioTitle && audioTitle.length() > 0)
    		{
    			final String album = audioItem.getAlbum();
    			final String artist = audioItem.getArtist();
    			final String year = audioItem.getDate();
    			
    			boolean hasAlbum = null != album && album.length() > 0;
    			boolean hasArtist = null != artist && artist.length() > 0;
    			boolean hasYear = null != year && year.length() > 0;
    			
    			displayStatus = audioTitle;
    			// Parentheses are added only when at least one detail exists; with album "Vol", no
    			// artist and no year, title "Intro" and URI "u", the text becomes "Intro (Vol) u".
    			if (hasAlbum || hasArtist || hasYear)
    			{
    				displayStatus = audioTitle + " (";
    				// Album comes first, then artist, then the date; each later part is preceded
    				// by ", " only when an earlier part was written.
    				if (hasAlbum)
    				{
    					displayStatus += album;
    					if (hasArtist)
    					{
    						displayStatus += ", " + artist;
    					}
    					if (hasYear)
    					{
    						// The year string is parsed by DateParser and shown as a date with an
    						// abbreviated month through DateUtils.
    						displayStatus += ", " + 
    							DateUtils.formatDateTime(this, 
    									DateParser.parse(year).getTime(), 
    									DateUtils.FORMAT_ABBREV_MONTH | 
    									DateUtils.FORMAT_SHOW_DATE);
    					}
    				}
    				else if (hasArtist)
    				{
    					displayStatus += artist;
    					if (hasYear)
    					{
    						displayStatus += ", " + 
    							DateUtils.formatDateTime(this, 
    									DateParser.parse(year).getTime(), 
    									DateUtils.FORMAT_ABBREV_MONTH | 
    									DateUtils.FORMAT_SHOW_DATE);
    					}
    				}
    				else if (hasYear)
    				{
    					displayStatus += 
    						DateUtils.formatDateTime(this, 
    								DateParser.parse(year).getTime(), 
    								DateUtils.FORMAT_ABBREV_MONTH | 
    								DateUtils.FORMAT_SHOW_DATE);
    				}
    				displayStatus += ")";
    			}

    			// The title makes the text non-empty here, so a space always separates it from the
    			// URI.
    			if (displayStatus.length() > 0) displayStatus += " ";
    			displayStatus += audioItem.getUri();
    		}
    		else
    		{
        		final String title = audioItem.getUri();
        		if (null != title && title.length() > 0)
        		{
            		displayStatus = audioItem.getUri();
        		}
    		}
    	}
    	
    	// The built text is wrapped in the listening_to format string before it is returned.
    	displayStatus = getString(R.string.listening_to, displayStatus);
    	
    	return displayStatus;
    }
    
    /**
     * Receives messages back from the AudioService starting and binding.
     */
    private ServiceConnection audioServiceConnection = 
	    new AudioServiceConnection8(this);
    
    /**
     * Receives messages back from the AudioCacheService starting and binding.
     */
    private ServiceConnection cacheServiceConnection = 
	    new CacheServiceConnection5(this);

    void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
    {
    	// Clears the pending task and item first, so onSaveInstanceState stops storing the item
    	// and a recreated activity does not treat retrieval as pending.
    	trackInfoTask = null;
    	trackInfoItem = null;
    	// The display work goes to the Handler created with the activity, so it runs on that
    	// Handler's thread whatever thread delivered the result.
    	if (uiHandler != null) uiHandler.post(
    			new TrackInfoRunnable3(this, item, metadata));
    }

    /**
     * Fills the track info fields from an audio item and its stream metadata.
     */
    static void setTrackInfo(
    		final Podcast13516 activity, 
    		final AudioItem item, 
    		final TrackMetadata metadata)
    {
    	// Metadata counts only when it is non-null and not the shared empty instance, compared by
    	// identity.
    	if (metadata != null && metadata != TrackMetadata.empty())
    	{
    		String lineSeparator = System.getProperty("line.separator");
    		// With a song title the dialog title becomes the item title, two line separators, then
    		// the song; "Station" and "Song" give "Station", a blank line, "Song".
    		if (metadata.getSongTitle().length() > 0)
    		{
    			activity.trackInfoTitle = 
    				item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		}
    		else
    		{
    			activity.trackInfoTitle = item.getTitle();
    		}
    		// A non-zero status shows the online text; listeners, peak, max and bitrate follow on
    		// separate lines.
    		activity.trackInfoShoutcast = new StringBuilder()
    			.append(metadata.getStatus() != 0 
    					? activity.getString(R.string.metadata_status_online) 
    					: activity.getString(R.string.metadata_status_offline))
    			.append(lineSeparator)
    			.append(activity.getString(R.string.metadata_current_listeners, 
    					Integer.valueOf(metadata.getCurrentListeners()), 
    					Integer.valueOf(metadata.getUniqueListeners())))
    			.append(lineSeparator)
    			.append(activity.getString(R.string.metadata_peak_listeners, 
    					Integer.valueOf(metadata.getPeakListeners())))
    			.append(lineSeparator)
    			.append(activity.getString(R.string.metadata_max_listeners, 
    					Integer.valueOf(metadata.getMaxListeners())))
    			.append(lineSeparator)
    			.append(activity.getString(R.string.metadata_bitrate, 
    					Integer.valueOf(metadata.getBitrate())))
    			.toString();
    	}
    	else
    	{
    		activity.trackInfoTitle = item.getTitle();
    		activity.trackInfoShoutcast = "";
    	}
    	// Album, artist and year are cleared on every call, so onPrepareDialog hides those rows;
    	// only the description comes from the item.
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Is there a downloaded file for the URI in the audio cache?
     */
    static boolean hasCachedFile(final Podcast13516 activity, final String fromUri)
    {
    	// True only when the cache service is bound, the URI is non-empty and a file exists at the
    	// path the service gives; the checks short-circuit, so getFilePath is never called without
    	// a service or with an empty URI.
    	return activity.audioCacheService != null && 
    			fromUri != null && fromUri.length() > 0 && 
    			new File(activity.audioCacheService.getFilePath(fromUri)).exists();
    }
    
    public void onClick(View v)
    {
    	if (null != v)
    	{
        	int id = v.getId();
        	// Play hands the playlist to the service before the intent, so TRACK_INDEX (the
        	// current index, or 0 when there is no playlist) refers to it.
        	if (id == R.id.play)
        	{
        		if (null != audioService)
            	{
                	audioService.setPlaylist(playlist);
                	audioService.refresh();
                    Intent i = new Intent(
                    		audioService.getPlayAction(), 
            				null, this, 
            				audioService.getClass());
                    i.putExtra("com.mivorio.dev520144.app490533.extra.TRACK_INDEX", 
                    		playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
                    startService(i);
                    // Every play request from the play button is recorded under the same event and
                    // label.
                    Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13516");
            	}
        	}
        	else if (id == R.id.pause)
        	{
        		if (null != audioService)
            	{
            		// Pause and stop do nothing unless the service is bound.
            		startService(new Intent(audioService.getPauseAction(), 
            				null, this, audioService.getClass()));
            	}
        	}
        	else if (id == R.id.stop)
        	{
        		if (null != audioService)
            	{
            		startService(new Intent(audioService.getStopAction(), 
            				null, this, audioService.getClass()));
            	}
        	}
        	else if (id == R.id.prev)
        	{
            	// When the service is playing this playlist it moves to the previous track itself;
            	// otherwise only the list's selection moves and the rows are redrawn.
            	boolean positioned = isPlayingCurrentPlaylist();
            	if (positioned)
            	{
            		startService(new Intent(
            				audioService.getPreviousAction(), 
            				null, this, audioService.getClass()));
            	}
            	else if (playlist != null)
            	{
            		playlist.previous();
                    BaseAdapter ad = (BaseAdapter)getListAdapter();
                    if (null != ad)
                    {
                        ad.notifyDataSetChanged();
                    }
            	}
            	else
            	{
            		Toast.makeText(
            				this, 
            				R.string.error_no_playlist, 
            				Toast.LENGTH_LONG).show();
            	}
        	}
        	else if (id == R.id.next)
        	{
            	boolean positioned = isPlayingCurrentPlaylist();
            	if (positioned)
            	{
            		startService(new Intent(
            				audioService.getNextAction(), 
            				null, this, audioService.getClass()));
            	}
            	else if (playlist != null)
            	{
            		// Manual advance mode is passed for a user-chosen next track.
            		playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter ad = (BaseAdapter)getListAdapter();
                    if (null != ad)
                    {
                        ad.notifyDataSetChanged();
                    }
            	}
            	else
            	{
            		Toast.makeText(
            				this, 
            				R.string.error_no_playlist, 
            				Toast.LENGTH_LONG).show();
            	}
        	}
        	else if (id == R.id.indicator_shuffle_box)
        	{
        		ShuffleMode currentShuffleMode = getShuffleMode();
        		
        		ShuffleMode newShuffleMode;
        		String shuffleMessage;
        		if (currentShuffleMode == ShuffleMode.SEQUENTIAL)
        		{
        			newShuffleMode = ShuffleMode.SHUFFLE;
        			shuffleMessage = 
        				getString(R.string.audio_shuffle_is_on);
        		}
        		else
        		{
        			newShuffleMode = ShuffleMode.SEQUENTIAL;
        			shuffleMessage = 
        					getString(R.string.audio_shuffle_is_off);
        		}
        	}
        	else if (id == R.id.indicator_repeat_box)
        	{
        		// Starts from the saved repeat mode, so each tap moves on to the next mode.
        		RepeatMode currentRepeatMode = RepeatMode.valueOf(
        				getSharedPreferences(
        						"com.mivorio.dev520144.app490533.SoundBoardActivity", 
        						Context.MODE_PRIVATE)
        				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        		
        		// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; valueOf throws
        		// IllegalArgumentException if the stored string names no RepeatMode.
        		switch (currentRepeatMode)
        		{
        		case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
        			break;
        		case ONE_TRACK:
    				setRepeatMode(
    						RepeatMode.ALL_TRACKS, 
    						getString(R.string.repeating_all_songs));
        			break;
        		case ALL_TRACKS:
    				setRepeatMode(
    						RepeatMode.OFF, 
    						getString(R.string.repeat_is_off));
        			break;
        		default:
        			break;
        		}
        	}
    	}
    }

    private void setRepeatMode(final RepeatMode repeatMode, 
    		                   final String message)
    {
		// The mode is applied to the service, to the playlist and to preferences, so each holder
		// agrees whichever one is read next.
		if (null != audioService)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (null != playlist)
		{
			playlist.setRepeatMode(repeatMode);
		}
			
        // Written under REPEAT_MODE in the same preferences file that the repeat button reads, so
        // the next tap continues the cycle; commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences( 
                "com.mivorio.dev520144.app490533.SoundBoardActivity", 
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null)
        	{
        		editor.putString("REPEAT_MODE", repeatMode.name());
        		editor.commit();
        	}
        }
		
		// A null or empty message, as the options menu passes, changes the mode without a toast.
		if (message != null && message.length() > 0)
		{
			if (null != message && message.length() > 0)
			{
				if (null == statusToast)
				{
					statusToast = 
						Toast.makeText(
								this, 
								"", 
								Toast.LENGTH_SHORT);
				}
				
				if (null != statusToast)
				{
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}
    
    /**
     * Plays the track at the specified index. (Starts audio service if not
     * running.)
     * @param trackIndex Index of track to play.
     */
    void playTrackAt(final int trackIndex)
    {
        // The playlist index changes before anything is checked, so the list selection moves even
        // when no service is bound.
        if (null != playlist)
        {
        	playlist.setCurrentIndex(trackIndex);
        }

        ListAdapter la = getListAdapter();
        // The index must be a valid position of the current list adapter, which reads items from
        // the same playlist.
        AudioItem audioItem = 
        	(AudioItem)la.getItem(trackIndex);
        // Nothing is started without a bound service or an item at that position.
        if (null != audioItem && null != audioService)
        {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setActive(true);
            Intent i = new Intent(
            		audioService.getPlayAction(), 
            		null, this, 
            		audioService.getClass());
            i.putExtra(
            		"com.mivorio.dev520144.app490533.extra.TRACK_INDEX", 
            		trackIndex);
        	// A saved position of zero or more is sent as SEEK_TO, for example 30000; a negative
        	// value adds no extra. A rewind stores 0, so the next play sends SEEK_TO 0.
        	if (audioCacheService != null)
    	    {
        		final int seekPosition = audioCacheService.getProgress(audioItem.getUri());
        		if (seekPosition >= 0)
        		{
            		i.putExtra("com.mivorio.dev520144.app490533.extra.SEEK_TO", seekPosition);
        		}
    	    }
        	
            startService(i);
            
        	// Cleared so the next setTrackTitle looks the view up again.
        	trackTitleView = null;
        	// The play intent also serves as the bind intent when the activity is not yet bound;
        	// serviceBinding marks the wait for the connection.
        	if (!serviceBound)
        	{
				serviceBinding = true;
        		bindService(i, audioServiceConnection,
        				Context.BIND_AUTO_CREATE);
			}
        }
    }

    /**
     * Carries the current track and state of the audio service's playlist
     * over to the given playlist and hands it to the audio service.
     */
    static void syncPlaylistWithService(final Podcast13516 activity, final Playlist playlist)
    {
    	// Does nothing unless a service is bound and a playlist is given.
    	if (null != activity.audioService && null != playlist)
    	{
    		Playlist currentPlaylist = activity.audioService.getPlaylist();
    		if (null != currentPlaylist)
    		{
    			Playlist.checkState();
    			// When the service already holds the activity's own instance, only the playback
    			// state below is copied.
    			if (!currentPlaylist.isSameInstance(activity.playlist))
    			{
    				// A different playlist ends the method early, and the service keeps the
    				// playlist it has.
    				if (!currentPlaylist.isSamePlaylist(playlist))
    				{
    					return;
    				}
    				// The service playlist's index is kept while it still points at the service's
    				// current item; otherwise the item is searched in the new playlist by
    				// equality, then by URI. An item at index 2 in the service's copy yields index
    				// 2 here, while a moved item is found by search.
    				int currentTrack = currentPlaylist.getCurrentIndex();
    				if (currentTrack == -1 || 
    						!AudioItem.isSame(
    								currentPlaylist.getItem(currentTrack), 
    								activity.audioService.getCurrentItem()))
    				{
    					AudioItem currentItem = activity.audioService.getCurrentItem();
    					if (null != currentItem)
    					{
    						currentTrack = playlist.indexOf(currentItem);
    						if (currentTrack == -1)
    						{
    							currentTrack = playlist.indexOfUri(currentItem.getUri());
    						}
    					}
    					else
    					{
    						currentTrack = -1;
    					}
    				}
    				
    				// An index of -1 or one out of range leaves the new playlist's own selection
    				// unchanged.
    				if (playlist.isValidIndex(currentTrack))
    				{
    					// Make sure the correct track is selected.
    					playlist.setCurrentIndex(currentTrack);
    				}
    			}
    			// The playing, paused or stopped state is copied so list rows show the service's
    			// real state.
    			playlist.setPlaybackState(activity.audioService.getPlaybackState());
    		}
    		activity.audioService.setPlaylist(playlist);
    		activity.audioService.refresh();
    	}
    }

    /**
     * Sets the status text shown in the track title view.
     */
    void setTrackTitle(final String text)
    {
    	// The text is stored even when the view is missing, so onSaveInstanceState keeps it.
    	statusText = text;
    	// The view is looked up lazily and cached; onStop and playTrackAt clear the cache.
    	if (null == trackTitleView)
    	{
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (null != trackTitleView)
    	{
    		trackTitleView.setText(text);
    	}
    }

    static void setCurrentTimeText(final Podcast13516 activity, final String text)
    {
    	// Looked up on first use and cached in the field afterwards.
    	if (activity.currentTimeView == null)
    	{
    		activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
    	}
    	if (activity.currentTimeView != null)
    	{
    		activity.currentTimeView.setText(text);
    	}
    }

    static void startCacheLoad(final Podcast13516 activity)
    {
    	// The field holds the newest task so onStop can cancel it.
    	activity.cacheLoadTask = new LoadCacheTask2(activity);
    	if (null != activity.cacheLoadTask)
    	{
    		activity.cacheLoadTask.execute();
    	}
    }

    /**
	 * Returns true if current playlist is playing.
	 * @return True if audio service is playing the current playlist.
	 */
	final boolean isPlayingCurrentPlaylist()
	{
		// False when no service or playlist exists; the comparison uses isSamePlaylist, not
		// instance identity.
		return null != audioService && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
    
    /**
	 * Expands an expandable playlist.
	 */
	final void expandPlaylist()
	{
        // The EXPAND intent carries the resource ids of the four track arrays, the playlist file
        // name, and a request to save after expanding.
        Intent i = 
        	new Intent(
        			"com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.action.EXPAND", 
        			null, 
        			getApplicationContext(),
        			Podcast13516_PlaylistManager.class);
        i.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 
                R.array.Podcast13516_track_files);
        i.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 
                R.array.Podcast13516_track_titles);
        i.putExtra(
                "com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                R.array.Podcast13516_track_descriptions);
        i.putExtra(
        		"com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
        		R.array.Podcast13516_track_types);
        i.putExtra(
        		"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", 
        		"Podcast13516_playlist.json");
        i.putExtra(
        		"com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
        		true);

        // A playlist with no tracks is built and published as the manager's current playlist
        // before the EXPAND intent is started.
        Playlist playlist = new PlaylistBuilder(this)
            .setName("Podcast13516/podcast_playlist_490533_520144_13516")
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13516_Episode")
            .build();
        if (null != playlist)
        {
        	Podcast13516_PlaylistManager.setCurrentPlaylist(playlist);
        	startService(i);
        	
        	// Shows the spinner now, or records the request until the refresh menu item exists.
        	showRefreshProgress();
        }
        else
        {
        	// If no playlist could be built, the user is told and the list is rebound to the
        	// existing playlist.
        	Toast.makeText(
            		this, 
            		R.string.unable_to_expand_playlist, 
            		Toast.LENGTH_LONG).show();
        	ListView listView = getListView();
        	updateListAdapter(listView);
        }
	}
	
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		
		if (null == mode)
		{       
			if (null != playlist)
	        {
				mode = playlist.getShuffleMode();
	        }
	        else if (null != audioService)
	        {
		        mode = audioService.getShuffleMode();
	        }
	        else
	        {
	        	mode = ShuffleMode.SEQUENTIAL;
	        }
		}
		
		return mode;
	}
	
	/**
	 * Updates the list adapter with a playlist.
	 * @param listView The list view.
	 */
	final void updateListAdapter(final ListView listView)
	{
		// Nothing happens without a list view.
		if (null != listView)
		{
            // The first call creates the adapter with this screen's row layout; later calls swap
            // in the playlist, and replace the cache service only when one is bound, so a null
            // service never clears it here.
            if (getListAdapter() == null) 
            {
                setListAdapter(
                		new PlaylistAdapter(
                				this, 
                				playlist, 
                				audioCacheService,
                                R.layout.podcast_list_row_podcast13516));
            }
            else 
            {
                PlaylistAdapter da = (PlaylistAdapter)getListAdapter();
                if (null != da)
                {
                	da.setPlaylist(playlist);
                	if (audioCacheService != null)
                	{
                		da.setCacheService(audioCacheService);
                	}
                }
            }

            // Restores the scroll position saved by savePlaybackState; with nothing saved both
            // values are 0, which shows the top of the list.
            SharedPreferences prefs = getPreferences(
            		Context.MODE_PRIVATE);
            if (prefs != null)
            {
            	int index = prefs.getInt(PREF_SAVED_LIST_INDEX, 0);
            	int top = prefs.getInt(PREF_SAVED_LIST_TOP, 0);
            	getListView().setSelectionFromTop(index, top);
            }

            // Starts the first track when requested and the service is stopped, or paused on
            // another playlist; the flag is cleared after this check even when nothing plays, but
            // stays set while the playlist or service is missing.
            if (pendingPlaylistSync && 
            	playlist != null && audioService != null)
            {
            	boolean isCurrent = 
            		playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isStopped() || 
            		(audioService.isPaused() && !isCurrent))
            	{
            		playTrackAt(0);
            	}
            	
            	pendingPlaylistSync = false;
            }
		}
	}
		
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) 
    {        
        boolean result = false;
        
        Intent intent;
        
        AudioItem audioItem;

		// The item id carries the list row (menu.add passes info.position as the id) and the group
		// id carries the action; adding positionOffset gives the playlist index, so with an offset
		// of 1 row 2 maps to index 3.
		int position = item.getItemId();
        // An id of -1 carries no row, so the item goes to the superclass.
        if (position != -1)
        {
        	position += positionOffset;
            switch (item.getGroupId()) 
            {
	            case 1: // Ringtone
	            	// Groups 1 to 3 act only while the matching menu flag is enabled.
	            	if (ringtoneMenuEnabled)
            		{
	            		setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
	            	}
	            	break;
	            case 2: // Notification
	            	if (notificationMenuEnabled)
            		{
	            		setRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
	            	}
	            	break;
	            case 3: // Alarm
	            	if (alarmMenuEnabled)
            		{
	            		setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
	            	}
	            	break;
	            case 4: // Share...
	            	if (sharingEnabled)
            		{
	            		// intent stays null when no item is found, so nothing is started after the
	            		// error toast.
	            		intent = null;
	            		if (null != playlist)
	                	{
	                		audioItem = playlist.getItem(position);
	                		if (null != audioItem)
	                		{
	                    		String displayStatus = buildTrackDisplayText(audioItem);
	                        	// An empty text falls back to listening_to with the action bar
	                        	// title.
	                        	if (displayStatus.length() == 0)
	                        	{
	                        		displayStatus = 
		                        		getString(
		                        				R.string.listening_to, 
		                        				ActionBarHelper.getTitle(this, storageLocation));
	                        	}
	                        	
				                intent = new Intent(Intent.ACTION_SEND);
				                intent.setType("text/plain");
				                intent.putExtra(Intent.EXTRA_TEXT, displayStatus);
	                		}
	                		else
	                		{
	                        	Toast.makeText(
	                        		this, 
	                        		R.string.error_could_not_get_selected_item, 
	                        		Toast.LENGTH_LONG).show();
	                		}
	                	}
	                	else
	                	{
	                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
	                    		.show();
	                	}
	                
	                	if (null != intent)
	                	{
	                    	startActivity(intent);
	                	}
            		}
            		break;
	            case 6: // Info
	            	if (null != playlist)
	            	{
		            	audioItem = playlist.getItem(position);
		            	if (audioItem != null)
		            	{
		            		audioItem.getTrackType().isLiveStream();
		            		// The item is recorded before the dialog opens; onPrepareDialog reads
		            		// it to start the retrieval.
		            		trackInfoItem = audioItem;
		            		showDialog(DIALOG_GETTING_TRACK_INFO);
		            	}
	            	}
	                break;
	            case 11: // Download and play
	            	if (null != playlist)
	            	{
		            	audioItem = playlist.getItem(position);
		            	// Only downloadable items that are not live streams are downloaded.
		            	if (audioItem != null && 
		            			audioItem.isDownloadable() && 
		            			!audioItem.getTrackType().isLiveStream())
		            	{
	                        // A bound cache service is called directly; otherwise the service is
	                        // started with a DOWNLOAD intent and AUTOPLAY true, so the cache
	                        // receiver's DOWNLOADED branch can play the file.
	                        if (audioCacheService != null)
	                        {
	                        	audioCacheService.download(audioItem.getUri(), false, true);
	                        }
	                        else
	                        {
	                            Intent i = new Intent(
	                            		"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
	                    				null,
	                    				getApplicationContext(),
	                                    AudioCacheService.class);
	                            i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
	                            i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", true);
	        	                startService(i);
	                        }
	                        Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13516");
		            	}
	            	}
	            	break;
	            case 12: // Download
	            	if (null != playlist)
	            	{
		            	audioItem = playlist.getItem(position);
		            	if (audioItem != null && 
		            			audioItem.isDownloadable() && 
		            			!audioItem.getTrackType().isLiveStream())
		            	{
	                        // Same as download-and-play, but with AUTOPLAY false, so the file is
	                        // only cached.
	                        if (audioCacheService != null)
	                        {
	                        	audioCacheService.download(audioItem.getUri(), false, false);
	                        }
	                        else
	                        {
	                            Intent i = new Intent(
	                            		"com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD", 
	                    				null,
	                    				getApplicationContext(),
	                                    AudioCacheService.class);
	                            i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem.getUri());
	                            i.putExtra("com.mivorio.dev520144.app490533.extra.AUTOPLAY", false);
	        	                startService(i);
	                        }
		            	}
	            	}
	            	break;
	            case 13: // Cancel download
	            	// Cancelling needs a bound cache service; without one the choice has no
	            	// effect.
	            	if (null != playlist &&
	            		audioCacheService != null)
	            	{
		            	AudioItem item1 = playlist.getItem(position);
		            	if (item1 != null)
		            	{
		            		audioCacheService.cancelDownload(item1.getUri());
		            	}
	            	}
	            	break;
	            case 14: // Stream
	            	// Stream and Play both go through playTrackAt, which resumes from the saved
	            	// cache position when there is one.
	            	playTrackAt(position);
                	
                	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13516");
	            	break;
	            case 15: // Play
	            	playTrackAt(position);
                	
                	Analytics.trackEventWithLabel("Podcast", "Play", "Podcast13516");
	            	break;
				case 16: // Pause
					{
						// Pause acts only when the service is playing this playlist and the row is
						// its current track; the service is refreshed and activated before the
						// pause intent.
						if (audioService != null && 
							playlist != null)
						{
							boolean match = 
									playlist.isSamePlaylist(audioService.getPlaylist()) && 
									playlist.isCurrentIndex(position);
							
							if (match)
							{
								audioService.refresh();
								audioService.setActive(true);
								startService(new Intent(
										audioService.getPauseAction(), 
										null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 17: // Stop
					{ 
						// Stop uses the same match as Pause.
						if (audioService != null && 
							playlist != null)
						{
							boolean match = 
									playlist.isSamePlaylist(audioService.getPlaylist()) && 
									playlist.isCurrentIndex(position);
							
							if (match)
							{
					            audioService.refresh();
					            audioService.setActive(true);
								startService(new Intent(
										audioService.getStopAction(), 
										null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 18: // Rewind
				{
					// For the playing track the service seeks to 0 and the saved progress is
					// reset; for another track only the saved progress is reset, so its next play
					// starts from 0.
					boolean changed = false;
					if (audioService != null && 
							playlist != null)
					{
						boolean match = 
								playlist.isSamePlaylist(audioService.getPlaylist()) && 
								playlist.isCurrentIndex(position);
						
						if (match)
						{
				            audioService.refresh();
				            audioService.setActive(true);
				            audioService.seekTo(0);
				            if (audioCacheService != null)
				            {
				                String fromUri = 
				                	playlist.getUri(position);
				                audioCacheService.setProgress(fromUri, 0);
				            }
							changed = true;
						}
						else if (audioCacheService != null)
			            {
			                String fromUri = playlist.getUri(position);
			                audioCacheService.setProgress(fromUri, 0);
			                changed = true;
			            }
					}
					// Rows are redrawn only when a position was actually reset.
					if (changed)
					{
				        BaseAdapter ad = (BaseAdapter)getListAdapter();
				        if (null != ad)
				        {
				            ad.notifyDataSetChanged();
				        }
					}
				}
				break;
				
				case 19: // Delete downloaded file
					{
						if (null != playlist)
						{
			            	AudioItem audioItem1 = playlist.getItem(position);
			            	if (audioItem1 != null)
			            	{
		                        // A bound cache service deletes directly; otherwise a DELETE
		                        // intent starts the service, and the cache receiver shows a toast
		                        // on its DELETED broadcast.
		                        if (audioCacheService != null)
		                        {
		                        	audioCacheService.deleteItem(audioItem1.getUri());
		                        }
		                        else
		                        {
		                            Intent i = new Intent(
		                            		"com.mivorio.dev520144.app490533.AudioCache.action.DELETE", 
		                    				null,
		                    				getApplicationContext(),
		                                    AudioCacheService.class);
		                            i.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", audioItem1.getUri());
		        	                startService(i);
		                        }
			            	}
						}
					}
					break;

	            default:
	                // Unknown groups return the superclass result directly and skip the true
	                // result below.
	                return super.onContextItemSelected(item);
            }
            // Every handled group reports true, even when a flag or guard stopped the action.
            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }
    
    private void setRingtoneOrSound(
    		final int position, 
    		final int ringtoneType)
    {
    	// Requires external storage in the "mounted" state; otherwise the toast names the sound
    	// type.
    	if ("mounted".equals(Environment.getExternalStorageState()))
    	{
    		if (null != playlist)
            {
	        	AudioItem audioItem = null;
	        	// An invalid index leaves the item null, which gives the error toast.
	        	if (playlist.isValidIndex(position))
	        	{
	        		audioItem = playlist.getItem(position);
	        	}
	            if (null != audioItem)
	            {
                	// Live streams cannot be set as a sound.
                	if (audioItem.getTrackType().isLiveStream())
	            	{
		            	Toast.makeText(
		            			this, 
		            			getString(
		            					R.string.unable_to_set_live_stream, 
		            					getRingtoneTypeName(ringtoneType)), 
		            					Toast.LENGTH_LONG).show();
	            	}
		            else
		            {
	            		TelephonyManager telManager = 
	            				(TelephonyManager) 
	            				this.getSystemService(
	            						Context.TELEPHONY_SERVICE);
	            		// Phone type NONE means no telephony, which blocks only the ringtone; a
	            		// missing TelephonyManager counts as having a phone.
	            		boolean hasNoPhone = 
	            				null != telManager &&
		            			telManager.getPhoneType() == 
		            					TelephonyManager.PHONE_TYPE_NONE;

		            	if (hasNoPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
		            	{
			            	Toast.makeText(
			            			this, 
			            			R.string.unable_to_set_ringtone_on_wifi, 
			            			Toast.LENGTH_LONG).show();
		            	}
		            	else
		            	{
			        		// SetRingtoneService receives the item, the playlist folder and the
			        		// sound type; its result comes back to the ringtone receiver.
			        		Intent i = 
			        			new Intent(this, SetRingtoneService.class);
			                i.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_ITEM", audioItem);
			                i.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			                i.putExtra("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			                startService(i);
		            	}
		            }
	            }
	            else
	            {
	            	Toast.makeText(
	            			this, 
	            			R.string.error_could_not_get_selected_item, 
	            			Toast.LENGTH_LONG).show();
	            }
            }
    		else
    		{
            	Toast.makeText(
            			this, 
            			R.string.error_no_playlist, 
            			Toast.LENGTH_LONG).show();
    		}
    	}
    	else
    	{
        	Toast.makeText(
        			this, 
        			getString(R.string.unable_to_set_no_external_storage, 
        					getRingtoneTypeName(ringtoneType)), 
        			Toast.LENGTH_LONG).show();
    	}
    }
    
    private String getRingtoneTypeName(final int ringtoneType)
    {
    	final String result;
    	// Only the three RingtoneManager types are accepted; any other value throws
    	// IllegalArgumentException.
    	switch (ringtoneType)
    	{
    	case RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
    	// The tracker is notified before the superclass finishes the activity.
    	LifecycleTracker.onBackPressed(this);
    	super.onBackPressed();
    }
	
	private void loadPlaylist(long maxAgeInMs)
	{
		// The LOAD intent names the playlist file and a maximum age in milliseconds; the outcome
		// comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent(
    			"com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.action.LOAD", 
    			null, 
    			this,
    			Podcast13516_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", 
        		"Podcast13516_playlist.json");
		intent.putExtra(
				"com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeInMs);
        startService(intent);
	}
	
    /**
     * Called when the Activity is created.
     * @param savedInstance Saved instance data.
     */
    @Override
    public void onCreate(final Bundle savedInstance) 
    {
       	super.onCreate(savedInstance);

        final boolean trackInfoWasDisplayed;
        
    	this.setContentView(R.layout.audio_list);

    	Analytics.init(this);

    	// -1 marks an unset value, so the theme id is computed only once per instance.
    	if (storageLocation == -1)
    	{
            storageLocation = ActionBarHelper.getThemeId(this);
    	}

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	boolean showListNavigation = false;
        	ActionBarHelper.setupActionBar(
        			actionBar, 
        			showListNavigation,
        			themeHelper.resolve(this, "classic"));
        	ActionBarHelper.applyTheme(
        			this, 
        			actionBar, 
        			storageLocation);
        }

        final ListView listView = getListView();
    	// Long presses on rows open the menu built in onCreateContextMenu.
    	registerForContextMenu(listView);
    	
    	backgroundImage = 
    			(ImageView)findViewById(R.id.background_image);
    	if (backgroundImage != null)
    	{
		    ImageLoader.loadImage(
		    		backgroundImage, 
		    		getResources(), 
		    		R.drawable.podcast13516_background_image);
    	}
        
        if (savedInstance != null)
        {
            showingTrackInfo = 
            		savedInstance.getBoolean(SHOWING_TRACK_INFO);
            // Restores the URL that isNewTrackUrl compares against before fetching stream metadata
            // again.
            lastTrackUrl = savedInstance.getString(LAST_BAD7_HTML);
            final String lastTrackUrlMessage = "got mLastBad7Html: " + lastTrackUrl;
        	
            trackInfoItem = 
            	(AudioItem)savedInstance.getParcelable(GETTING_TRACK_INFO);
            
            // A pending retrieval or an open track info dialog counts as displayed, which changes
            // the maximum age passed to loadPlaylist below.
            trackInfoWasDisplayed = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstance.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstance.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstance.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstance.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstance.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstance.getString(TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = 
            		savedInstance.getInt(TRACK_INFO_SCROLL_Y, 0);
            
            // Restored status text is shown again in the title view.
            statusText = savedInstance.getString(STATUS_TEXT_KEY);
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            
            // The refresh flags are restored so a spinner requested before recreation appears once
            // the menu exists.
            refreshInProgress = savedInstance.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            refreshActionNeeded = savedInstance.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstance.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        else
        {
            trackInfoWasDisplayed = false;
        }
        
        pendingPlaylistSync = false;

        // While the manager is already loading or expanding, no new load starts; the playlist
        // receiver delivers the result.
        boolean playlistLoading = Podcast13516_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistLoading)
        {
			playlistExpandable = 
				Playlist.isExpandable(
						this, 
						R.array.Podcast13516_track_types, 
						R.array.Podcast13516_track_files);
        	if (playlistExpandable)
        	{
        		refreshActionNeeded = true;
        		
    			// The maximum age is 0 when track info was involved, otherwise one day: 24 × 60 ×
    			// 60 × 1000 = 86,400,000 ms.
    			loadPlaylist(
    					showingTrackInfo || trackInfoWasDisplayed ? 0 : 24L * 60L * 60L * 1000L);
        	}
        	else
	        {
	    		// A playlist that is not expandable is built directly from the four resource
	    		// arrays and shown at once.
	    		playlist = new PlaylistBuilder(this)
	    			.setName("Podcast13516/podcast_playlist_490533_520144_13516")
	    			.setTracks(
	    					this, 
	    					R.array.Podcast13516_track_files, 
	    					R.array.Podcast13516_track_titles,
	                        R.array.Podcast13516_track_descriptions,
	                        R.array.Podcast13516_track_types)
	    			.setExpandMode(ExpandMode.MANUAL)
	                .setShuffleMode(getShuffleMode())
		            .setRepeatMode(RepeatMode.OFF)
	                .setDetailActivity("com.mivorio.dev520144.app490533.Podcast13516_Episode")
	    			.build();

		        updateListAdapter(listView);
	        }
        }
        else
        {
        	// Only a fresh start recomputes the flags here; a recreated activity keeps the values
        	// restored from the bundle.
        	if (savedInstance == null)
	        {
        		playlistExpandable = 
    				Playlist.isExpandable(
    					this, 
    					R.array.Podcast13516_track_types, 
    					R.array.Podcast13516_track_files);
        		refreshActionNeeded = playlistExpandable;
	        }
        	// Shows the spinner if the manager is expanding, for example when the screen is
        	// recreated during a refresh.
        	if (Podcast13516_PlaylistManager.isExpanding(this))
        	{ 
	        	showRefreshProgress();
        	}
        }

        // The volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
     	LifecycleTracker.onCreate(
     			this, 
     			(LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
        
		WindowManager wm =
	            (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null)
	    {
		    // Records the rotation the activity was created with.
		    lastRotation = display.getRotation();
	    }
    }
    
    @Override
    public void onCreateContextMenu(
    		ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position;
        // Menu items below are added with the unshifted info.position as their id, and
        // onContextItemSelected adds the offset again, so both sides use the same shift.
        pos += positionOffset;
        
        // Bounds check
        if (null != playlist && playlist.isValidIndex(pos))
        {
    		AudioItem audioItem = playlist.getItem(pos);
        	if (audioItem != null)
        		menu.setHeaderTitle(audioItem.getTitle());
        	else
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
            
            // Without a bound cache service only the Share item can be added.
            if (null != audioCacheService)
            {
	            // This branch covers remote downloadable items not yet cached; the else branch
	            // covers local, cached or non-downloadable items.
	            if (audioItem != null && 
	            		audioItem.isDownloadable() && 
	            		!audioItem.isLocalFile() && 
	            		!audioCacheService.isCached(audioItem.getUri()))
	            {
	                if (showCacheOptions)
	                {
		            	String url = audioItem.getUri();
		                boolean canDownload = false;
                        if (null != audioCacheService)
		                {
                        	CacheStatus status = 
                        		audioCacheService.getStatus(url);
                        	// Download is offered only when the item is not queued, downloading,
                        	// downloaded or playing.
                        	canDownload =
                        			status != CacheStatus.QUEUED &&
                        			status != CacheStatus.DOWNLOADING &&
                        			status != CacheStatus.DOWNLOADED &&
                        			status != CacheStatus.PLAYING;
		                }
		                if (canDownload)
		                {
            				// Download-and-play is hidden while the item is streaming; plain
            				// download stays available.
            				if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING)
            				{
		                		menu.add(
		                				11, // Download and play
		                				info.position, 
		                				0, 
		                				R.string.audio_context_menu_download_and_play);
            				}
	                		menu.add(
	                				12, // Download
	                				info.position, 
	                				0, 
	                				R.string.audio_context_menu_download);
		                }
	                }
	                
	                boolean cancellable = false;
        			String url = audioItem.getUri();
                    if (null != audioCacheService)
                    {
                    	CacheStatus status = audioCacheService.getStatus(url);
                    	// Cancel is offered only while the item is downloading.
                    	cancellable = status == CacheStatus.DOWNLOADING;
                    }
	                if (cancellable)
	                {
                		menu.add(
                				13, // Cancel download
                				info.position, 
                				0, 
                				R.string.audio_context_menu_cancel_download);
	                }
	                
	                boolean canStream = false;
                	String fromUri = audioItem.getUri();
                    if (null != audioCacheService)
                	{
                    	CacheStatus status = 
                    		audioCacheService.getStatus(fromUri);
                    	// Stream is offered unless the item is already streaming, downloading,
                    	// downloaded or playing.
                    	canStream =
                    			status != CacheStatus.STREAMING && 
                    			status != CacheStatus.DOWNLOADING &&
                    			status != CacheStatus.DOWNLOADED &&
                    			status != CacheStatus.PLAYING;
                	}
	                if (canStream)
	                {
	                    menu.add(
	                    		14, // Stream
	                    		info.position, 
	                    		0, 
	                    		R.string.audio_context_menu_stream);
	                }

	                // True only when the service plays this playlist and the row is its current
	                // index.
	                boolean isCurrentTrack = 
	                		audioService != null && 
	                		playlist.isSamePlaylist(audioService.getPlaylist()) && 
	                		playlist.isCurrentIndex(pos);
	                if (isCurrentTrack && audioService.isPlaying())
	                {
	                	menu.add(
	                			16, // Pause
	                			info.position, 
	                			0, 
	                			R.string.audio_context_menu_pause);
	                }
	                // Stop appears while playing or paused, and Rewind as well once the position
	                // is past 0.
	                if (isCurrentTrack && 
	                		(audioService.isPlaying() || audioService.isPaused()))
	                {
	                	menu.add(
	                			17, // Stop
	                			info.position, 
	                			0, 
	                			R.string.audio_context_menu_stop);
	                	if (audioService != null && audioService.getPosition() > 0)
	                	{
	                		menu.add(
	                				18, // Rewind
	                				info.position, 
	                				0, 
	                				R.string.audio_context_menu_rewind);
	                	}
	                }
	                else if (audioCacheService.getProgress(audioItem.getUri()) > 0)
	                {
	                	// For any other track, Rewind appears when a saved cache position exists.
	                	menu.add(
	                			18, // Rewind
	                			info.position, 
	                			0, 
	                			R.string.audio_context_menu_rewind);
	                }
	            }
	            else
	            {
	                boolean isCurrentTrack = 
	                		audioService != null && 
	                		playlist.isSamePlaylist(audioService.getPlaylist()) && 
	                		playlist.isCurrentIndex(pos);
	                // This branch decides by the playlist's own playback state rather than by
	                // asking the service.
	                PlaybackState playbackState = playlist.getState();
	                // Play is offered for any row except the current track while it is playing.
	                if (!isCurrentTrack || playbackState != PlaybackState.Playing)
	                {
	                	menu.add(
	                			15, // Play
	                			info.position, 
	                			0, 
	                			R.string.audio_context_menu_play);
	                }
	                if (isCurrentTrack)
	                {
	                	// Pause is offered while the current track is playing or preparing.
	                	if (playbackState == PlaybackState.Playing || 
	                			playbackState == PlaybackState.Preparing)
	                	{
	                		menu.add(
	                				16, // Pause
	                				info.position, 
	                				0, 
	                				R.string.audio_context_menu_pause);
	                	}
	                	if (playbackState != PlaybackState.Stopped)
	                	{
	                		menu.add(
	                				17, // Stop
	                				info.position, 
	                				0, 
	                				R.string.audio_context_menu_stop);
	                	}
	                	if (audioService != null && audioService.getPosition() > 0)
	                	{
	                		menu.add(
	                				18, // Rewind
	                				info.position, 
	                				0, 
	                				R.string.audio_context_menu_rewind);
	                	}
	                }
	                else if (audioCacheService.getProgress(audioItem.getUri()) > 0)
	                {
	                	menu.add(
	                			18, // Rewind
	                			info.position, 
	                			0, 
	                			R.string.audio_context_menu_rewind);
	                }
	                // Delete is offered only for items in the cache.
	                if (audioItem != null && audioCacheService.isCached(audioItem.getUri()))
	                {
	                	menu.add(
	                			19, // Delete downloaded file
	                			info.position, 
	                			0, 
	                			R.string.audio_context_menu_delete);
	                }
	            }
            }
        
	        // Share is added for any valid row, whether or not a cache service is bound.
	        if (sharingEnabled)
	        {
	            menu.add(
	            		4, // Share
	            		info.position, 
	            		0, 
	            		R.string.audio_context_menu_share);
	        }
        }
    }
    
    /**
     * Creates a dialog box. 
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        
        switch(id) 
        {
        case DIALOG_ERROR_WITH_SPANNABLE_MSG:
			dialog = DialogFactory.createDialog(this);
			break;
        case DIALOG_TRACK_INFO:
        	// The inflated view is kept in a field so onPrepareDialog can fill it and
        	// onSaveInstanceState can read its scroll position.
        	trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            		.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
            .setPositiveButton(
            		android.R.string.ok, 
            		new TrackInfoOkListener3(this))
            .setOnCancelListener(new TrackInfoCancelListener3(this))
            .create();
        	break;
        case DIALOG_GETTING_TRACK_INFO:
        	// An indeterminate progress dialog covers the retrieval started in onPrepareDialog;
        	// its cancel listener handles the user backing out.
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(this.getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(
        			new ProgressCancelListener4(this));
        	break;
		default:
        	dialog = super.onCreateDialog(id);
	    	break;
		}
        return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) 
	{
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.podcast_list_options_menu, menu);

        // shareMenuEnabled starts false, so the share item is removed unless that flag is set.
        boolean showShare = shareMenuEnabled;
        if (showShare)
        {
	        // Set file with share history to the provider and set the share intent.
        	MenuItem actionItem = menu.findItem(R.id.share);
	        if (actionItem != null)
	        {
	            ShareActionProvider actionProvider = 
	            		(ShareActionProvider) actionItem.getActionProvider();
	            if (null != actionProvider)
	            {
	            	actionProvider.a("share_history.xml");
	            	
	                Intent shareIntent = buildShareIntent();
	    	        actionProvider.a(shareIntent);
	            }
	        }
        }
        else
        {
        	menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(mi, menu);
		// The refresh item is kept only when the playlist is expandable, and a spinner requested
		// earlier is started now that the item exists.
		if (refreshActionNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			// Cleared so showRefreshProgress and hideRefreshProgress do not touch a removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        
        boolean result = super.onCreateOptionsMenu(menu);
        
        return result;
	}

	private Intent buildShareIntent()
	{
        String displayStatus = "";
        // Takes the service's now-playing text and current item URI first, then the playlist's
        // current item, then the action bar title.
        if (audioService != null && audioService.isActive())
        {
    		String title = audioService.getNowPlayingText();
    		// The no_track placeholder text is not shared; with now-playing text "Song" and URI
    		// "u" the result is listening_to("Song") followed by " u".
    		if (null != title && 
    				title.length() > 0 && 
    				!title.equals(getString(R.string.no_track)))
    		{
        		displayStatus = 
        				getString(R.string.listening_to, title);
    		}
    		
			AudioItem audioItem = audioService.getCurrentItem();
			if (null != audioItem)
			{
				if (displayStatus.length() > 0) displayStatus += " ";
				displayStatus += audioItem.getUri();
			}
        }
        else if (null != playlist && playlist.getCurrentIndex() != -1)
        {
        	AudioItem audioItem = 
        			playlist.getCurrentItem();
        	// Used when the service is inactive but the playlist has a current index.
        	displayStatus = buildTrackDisplayText(audioItem);
        }
        
    	if (displayStatus.length() == 0)
    	{
    		displayStatus = 
    			getString(
    					R.string.listening_to, 
    					ActionBarHelper.getTitle(this, storageLocation));
    	}

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, displayStatus);
        return shareIntent;
	}

	private void showRefreshProgress()
	{
		// The spinner is set when the menu item exists; otherwise refreshInProgress records the
		// request, which onCreateOptionsMenu acts on and onSaveInstanceState keeps.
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
	
	final void hideRefreshProgress()
	{
		// The flag is cleared whether or not the item exists, which also drops a deferred request.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Saves the playlist through the playlist manager.
	 */
	final void savePlaylist()
	{
		// The SAVE intent names the playlist file; the playlist is published as the manager's
		// current one before the service is started.
		Intent intent = new Intent(
				"com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Podcast13516_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", 
				"Podcast13516_playlist.json");
		Podcast13516_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds to the audio service if not bound or binding already.
	 */
	final void startAudioService()
	{
		// The two flags prevent a second bind while one is bound or pending; onStop clears both
		// only when serviceBound is set.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev520144.app490533.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			// Uses the same player type 2 as the activity's other start intents.
			intent.putExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
    @Override
    protected void onDestroy() 
    {        
    	// The tracker is notified before the superclass tears the activity down.
    	LifecycleTracker.onDestroy(this);
    	
        super.onDestroy();
        
        AudioService theAudioService = audioService;
        
        // The track info task is cancelled with interruption and dropped so its callback is not
        // kept alive.
        if (trackInfoTask != null)
        {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        
        trackInfoItem = null;
        
        audioService = null;
        
        if (null != backgroundImage)
        {
        	// Drawables are cleared so the loaded background image can be released with the
        	// activity.
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

	/**
	 * Handles click on list. This brings up the new activity for the specific 
	 * item.
	 */
	@Override
	protected void onListItemClick(
			final ListView listView, 
			final View view, 
			final int position, 
			final long id) 
	{
		// The shifted position indexes the playlist; a negative result opens nothing, but the
		// superclass is still called.
		final int correctedPosition = position + positionOffset;
		
		if (correctedPosition >= 0)
		{
			Intent intent = 
					new Intent(this, Podcast13516_Episode.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			intent.putExtra("TRACK_INDEX", correctedPosition);
			
			// The playlist is published as the manager's current playlist before the episode
			// screen is launched with the index.
			Podcast13516_PlaylistManager.setCurrentPlaylist(playlist);
            
            // The launch goes through LifecycleTracker with a runnable instead of a direct
            // startActivity.
            LifecycleTracker.launch(
            		this, 
            		new ActivityLaunchRunnable(
            				this, 
            				intent));
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
		boolean result = false;
		
        switch (item.getItemId()) 
        {
        // Stop counts as handled even when no service is bound.
        case R.id.stop:
    		if (null != audioService)
        	{
        		startService(new Intent(
        				audioService.getStopAction(), 
        				null, this, audioService.getClass()));
        	}
            result = true;
        	break;

        case R.id.preferences:
        	startActivity(new Intent(this, PodcastPreferences.class));
        	result = true;
        	break;

        case R.id.goto_current_track:
    		// Opens the episode screen only when the service plays this playlist and it has a
    		// current index; otherwise a toast explains.
    		if (null != playlist && audioService != null)
        	{
    			boolean isCurrentPlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				
    			int currentTrack = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentTrack != -1)
				{
	    			Intent intent = 
	    					new Intent(this, Podcast13516_Episode.class);
	    			
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
	    			intent.putExtra("TRACK_INDEX", currentTrack);
	    			
	    			Podcast13516_PlaylistManager.setCurrentPlaylist(playlist);
	    			
		            startActivity(intent);
				}
				else
				{
            		Toast.makeText(
            				this, 
            				R.string.no_current_track, 
            				Toast.LENGTH_LONG).show();
				}
        	}
			else
    		{
        		Toast.makeText(
        				this, 
        				R.string.no_current_track, 
        				Toast.LENGTH_LONG).show();
    		}
        	result = true;
			break;
        	
        case R.id.refresh:
        	// The scroll position and playback state are saved before the playlist is rebuilt by
        	// expansion.
        	savePlaybackState();
        	expandPlaylist();
        	
			Analytics.trackEventWithLabel("Podcast", "Refresh", "Podcast13516");
            Analytics.trackSecondaryEvent("Podcast", "Refresh", null);
        	
            result = true;
			break;
            
        case R.id.share:
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            result = true;
			break;
            
        case R.id.shuffle_mode_on:
        	{
        		ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
        	}
        	break;
        case R.id.shuffle_mode_off:
        	{
        		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        	}
        	break;

        case R.id.repeat_mode_off:
        	// Repeat items change the mode without a toast and count as handled only when a
        	// playlist exists; otherwise they fall through to the helpers below.
        	if (null != playlist)
        	{
    			setRepeatMode(RepeatMode.OFF, null);
                result = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (null != playlist)
        	{
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (null != playlist)
        	{
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
        	}
        	break;

		default:
            break;
        }
        
        // Unhandled items go to ActionBarHelper and then to the superclass; if either handles the
        // item, result becomes true.
        if (!result && 
        		!ActionBarHelper.handleMenuItem(this, item) &&
        		!super.onOptionsItemSelected(item))
        {
        }
        else
        {
        	result = true;
        }
        
        return result;
	}
	
	/**
	 * Saves the list position and the current playback state.
	 */
	private void savePlaybackState()
	{
		// The first visible row and its top pixel offset are saved; index 12 with top -40 later
		// restores row 12 scrolled 40 pixels up through setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        
        SharedPreferences prefs = getPreferences(
        		Context.MODE_PRIVATE);
        if (prefs != null)
        {
        	SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null)
            {
            	prefsEdit.putInt(PREF_SAVED_LIST_INDEX, listIndex);
            	prefsEdit.putInt(PREF_SAVED_LIST_TOP, top);
            	// Player state and current track are written only when a playlist exists; commit
            	// writes synchronously.
            	if (null != playlist)
            	{
                	prefsEdit.putString(PREF_PLAYER_STATE, playlist.getState().name());
                	prefsEdit.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
            	}
            	prefsEdit.commit();
            }
        }
	}
	
	@Override
	protected void onPause() 
	{        
		LifecycleTracker.onPause(this);
		
		super.onPause();

		// Every pause saves the list position, so a later updateListAdapter restores it.
		savePlaybackState();

		isRetainingInstance = false;
	}
	
    @Override
    protected void onPrepareDialog(
    		final int id, Dialog dialog) 
    {        
        super.onPrepareDialog(id, dialog);

        // The track info dialog is filled only while showingTrackInfo is set and the view has been
        // inflated.
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // An empty title shows the no-title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                    	titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                    	titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section shows its heading, divider line and text when the value is
                // non-empty, and hides all three otherwise; the same rule repeats for album, year,
                // stream status and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
            		if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            		if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null)
                    {
                    	artistView.setText(trackInfoArtist);
                    	artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
            		if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            		if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistView != null)
                    {
                    	artistView.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
            		if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
            		if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumView != null)
                    {
                    	albumView.setText(trackInfoAlbum);
                    	albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
            		if (albumHeading != null) albumHeading.setVisibility(View.GONE);
            		if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumView != null)
                    {
                    	albumView.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
            		if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
            		if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearView != null)
                    {
                    	yearView.setText(trackInfoYear);
                    	yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
            		if (yearHeading != null) yearHeading.setVisibility(View.GONE);
            		if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearView != null)
                    {
                    	yearView.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
            		if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
            		if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null)
                    {
                    	shoutcastView.setText(trackInfoShoutcast);
                    	shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
            		if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
            		if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastView != null)
                    {
                    	shoutcastView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
            		if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
            		if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null)
                    {
                    	descriptionView.setText(trackInfoDescription);
                    	descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = 
                        		(ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView)
                        {
                        	// Scrolling is posted so it runs after the description has been laid
                        	// out.
                        	scrollView.post(new ScrollToEndRunnable2(this, scrollView));
                        }
                    }
                }
                else
                {
            		if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
            		if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null)
                    {
                    	descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
        	// Opening the progress dialog starts retrieval for the recorded item; with no item a
        	// runnable is posted and an analytics event is logged.
        	if (trackInfoItem != null)
        	{
        		final AudioItem playlistItem = trackInfoItem;
                // For a live stream, metadata is fetched in a task only when the URL differs from
                // lastTrackUrl; the same URL is shown at once with empty metadata.
                if (playlistItem.getTrackType().isLiveStream())
                {
                  	String fromUri = playlistItem.getUri();
                  	if (isNewTrackUrl(fromUri))
                  	{
	                  	trackInfoItem = playlistItem;
	                  	final MetadataCallback4 metadataCallback = 
	                  			new MetadataCallback4(this, playlistItem);

                  		final MetadataTask metadataTask = 
                      			new MetadataTask(metadataCallback);
                  		trackInfoTask = metadataTask;
	                    // Must run on a separate thread!
	                    metadataTask.execute(playlistItem.getUri());
                  	}
                  	else
                  	{
                     	TrackMetadata trackMetadata = TrackMetadata.empty();
                     	showTrackInfo(playlistItem, trackMetadata);
                  	}
                }
                else
                {
                  	trackInfoItem = playlistItem;
                    final TrackInfoCallback2 trackInfoCallback = 
                    	new TrackInfoCallback2(this, playlistItem);

                    // Assets are opened from the playlist folder: folder "audio" and URI "a.mp3"
                    // give "audio/a.mp3"; an empty or null folder uses the URI alone.
                    if (playlistItem.isAsset())
                    {
                        final AssetInfoTask assetInfoTask = 
                        		new AssetInfoTask(trackInfoCallback);
                    	trackInfoTask = assetInfoTask;
	                    
                    	AssetFileDescriptor afd = null;
	                    try
	                    {
	                 		String filename = playlistItem.getUri();
	                 		final String path = playlist.getFolder();
	                 		if (null != path && !"".equals(path))
	                 		{
	                 			filename = path + "/" + filename;
	                 		}
	                 		afd = getAssets().openFd(filename);
	                 		assetInfoTask.execute(afd);
	                    }
	                    catch (IOException e)
	                    {
	                        // On failure the pending task and item are cleared before an error
	                        // runnable is posted, so saved state does not restart the retrieval.
	                        e.printStackTrace();
		                    trackInfoTask = null;
	                  	  	trackInfoItem = null;
	                    	if (uiHandler != null) uiHandler.post(
	                    			new ErrorPostRunnable(
	                    					this, 
	                    					playlistItem));
	                    }
                    }
                    else
                    {
                        final FileInfoTask fileInfoTask = 
                        		new FileInfoTask(trackInfoCallback);
                    	trackInfoTask = fileInfoTask;

	                 	// Non-asset items are read by FileInfoTask from their URI.
	                 	fileInfoTask.execute(playlistItem.getUri());
                    }
                }
        	}
        	else
        	{
            	if (uiHandler != null) uiHandler.post(
            			new NullItemRunnable2(this));
            	
                Analytics.trackSecondaryEvent(
                		"Podcast", 
                		"Show Track Info",
                		"Error (AudioItem null)");
        	}
        }
        else if (id == DIALOG_ERROR_WITH_SPANNABLE_MSG)
        {
        	// The error dialog's contents are set through DialogFactory.
        	DialogFactory.prepareDialog(dialog);
        }
    }

	boolean isNewTrackUrl(String fromUri) 
	{
		// A null URL is never new; any other URL is new unless it equals lastTrackUrl.
		return fromUri != null && !fromUri.equals(lastTrackUrl);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) 
	{
        // Uses the same condition as the go-to-current-track handler in onOptionsItemSelected, so
        // the item is visible exactly when tapping it opens a track.
        final MenuItem item = menu.findItem(R.id.goto_current_track);

        if (null != item)
        {
    		if (null != playlist && audioService != null)
        	{
    			boolean isCurrentPlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				
    			int currentTrack = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentTrack != -1)
				{
		            item.setVisible(true);
				}
				else
				{
		            item.setVisible(false);
				}
        	}
			else
    		{
	            item.setVisible(false);
    		}
        }
        
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists react on restart: an EXPANDED status expands again, SAVED
		// loads with a one-day maximum age, and other statuses change nothing.
		if (playlistExpandable)
		{
			LifecycleTracker.onRestart();
			
			PlaylistStatus status = Podcast13516_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
    			loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}
	
    @Override
    protected void onRestoreInstanceState(
    		final Bundle savedInstance)
    {
    	// The restored list state is held until onResume, which applies it to the list view.
    	super.onRestoreInstanceState(savedInstance);
    	
    	// Restore list position.
        savedListState = savedInstance.getParcelable(LIST_STATE_KEY);
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Restore list position.
		if (savedListState != null)
		{
	    	// The state is applied once and then dropped so later resumes keep the user's scroll.
	    	getListView().onRestoreInstanceState(savedListState);
	    	savedListState = null;
		}
		
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Marks that the instance is being retained for a configuration change; onPause resets the
		// flag.
		isRetainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Save list position.
    	savedListState = getListView().onSaveInstanceState();
        // The list state goes into the bundle and is also kept in the field.
        outState.putParcelable(LIST_STATE_KEY, savedListState);

        // The item is stored only while a retrieval is pending; its presence makes onCreate treat
        // track info as displayed.
        if (trackInfoItem != null)
        {
        	outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(LAST_BAD7_HTML, lastTrackUrl);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is saved only while the dialog and its view exist.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = 
            	trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView)
            {
            	trackInfoScrollY = scrollView.getScrollY();
            	outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // The refresh and expandable flags let onCreate restore the spinner and menu without
        // asking the manager again.
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, refreshActionNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		LifecycleTracker.onStart(this);
		
        ActionBarHelper.updateActionBar(getSupportActionBar(), storageLocation);
    	
    	// Reads the play mode preference each time the screen starts.
    	playerType = PodcastPreferences.getPlayMode(this);
    		
        // Both services are bound on every start, and each is guarded by its bound and binding
        // flags against a second bind.
        startAudioService();
        if (!cacheServiceBound && !cacheServiceBinding)
	    {
			cacheServiceBinding = true;
			final Intent intent = new Intent(
					"com.mivorio.dev520144.app490533.AudioCache.action.START",
					null, 
    				this,
    				AudioCacheService.class);
		    bindService(
		    		intent, 
		    		cacheServiceConnection, 
		    		Context.BIND_AUTO_CREATE);
	    }

        if (null == cacheReceiver)
        {
			// Each filter lists every action its receiver handles, with the default category.
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast13516$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
			{
		        registerReceiver(cacheReceiver, filter);
			}
    	}
        
        if (null == audioServiceReceiver)
        {
    		IntentFilter filter =
				new IntentFilter(
						"com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev520144.app490533.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast13516$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
		        registerReceiver(audioServiceReceiver, filter);
			}
    	}
        
        if (null == ringtoneReceiver)
        {
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev520144.app490533.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev520144.app490533.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast13516$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
		        registerReceiver(ringtoneReceiver, filter);
			}
		}
        
        if (null == playlistReceiver)
        {
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast13516$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
    	
		// Logs the screen view after binding and registration.
		Analytics.onScreenView(this, "Podcast");
	}

	@Override
    protected void onStop() 
    {        
    	super.onStop();
    	
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && 
			!Podcast13516_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		// The cache load task is cancelled so it does not complete against a stopped activity.
		if (null != cacheLoadTask)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

    	// Unbinds only when bound and resets both flags, so the next onStart binds again.
    	if (serviceBound)
    	{
    		unbindService(audioServiceConnection);
    		serviceBound = false;
			serviceBinding = false;
    	}
    	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    	if (null != adapter)
    	{
    		// The adapter drops its cache service reference before the cache service is unbound;
    		// the cast picks the listener overload.
    		adapter.setCacheService((PlaylistListener) null);
    	}
        if (cacheServiceBound)
		{
	    	unbindService(cacheServiceConnection);
	    	cacheServiceBound = false;
			cacheServiceBinding = false;
		}
        if (null != cacheReceiver)
        {
        	unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }
        if (null != audioServiceReceiver)
        {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (null != ringtoneReceiver)
        {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if (null != playlistReceiver)
        {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        
		// Cached view references are cleared so they are looked up again after restart.
		trackTitleView = null;

        seekBar = null;
        
        // Stops the spinner and clears the deferred spinner request.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);
        
        Analytics.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService theAudioService = audioService;
    }
}
