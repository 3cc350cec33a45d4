/*
 * Serves playlist load, expand and save requests sequentially on an IntentService worker thread,
 * announcing each result by broadcast. setStatus stores each PlaylistStatus in a volatile field
 * and in private SharedPreferences, which the static queries read from any context. EXPAND and
 * SAVE work on a static playlist filled by a successful LOAD, EXPAND or setCurrentPlaylist, so one
 * of those must run first. CANCEL takes effect in onStartCommand: it sets a flag, cancels the file
 * task and builder, and stops the service.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13535_PlaylistManager extends IntentService {

	/**
	 * Actions for onHandleIntent; CANCEL is caught earlier in onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.action.CANCEL";
	
	/**
	 * EXPAND reads the four resource-id extras; STATUS holds a PlaylistStatus name in error and
	 * not-loaded broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS";
	
	/**
	 * All use CATEGORY_DEFAULT; LOADED and SAVED carry the filename, EXPANDED the playlist id,
	 * NOT_LOADED and ERROR the status.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager.broadcast.ERROR";

	/**
	 * Status persists here under KEY_STATUS so getStatus can read it after this instance is gone.
	 */
	private static final String SHARED_PREFS_NAME = "com.mivorio.dev520144.app490533.Podcast13535.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Shared between the worker thread and the main-thread callbacks onStartCommand and onDestroy,
	 * hence volatile.
	 */
	private volatile PlaylistStorage fileTask;
	private volatile PlaylistBuilder expander;
	/**
	 * Only a CANCEL sets it and nothing clears it, so each later LOAD or EXPAND in this instance
	 * is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Read by onDestroy and by the broadcasts; the preferences hold the same value for the static
	 * queries.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it lives on past this service instance; replaced only by setCurrentPlaylist or a
	 * successful LOAD or EXPAND.
	 */
	private static Playlist currentPlaylist;
    
    public Podcast13535_PlaylistManager() {
        super("Podcast13535_PlaylistManager");
    }

    static Playlist getCurrentPlaylist(){
    	return currentPlaylist;
    }
    
    /**
     * Returns null when the file is missing, unreadable, cancelled, failed or too old, so callers
     * must check status to learn which. A cancelled read sets no status here, so it
     * stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
    	Playlist playlist = null;
    	
    	fileTask = new PlaylistStorage();
    	if (fileTask != null) {
    		try {
    			// now is taken before the read. Example: a limit of 3,600,000 ms and a timestamp
    			// 1,800,000 ms before now gives age 1,800,000, within range, so status is FRESH.
    			long now = System.currentTimeMillis();
    			fileTask.load(this, filename);
    			if (!fileTask.isCancelled() && !fileTask.hasFailed()) {
    				long age = now - fileTask.timestamp;
	    			// A limit of 0 or less turns the age check off; otherwise a timestamp later
	    			// than now gives a negative age and counts as stale.
	    			if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
		    			playlist = fileTask.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
	    			} else {
	    				setStatus(PlaylistStatus.STALE);
	    			}
    			} else if (!fileTask.isCancelled()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
			} catch (FileNotFoundException e) {
				// Kept apart from other IOExceptions so receivers see NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(KEY_STATUS)) {
				String value = sharedPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(value);				
			}
		}
		
		return result;
	}

	/**
	 * Lets other code supply the playlist for EXPAND and SAVE without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist){
		Podcast13535_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Any of a null playlist, null or empty filename, or IOException leads to ERROR_SAVING and an
	 * error broadcast. The write's task becomes fileTask, so CANCEL can reach it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
        	fileTask = new PlaylistStorage(playlist);
        	if (fileTask != null) {
        		try {
        			fileTask.save(this, filename);
        			
        			setStatus(PlaylistStatus.SAVED);
        			
        			Intent broadcastIntent = new Intent();
        			broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        			
        			sendBroadcast(broadcastIntent);
        			return;
    			} catch (IOException e) {
    				e.printStackTrace();
				}
        	}
    	}

    	// Only failure paths get here, since success returns; status is set first because
    	// broadcastError sends it.
    	setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
    
	/**
	 * commit is synchronous, so the stored value is in place when this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(KEY_STATUS, newStatus.name());
				prefsEdit.commit();
			}
		}
	}

	/**
	 * Callers set the failure status before calling, as it is sent as is; null filename or id is
	 * left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These helpers read only the persisted status, so they answer even when the service is not
	 * running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		//A save in progress is left to finish; other file work is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
				fileTask.state = CancelState.CANCELLED;
			}
		}
		// Cancelled whatever the status, even when an expand would have saved afterwards.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    /**
     * IntentService calls this on one worker thread per intent in turn; a null intent or
     * unrecognised action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        
    	final String action = intent.getAction();
    	String filename;
    	Playlist playlist;

    	if (ACTION_LOAD.equals(action)) {
    		// Stored before the filename is checked, so isLoadingOrExpanding is true straight
    		// away.
    		setStatus(PlaylistStatus.LOADING);

    		filename = intent.getStringExtra(EXTRA_FILENAME);
    		// Defaults to DateUtils.DAY_IN_MILLIS, 86,400,000 ms; 0 or less accepts any age.
    		long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,DateUtils.DAY_IN_MILLIS);

    		if (filename == null || "".equals(filename)) {
    			setStatus(PlaylistStatus.ERROR_LOADING);
    			broadcastError(filename, null);
    			return;
    		}

    		playlist = loadPlaylist(filename, maxAgeMilliSecs);

    		// A CANCEL during the read, or an expander cancelled earlier in this instance,
    		// overrides whatever was read.
    		if (cancelled || (fileTask != null && fileTask.isCancelled())
    	    		|| (expander != null && expander.isCancelled())) {
    			setStatus(PlaylistStatus.CANCELLED_LOADING);
    			broadcastError(filename, null);
    			return;
    		}
	    	// FRESH, set in loadPlaylist, remains the status on success.
	    	if (playlist != null) {
		    	if (playlist != null) {
					Intent broadcastIntent = new Intent();
	    			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
	    			currentPlaylist = playlist;
	    			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	
	    			sendBroadcast(broadcastIntent);
	    		}
	    	} else {
		    	// STATUS explains the failure, such as STALE, NOT_FOUND or ERROR_LOADING.
		    	Intent broadcastIntent = new Intent();
		    	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		    	sendBroadcast(broadcastIntent);
	    	}
        } else if (ACTION_EXPAND.equals(action)) {
    		// Set before anything else so isExpanding is true throughout.
    		setStatus(PlaylistStatus.EXPANDING);

        	// Without a current playlist the error broadcast has neither filename nor id.
        	playlist = currentPlaylist;
        	if (playlist == null) {
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
    			broadcastError(null, null);
    			return;
    		}

        	String playlistId = playlist.getId();
        	
        	// Missing extras default to 0, which names no resource, so all four ids must be
        	// supplied for getStringArray to succeed.
        	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	
        	filename = intent.getStringExtra(EXTRA_FILENAME);
        	boolean saveAfterExpanding = false;
        
        	// A null filename passes this test; if saving was asked for, savePlaylist then fails
        	// with ERROR_SAVING.
        	if (!"".equals(filename)) {
	    		saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    	}
        	
    		// Setting playlist to null skips the build, and control goes on to the final check: it
    		// then sets CANCELLED_EXPANDING if an expander from an earlier request is cancelled,
    		// else ERROR_EXPANDING, and broadcasts an error again.
    		if (cancelled) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, playlist.getId());
    			playlist = null;
    		}
        	
	    	if (playlist != null) {
	    		Resources res = getResources();
	    		if (res != null) {
	    			expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
	    			if (expander != null) {
		    			String[] files = res.getStringArray(filesResId);
		    			String[] titles = res.getStringArray(titlesResId);
		    			String[] descriptions = res.getStringArray(descriptionsResId);
		    			String[] trackTypes = res.getStringArray(trackTypesResId);
		    			// Builds a new playlist from the current one's link, description, image
		    			// URL and tracks plus the tracks in the four arrays.
		    			playlist = expander.setLink(playlist.getLink()).setDescription(playlist.getDescription())
		    					.setImageUrl(playlist.getImageUrl()).setTracks(playlist.getTracks()).addTracks(files, titles, 
		    							descriptions, trackTypes).build();
	    			} else {
	    				playlist = null;
	    			}
	    		} else {
	    			playlist = null;
	    		}
	    	}
	
    		// A cancelled builder outranks a finished build, so currentPlaylist keeps its old
    		// value.
    		if (expander != null && expander.isCancelled()) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, playlistId);
    		} else if (playlist != null) {
    			setStatus(PlaylistStatus.EXPANDED);

    	    	if (playlist != null) {
    				Intent broadcastIntent = new Intent();
        			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    	    		currentPlaylist = playlist;
        			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

        			sendBroadcast(broadcastIntent);
    	    	}
    	    	
    	    	// Runs after the EXPANDED broadcast; ends in SAVED or ERROR_SAVING.
    	    	if (saveAfterExpanding) {
        			savePlaylist(playlist, filename);    	    		
    	    	}
    		} else {
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
    			broadcastError(null, playlistId);
    		}
        } else if (ACTION_SAVE.equals(action)) {
    		// Set before savePlaylist checks its arguments, so isSavingOrExpanding is true even if
    		// the request then fails.
    		setStatus(PlaylistStatus.SAVING);

    		playlist = currentPlaylist;
			filename = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(playlist, filename);    	    		
        } else if (ACTION_CANCEL.equals(action)) {
        	//Cancelling is handled in onStartCommand.
        } 
    }

    /**
     * Runs on the main thread ahead of the queue, so a CANCEL affects the intent currently being
     * handled.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();

	    	if (ACTION_CANCEL.equals(action)) {
	    		cancelled = true;

	    		//Cancel the loading/saving immediately
	        	if (fileTask != null) {
					fileTask.state = CancelState.CANCELLED;
	        	}
	        	
	        	//Cancel the expander immediately
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	
	        	// onDestroy follows and cancels whatever task is still pending or running.
	        	stopSelf();
	    	}
    	}

    	// Passing every intent on lets IntentService queue it, CANCEL included.
    	return super.onStartCommand(intent, flags, startId);
	}
}
