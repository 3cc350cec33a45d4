/*
 * Loads, expands and saves one shared playlist as an IntentService, processing queued intents one
 * by one on its worker thread and announcing each result by broadcast. onHandleIntent branches on
 * the action. LOAD fills the static current playlist from a stored file, EXPAND rebuilds that
 * playlist with tracks taken from four string-array resources, and SAVE writes it back. Each
 * status change is kept both in a volatile field and in SharedPreferences, which the static
 * helpers read for other components. A CANCEL intent is caught in onStartCommand on the main
 * thread and marks the active storage or builder so the worker stops early.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13518_PlaylistManager extends IntentService {
		
    /**
     * Static and shared across instances and callers: LOAD and EXPAND overwrite it, while EXPAND
     * and SAVE consume it. It is not volatile and is written from the worker thread.
     */
    private static Playlist currentPlaylist = null;	
	
	/**
	 * Holds the last status passed to setStatus. broadcastError and the NOT_LOADED broadcast read
	 * it, so the status must be updated before either is sent. It is volatile because onDestroy
	 * reads it from the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Only a CANCEL intent in onStartCommand sets this. Being an instance field, it is false again
	 * in each new service instance.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Storage object of the latest load or save, held in a field so the main thread can mark it
	 * cancelled through onStartCommand or onDestroy while the worker runs it.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Builder of the latest EXPAND, held for the same cross-thread cancellation.
	 */
	private volatile PlaylistBuilder playlistExpander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
   	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Podcast13518_PlaylistManager.currentPlaylist = currentPlaylist;
   	}

	/**
	 * IntentService gives its worker thread this name.
	 */
	public Podcast13518_PlaylistManager() {
		super("Podcast13518_PlaylistManager");
	}
					
    @Override
    public void onCreate() {
    	
        super.onCreate();
    }  

	@Override
	public void onDestroy() {
		
		// A storage job that is pending or running is marked cancelled, except while the status is
		// SAVING, so an ongoing save is allowed to complete.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {	
			playlistStore.state = CancelState.CANCELLED ;
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {	
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Yields the playlist only when the load succeeded and the file is within the age limit;
	 * otherwise it yields null and leaves the cause in the status. On a cancelled load no status
	 * is set here, so LOADING remains and the caller's cancellation check decides the outcome.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		
	    // Stored in the field before load() so that a CANCEL arriving mid-read can reach it.
	    playlistStore = new PlaylistStorage();
	    
		if (playlistStore != null) {
			
			try {
				// Taking the time before load() means the age is measured from the start of the
				// request, not from the end of the read.
				long cacheTimestamp = System.currentTimeMillis();
				
				playlistStore.load(this, fileName);
				
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					
					// If playlist is to be used only if not older than the specified maximum age,
					// then check age of cached file
					
					long age = cacheTimestamp - playlistStore.timestamp;
					// A maximum of zero or less turns the age check off. With the one-day default
					// of 86,400,000 ms, a file stamped 90,000,000 ms earlier fails the check,
					// giving STALE and a null playlist. A stamp after the start time produces a
					// negative age and is STALE too.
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
				// FileNotFoundException is caught ahead of IOException, its superclass, so a
				// missing file yields NOT_FOUND instead of a generic load error.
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
	 * Reads back what setStatus persisted, so it shows the last step of any instance even when the
	 * service is stopped. It returns UNKNOWN when nothing is stored, and a stored string naming no
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {		
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
		// Mode 0 is Context.MODE_PRIVATE; this name must be the same as the one in setStatus.
		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager", 0);
    	
    	if (prefs != null && prefs.contains("STATUS")) {
    		String key = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(key);
     	}
    	
    	return status;
	}	
	
	/**
	 * Sets the in-memory status and stores its enum name under STATUS. commit() writes
	 * synchronously on this thread, so pollers see the value once this returns; its boolean result
	 * is ignored.
	 */
	private void setStatus(PlaylistStatus status) {		
		this.status = status;
    	
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager", 0);
    	
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}	
		}		
	}	
	
	/**
	 * A null playlist, or a null or empty name, fails immediately with ERROR_SAVING and an error
	 * broadcast carrying the given name. Otherwise a new PlaylistStorage, kept in the field for
	 * CANCEL, writes the playlist, and PLAYLIST_SAVED announces the file.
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
			
			// SAVED is stored before the broadcast goes out, so a receiver polling getStatus
			// already reads it.
			setStatus(PlaylistStatus.SAVED);

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Broadcasts the shared ERROR action with the current status field as the reason, which is why
	 * callers set the failing status first. The file name and playlist id extras are included only
	 * when non-null.
	 */
	private void broadcastError(String fileName, String playlistId){
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);	
		broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
		
		if (fileName != null)
			broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);

		if (playlistId != null)
			broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);								
	}
	
	/**
	 * These checks go through getStatus, one SharedPreferences lookup each, and work from any
	 * component with a ContextWrapper.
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
	 * Executes on the IntentService worker thread, handling one intent at a time in arrival order.
	 * Each action sets an in-progress status first and reports its result by broadcast. Broadcast
	 * actions and the preferences name belong to this class, while the extra keys match the
	 * sibling manager's.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {		
		if (intent != null) {			
			final String action = intent.getAction();
						
			if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.LOAD".equals(action)) {
								
				setStatus(PlaylistStatus.LOADING);				
				Playlist playlist = null;		
				
				String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");												
				// If the extra is missing, the maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms,
				// one day.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 *60 * 1000);
								
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);				
				}
				else {					
					playlist = loadPlaylist(fileName, maxAgeMillisecs);
					
					// Cancellation takes priority over the result: a playlist that loaded is
					// discarded, and CANCELLED_LOADING goes out as an error.
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {	
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);								
					}
					else if (playlist != null) {						
						if (playlist != null) {
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The shared current playlist is replaced before the broadcast is
							// sent, so receivers calling getCurrentPlaylist find it.
							setCurrentPlaylist(playlist);							
							
							broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);
							
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// PlaylistStatus.NOT_FOUND and others
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra gives receivers the reason nothing was loaded, such as
						// STALE or NOT_FOUND from loadPlaylist.
						broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", fileName);
						
						sendBroadcast(broadcastIntent);
					}
				}		
			}
			else if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);			
				Playlist expandedPlaylist = null;
							
				// EXPAND uses whatever playlist the last LOAD or EXPAND left; if there is none, it
				// ends with ERROR_EXPANDING and an error broadcast carrying no ids.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Missing resource id extras default to 0, which names no resource, so
					// getStringArray below would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
					// A save is requested only when the name is not the empty string. A null name
					// still reads the flag, after which savePlaylist rejects it with ERROR_SAVING.
					boolean saveExpandedPlaylist = !"".equals(fileName) ? intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
					
					// When CANCEL has already been seen, the build is skipped and expandedPlaylist
					// remains null for the checks that follow.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());											
					}
					else if (playlist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// The builder goes into the field before build() so CANCEL can reach
							// it. It takes the current playlist's id and name, copies its
							// description, metadata, options and settings, and adds tracks from
							// the four string arrays.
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
					
					// If a cancel reached the builder during build(), its result is discarded and
					// the expanded playlist is not published.
					if (playlistExpander != null && playlistExpander.isCancelled()) {											
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);											
					}
					else {
						// playlist == null implies expandedPlaylist == null
						
						if (expandedPlaylist != null) {
							// The expanded playlist becomes the shared current one and is
							// announced by id. Any requested save comes after this broadcast, so
							// the status then goes from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expandedPlaylist != null) {
								
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
			else if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.SAVE".equals(action)) {

				// savePlaylist sets SAVING once more and itself deals with a null current playlist
				// or a missing name.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	// This runs on the main thread before the intent is queued, so CANCEL acts immediately
    	// rather than waiting for the intent currently being handled.
    	String action = intent != null ? intent.getAction() : null;

    	if ("com.mivorio.dev520144.app490533.Podcast13518.PlaylistManager.action.CANCEL".equals(action)) {
			// The flag and cancel marks are in place before stopSelf; the worker inspects them
			// once load() or build() returns.
			cancelRequested = true;
			
			if (playlistStore != null)
				playlistStore.state = CancelState.CANCELLED ;
			
			if (playlistExpander != null)
				playlistExpander.cancel();
			
			stopSelf();
    	}
    	
    	// The superclass queues the CANCEL intent as well, and onHandleIntent then does nothing
    	// with it.
    	return super.onStartCommand(intent, flags, startId);
    }

}
