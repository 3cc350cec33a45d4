/*
 * Loads, expands and saves one shared playlist as an IntentService, handling one queued intent at
 * a time on its worker thread and reporting each outcome by broadcast. onHandleIntent dispatches
 * on the action. LOAD reads a stored file into the static current playlist, EXPAND rebuilds that
 * playlist with tracks from four string-array resources, and SAVE writes it out. Each step records
 * a PlaylistStatus both in a volatile field and in SharedPreferences, so other components can poll
 * it through the static helpers. A CANCEL intent is intercepted in onStartCommand on the main
 * thread, which flags the active storage or builder so the worker stops early.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13517_PlaylistManager extends IntentService {
		
    /**
     * Shared by every instance and every caller in the package: LOAD and EXPAND replace it, and
     * EXPAND and SAVE read it. It is a plain static field, not volatile, and is written on the
     * worker thread.
     */
    private static Playlist currentPlaylist = null;	
	
	/**
	 * Mirror of the last value passed to setStatus. broadcastError and the NOT_LOADED broadcast
	 * read it, so a status must be set before either is sent. It is volatile because onDestroy
	 * reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent in onStartCommand. As an instance field, it starts as false in
	 * each new service instance.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Storage object of the most recent load or save, kept in a field so onStartCommand and
	 * onDestroy can mark it cancelled from the main thread while the worker uses it.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Builder of the most recent EXPAND, kept for the same cross-thread cancellation.
	 */
	private volatile PlaylistBuilder playlistExpander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
   	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Podcast13517_PlaylistManager.currentPlaylist = currentPlaylist;
   	}

	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public Podcast13517_PlaylistManager() {
		super("Podcast13517_PlaylistManager");
	}
					
    @Override
    public void onCreate() {
    	
        super.onCreate();
    }  

	@Override
	public void onDestroy() {
		
		// A pending or running storage job is marked cancelled unless the status is SAVING, so a
		// save in progress is left to finish.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {	
			playlistStore.state = CancelState.CANCELLED ;
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {	
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Returns the playlist only when the load succeeded and is young enough; otherwise it returns
	 * null and leaves the reason in the status. A cancelled load sets no status here, so the
	 * status stays LOADING and the caller's cancellation check decides the outcome.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		
	    // Assigned to the field before load() so that a CANCEL arriving during the read can reach
	    // it.
	    playlistStore = new PlaylistStorage();
	    
		if (playlistStore != null) {
			
			try {
				// The clock is read before load(), so the age below is measured from when the
				// request started rather than from when reading finished.
				long cacheTimestamp = System.currentTimeMillis();
				
				playlistStore.load(this, fileName);
				
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					
					// If playlist is to be used only if not older than the specified maximum age,
					// then check age of cached file
					
					long age = cacheTimestamp - playlistStore.timestamp;
					// A non-positive maximum disables the age check. With the default of
					// 86,400,000 ms, a file stamped 90,000,000 ms before the start fails the check
					// and yields STALE with a null result. A stamp later than the start clock
					// gives a negative age and is also STALE.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (!playlistStore.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file is reported as NOT_FOUND rather than as a generic load error.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {			
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so it reflects the last step of any instance even
	 * while the service is not running. With no stored value it returns UNKNOWN, and a stored
	 * string naming no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {		
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
		// Mode 0 is Context.MODE_PRIVATE; the preferences name must match the one used in
		// setStatus.
		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager", 0);
    	
    	if (prefs != null && prefs.contains("STATUS")) {
    		String key = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(key);
     	}
    	
    	return status;
	}	
	
	/**
	 * Updates the in-memory status and writes its enum name under STATUS. commit() writes
	 * synchronously on the calling thread, so a poller sees the new value once this returns; its
	 * boolean result is not checked.
	 */
	private void setStatus(PlaylistStatus status) {		
		this.status = status;
    	
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager", 0);
    	
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}	
		}		
	}	
	
	/**
	 * A null playlist, or a null or empty name, fails at once with ERROR_SAVING and an error
	 * broadcast carrying whatever name was given. Otherwise the playlist is written through a new
	 * PlaylistStorage, which is kept in the field so CANCEL can reach it, and success is announced
	 * with PLAYLIST_SAVED naming the file.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		playlistStore = new PlaylistStorage(playlist);
		
		if (playlistStore == null)
			return;		
		
		try {
			playlistStore.save(this, fileName);
			
			// SAVED is recorded before the broadcast, so a receiver that polls getStatus already
			// sees it.
			setStatus(PlaylistStatus.SAVED);

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);

			sendBroadcast(broadcastIntent);		
			
		}
		catch (IOException e) {		
			e.printStackTrace();			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}		
	}
	
	/**
	 * Sends the shared ERROR action with the current status field as the reason, so callers set
	 * the failure status first. The file name and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId){
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);	
		broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
		
		if (fileName != null)
			broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);

		if (playlistId != null)
			broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);								
	}
	
	/**
	 * These checks read the persisted value, so each costs one SharedPreferences lookup through
	 * getStatus and works from any component holding a ContextWrapper.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order. Each action
	 * first sets an in-progress status, then reports its result by broadcast. Broadcast actions
	 * and the preferences name are specific to this class, while the extra keys are the same ones
	 * the sibling manager uses.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {		
		if (intent != null) {			
			final String action = intent.getAction();
						
			if ("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.action.LOAD".equals(action)) {
								
				setStatus(PlaylistStatus.LOADING);				
				Playlist playlist = null;		
				
				String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");												
				// When the extra is absent, the maximum age defaults to 24 * 60 * 60 * 1000 =
				// 86,400,000 ms, one day.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 *60 * 1000);
								
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);				
				}
				else {					
					playlist = loadPlaylist(fileName, maxAgeMillisecs);
					
					// Cancellation takes precedence over any result: even a playlist that did load
					// is dropped, and CANCELLED_LOADING is broadcast as an error.
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {	
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);								
					}
					else if (playlist != null) {						
						if (playlist != null) {
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The loaded playlist becomes the shared current one before the
							// broadcast is sent, so a receiver calling getCurrentPlaylist sees it.
							setCurrentPlaylist(playlist);							
							
							broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);
							
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// PlaylistStatus.NOT_FOUND and others
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra tells receivers why nothing was loaded, for example
						// STALE or NOT_FOUND as set by loadPlaylist.
						broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);
						
						sendBroadcast(broadcastIntent);
					}
				}		
			}
			else if ("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);			
				Playlist expandedPlaylist = null;
							
				// EXPAND works on whichever playlist the last LOAD or EXPAND left behind; with
				// none, it ends with ERROR_EXPANDING and an error broadcast carrying no ids.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Absent resource id extras default to 0, which names no resource, so
					// getStringArray below would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
					// Saving is requested only when the name is not the empty string. A null name
					// still reads the flag, and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveExpandedPlaylist = !"".equals(fileName) ? intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
					
					// A CANCEL seen before building skips the build, and expandedPlaylist then
					// stays null for the checks below.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());											
					}
					else if (playlist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// The builder is stored in the field before build() so CANCEL can
							// reach it. It takes the id and name from the current playlist, copies
							// its description, metadata, options and settings, then adds tracks
							// from the four string arrays.
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							
							if (playlistExpander != null) {
								String[] trackFiles = resources.getStringArray(filesResId);
								String[] trackTitles = resources.getStringArray(titlesResId);
								String[] trackDescs = resources.getStringArray(descsResId);
								String[] trackTypes = resources.getStringArray(typesResId);
								
								expandedPlaylist = playlistExpander
									.setDescription(playlist.getDescription())
									.setMetadata(playlist.getMetadata())
									.setOptions(playlist.getOptions())
									.setSettings(playlist.getSettings())
									.addTracks(trackFiles, trackTitles, trackDescs, trackTypes)
									.build();
							}
						}
					}
					
					// A cancel that reached the builder during build() overrides its result, so
					// the expanded playlist is not published.
					if (playlistExpander != null && playlistExpander.isCancelled()) {											
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);											
					}
					else {
						// playlist == null implies expandedPlaylist == null
						
						if (expandedPlaylist != null) {
							// The expanded playlist replaces the shared current one and is
							// announced by id. The optional save runs after that broadcast, so the
							// status then moves from EXPANDED to SAVING and on to SAVED or
							// ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expandedPlaylist != null) {
								
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								setCurrentPlaylist(expandedPlaylist);															
										
								broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								
								sendBroadcast(broadcastIntent);
								
							}
							
							if (saveExpandedPlaylist) {
								savePlaylist(expandedPlaylist, fileName);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);				
				}				
			}
			else if ("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.action.SAVE".equals(action)) {

				// savePlaylist sets SAVING again and itself handles a null current playlist or a
				// missing name.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	// Runs on the main thread before the intent is queued, so CANCEL takes effect at once
    	// instead of waiting behind the intent being handled.
    	String action = intent != null ? intent.getAction() : null;

    	if ("com.mivorio.dev520144.app490533.Podcast13517.PlaylistManager.action.CANCEL".equals(action)) {
			// The flag and the cancel marks are set before stopSelf; the worker checks them after
			// load() or build() returns.
			cancelRequested = true;
			
			if (playlistStore != null)
				playlistStore.state = CancelState.CANCELLED ;
			
			if (playlistExpander != null)
				playlistExpander.cancel();
			
			stopSelf();
    	}
    	
    	// The superclass still queues the CANCEL intent, so it also reaches onHandleIntent, which
    	// does nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }

}
