/*
 * Handles playlist load, expand and save requests one by one on the IntentService worker thread,
 * and intercepts cancel requests on the main thread in onStartCommand so they reach work already
 * running. Progress goes through updateStatus, which sets the instance field and persists the
 * status name in private shared preferences, where the static readStatus helpers can read it from
 * any component. A successful load or expand replaces the static current playlist shared across
 * the process, and expand and save take that playlist as input, so a load or setCurrentPlaylist
 * must precede them. Outcomes are sent as default-category broadcasts; error broadcasts carry the
 * status name and any relevant filename or playlist id.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13537_PlaylistManager extends IntentService {
    // Actions this IntentService can perform
    private static final String ACTION_LOAD =
            "com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.action.CANCEL";
    
    /**
     * Every broadcast sent here adds Intent.CATEGORY_DEFAULT, so a receiver's intent filter has to
     * include that category.
     */
    private static final String ACTION_PLAYLIST_LOADED = 
    		"com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_LOADED"; // WITH FILENAME extra
    private static final String ACTION_PLAYLIST_NOT_LOADED =
    		"com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; // WITH FILENAME and STATUS extras
    private static final String ACTION_PLAYLIST_EXPANDED = 
    		"com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; // WITH PLAYLIST_ID extra
    private static final String ACTION_PLAYLIST_SAVED = 
    		"com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.PLAYLIST_SAVED"; // WITH FILENAME extra
    private static final String ACTION_ERROR = 
    		"com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager.broadcast.ERROR"; // WITH STATUS and optional FILENAME and/or PLAYLIST_ID extras
    
    // Shared preferences holding the service status between invocations
    private static final String PREFS_NAME = 
    		"com.mivorio.dev520144.app490533.Podcast13537.PlaylistManager";
    /**
     * The key holds an enum constant name written by updateStatus and parsed back by readStatus
     * through valueOf, so nothing but PlaylistStatus names should be stored here.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";
    
    // EXTRA Parameters for ACTION_LOAD, ACTION_SAVE, ACTION_EXPAND
    private static final String EXTRA_FILENAME = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Read as a long; ACTION_LOAD falls back to 86400000 ms when absent, and zero or a negative
     * value disables the age check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Each of these four extras is the int id of a string array resource, and ACTION_EXPAND needs
     * all four.
     */
    private static final String EXTRA_FILES_RES_ID = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID";  
    
    /**
     * Takes effect only when the FILENAME extra is not an empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
    		"com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // Current playlist stored here
    private static Playlist currentPlaylist = null;
    
    /**
     * The worker thread writes these fields in onHandleIntent, and the main thread reads them in
     * onStartCommand and onDestroy, which is why they are volatile; status follows the last value
     * given to updateStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The storage object of the most recent load or save, kept so a cancel or destroy can mark it
     * cancelled.
     */
    private volatile PlaylistStorage playlistStore = null;
    /**
     * The builder of the most recent expand, kept so a cancel or destroy can call cancel on it.
     */
    private volatile PlaylistBuilder expander = null;
    /**
     * Set to true only in onStartCommand and never set back by this class, so it also applies to
     * later intents handled by the same instance.
     */
    private volatile boolean cancelled = false;
    
    public Podcast13537_PlaylistManager() {
        super("Podcast13537_PlaylistManager");
    }
    
    /**
     * Because commit writes synchronously, readStatus in this process sees the new value as soon
     * as this returns.
     */
    private void updateStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString(PREFS_KEY_STATUS, newStatus.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * The status extra comes from the field, so callers update status first to include the failure
     * reason; filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent errIntent = new Intent();
		errIntent.setAction(ACTION_ERROR);
		errIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errIntent);        	
    }
    
    /**
     * Yields the playlist only if the load completed, was not cancelled and passes the age check,
     * and otherwise yields null with the reason in status. The time is taken before loading so the
     * read itself does not add to the age. Example: maxAge 86400000 and a file stamped 90000000 ms
     * before now give an age over the limit, so STALE and null; a future timestamp gives a
     * negative age, also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist result = null;
    	playlistStore = new PlaylistStorage();
    	if (playlistStore != null) {
    		try {
    			long now = System.currentTimeMillis();
    			playlistStore.load(this, filename);
    			if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
    				long fileAge = now - playlistStore.timestamp;
    				if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
    					updateStatus(PlaylistStatus.STALE);
    				}
    				else {
    					result = playlistStore.getPlaylist(this);
    					updateStatus(PlaylistStatus.FRESH);
    				}
    			}
    			else if (!playlistStore.isCancelled()) {
    				// A cancelled load keeps its status unchanged here, leaving onHandleIntent to
    				// record CANCELLED_LOADING.
    				updateStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    		catch (FileNotFoundException e) {
    			// FileNotFoundException extends IOException, so its catch has to come first; the
    			// opposite order fails to compile.
    			updateStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    			updateStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	return result;
    }
    
    /**
     * Fails with ERROR_SAVING before touching storage if the playlist is null or the filename is
     * null or empty; otherwise writes through a fresh PlaylistStorage and ends in SAVED or
     * ERROR_SAVING with a matching broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
    	if (playlistToSave == null || filename == null || "".equals(filename)) {
    		updateStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
    	else {
    		updateStatus(PlaylistStatus.SAVING);
    		// Kept in the field so onStartCommand can cancel it, whereas onDestroy leaves it
    		// running while status is SAVING.
    		playlistStore = new PlaylistStorage(playlistToSave);
    		if (playlistStore != null) {
    			try {
    				playlistStore.save(this, filename);				
    				// Status moves on only when save returns without throwing.
    				updateStatus(PlaylistStatus.SAVED);
    				
    				Intent i = new Intent();
    				i.setAction(ACTION_PLAYLIST_SAVED);
    				i.addCategory(Intent.CATEGORY_DEFAULT);
    				i.putExtra(EXTRA_FILENAME, filename);
    				sendBroadcast(i);
    				
    			}
    			catch (IOException e) {
    				e.printStackTrace();
    				updateStatus(PlaylistStatus.ERROR_SAVING);
    				broadcastError(filename, null);
    			}
    		}
    	}
    }

    /**
     * Being static, the playlist is shared by all instances of this service in the process and
     * remains after the service is destroyed.
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
    	currentPlaylist = newCurrentPlaylist;
    }
    
    /**
     * These helpers use the persisted status instead of the instance field, so any ContextWrapper
     * can call them whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper s) {
    	return (readStatus(s) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper s) {
    	PlaylistStatus status = readStatus(s);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper s) {
    	PlaylistStatus status = readStatus(s);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * UNKNOWN is returned until some status has been stored; a stored value that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
    		result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return result;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	// A pending or running load is cancelled on destroy, while storage is left untouched when
    	// status is SAVING so a write can complete.
    	if (status != PlaylistStatus.SAVING && playlistStore != null && 
    			(playlistStore.isPending() || playlistStore.isRunning())) {
    		playlistStore.state = CancelState.CANCELLED;
    	}
    	if (expander != null && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Done here instead of in onHandleIntent because onStartCommand runs on the main
			// thread when the intent arrives, while queued intents wait for earlier work to
			// finish.
			if (ACTION_CANCEL.equals(action)) {
				// Special case processing of 'cancel'. This is high priority and
				// will stop any operation
				cancelled = true;
				// If we're loading a playlist, set cancelled state to stop any reads 
				// If we're expanding a playlist, set cancelled state to stop any scans
				if (playlistStore != null) {
					playlistStore.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Requests a stop; onDestroy then cancels anything still pending or running.
				stopSelf();
			}
		}
		// The cancel intent is still handed to super and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			// Persisted up front so isLoadingOrExpanding reports true throughout the load.
    			updateStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra(EXTRA_FILENAME);
    			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
    					86400000L);
    			// A missing or empty filename fails without calling loadPlaylist; when it is null,
    			// the error broadcast has no filename extra.
    			if (filename == null || "".equals(filename)) {
    				updateStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			}
    			else {
    				// Once loading returns, any cancel flag overrides the result, so a playlist
    				// read before the cancel is discarded and the current playlist stays as it
    				// was.
    				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
    				// If load has been cancelled
    				if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || 
    						(expander != null && expander.isCancelled())) {
    					updateStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);
    				}
    				else if (playlist != null) {
    					// Update current playlist
    					currentPlaylist = playlist;
    					Intent i = new Intent();
    					i.setAction(ACTION_PLAYLIST_LOADED);
    					i.addCategory(Intent.CATEGORY_DEFAULT);
    					i.putExtra(EXTRA_FILENAME, filename);
    					sendBroadcast(i);        	
    				}
    				else {
    					// The status extra holds whatever loadPlaylist recorded, such as STALE,
    					// NOT_FOUND or ERROR_LOADING, telling receivers why nothing was loaded.
    					Intent i = new Intent();
    					i.setAction(ACTION_PLAYLIST_NOT_LOADED);
    					i.addCategory(Intent.CATEGORY_DEFAULT);
    					i.putExtra(EXTRA_STATUS, status.name());
    					i.putExtra(EXTRA_FILENAME, filename);
    					sendBroadcast(i);        	
    				}
    			}
    		}
    		else if (ACTION_EXPAND.equals(action)) {
    			// Expansion starts from the static current playlist, so a successful load or
    			// setCurrentPlaylist call must have happened first.
    			updateStatus(PlaylistStatus.EXPANDING);
    			Playlist basePlaylist = currentPlaylist;
    			if (basePlaylist == null) {
    				updateStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
    			}
    			else {
    				String basePlaylistId = basePlaylist.getId();
    	    		// A missing id falls back to 0, which is not a valid resource id, so
    	    		// getStringArray would throw Resources.NotFoundException; callers must supply
    	    		// all four.
    	    		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    	    		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    	    		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    	    		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    	    		String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
    	    		// An empty filename disables saving, but a null filename does not, and
    	    		// savePlaylist then fails it with ERROR_SAVING.
    	    		boolean saveAfterExpanding = "".equals(expandedFilename) ? false : 
    	    			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    	    		
        			Playlist expandedPlaylist = null;
    				// If cancelled(state can be set from onStartCommand)
    				if (cancelled) {
    					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, basePlaylist.getId());
    				}
    				else if (basePlaylist != null) {
    					Resources appResources = getResources();
    					if (appResources != null) {
    						// The builder begins with the base id and title, copies tracks,
    						// last-modified time, description and image URL, then addTracks
    						// appends entries from the four arrays before build.
    						expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());
    						if (expander != null) {
    							// Read from app resources the 4 arrays with data
    							String filenameData[] = appResources.getStringArray(filesResId);
    							String titleData[] = appResources.getStringArray(titlesResId);
    							String descriptionData[] = appResources.getStringArray(descriptionsResId);
    							String trackTypeData[] = appResources.getStringArray(trackTypesResId);    			
    							expandedPlaylist = 
    									expander.setTracks(basePlaylist.getTracks()).
        									setLastModified(basePlaylist.getLastModified()).
        									setDescription(basePlaylist.getDescription()).
        									setImageUrl(basePlaylist.getImageUrl()).
    										addTracks(filenameData, titleData, descriptionData, trackTypeData).
    										build();     	
    						}
    					}				
    				}
    				// If cancelled from expander(state can be set from onStartCommand)
    				if (expander != null && expander.isCancelled()) {
    					// Checked after the build, so a cancel arriving mid-build throws away the
    					// result even if build returned a playlist.
    					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, basePlaylistId);
    				}
    				else if (expandedPlaylist != null) {
    					// Status is set to EXPANDED before the broadcast and then changes to
    					// SAVING and SAVED or ERROR_SAVING when a save follows.
    					updateStatus(PlaylistStatus.EXPANDED);
    					if (expandedPlaylist != null) {
        					// Update current playlist
        					currentPlaylist = expandedPlaylist;
    						// Send broadcast
    						Intent i = new Intent();
    						i.setAction(ACTION_PLAYLIST_EXPANDED);
    						i.addCategory(Intent.CATEGORY_DEFAULT);
    						// Broadcast contains ONLY the playlist ID as proof of success
    						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());        	
    						sendBroadcast(i);        	
    					}
    					// The save happens in the same worker call, after the expanded broadcast,
    					// and sends its own saved or error broadcast.
    					if (saveAfterExpanding) {
    						// Save playlist to expandedFilename
    						savePlaylist(expandedPlaylist, expandedFilename);
    					}
    				}
    				else {
    					// Reached when build returned null or resources were unavailable, so no
    					// playlist came out.
    					updateStatus(PlaylistStatus.ERROR_EXPANDING);
        				broadcastError(null, basePlaylistId);
    				}
    			}
    		}
    		else if (ACTION_SAVE.equals(action)) {
    			// Saves the static current playlist; a null playlist or a missing filename ends in
    			// ERROR_SAVING.
    			updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    		}
    		else if (ACTION_CANCEL.equals(action)) {
    			// Already handled in onStartCommand. 
    		}
    	}
    }
}
