package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles loading, expanding and saving of playlists.
 * 
 * Supported actions (intent):
 * 
	 * ACTION_LOAD: to load a playlist. Any original playlist is not modified
	 * ACTION_EXPAND: to expand the current playlist (e.g. after loading) and replace it with the expanded one
	 * ACTION_SAVE: to save the current playlist (e.g. after expanding)
	 * ACTION_CANCEL: to cancel loading / expanding the playlist
 * 
 */
public class Podcast13521_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance of this service in the process and read by callers through
	 * getCurrentPlaylist, so it outlives any single request. Only a successful LOAD or EXPAND
	 * replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the last status passed to setStatus. onDestroy and broadcastError read
	 * this field, while other components read the persisted copy through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load or save. It is volatile because onStartCommand and onDestroy run on
	 * the main thread and set its cancel state while the worker thread may be using it.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder playlistExpander;
	
	/**
	 * Set on the main thread by a CANCEL intent and never cleared afterwards, so every later LOAD
	 * or EXPAND handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;	//	True if attempt was made to cancel the thread.
	
	public Podcast13521_PlaylistManager() {
		super("Podcast13521_PlaylistManager");
	}
	
	/**
	 * @return	Most recently loaded or expanded playlist.
	 */
	/* package */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist with the given name into the current application.
	 * 
	 * @param	filename	Filename of the playlist
	 * @param	maxAge	Maximum age (in milliseconds) a playlist must be to be accepted (i.e. not out of date)
	 * @return	Null if unable to load
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		long now;
		long age;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// The time is taken before the load, so the time spent loading does not count
				// toward the age. For example, now 10000 and timestamp 4000 give age 6000, which
				// is accepted when maxAge is 6000 or more.
				now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load leaves the status at its previous value, which is normally
				// LOADING, and a failed one sets ERROR_LOADING; both return null. The caller decides what to broadcast.
				if (!playlistFile.isCancelled()) {
					if (!playlistFile.hasFailed()) {
						// A negative age means the stored timestamp is later than now. It is
						// rejected unless maxAge is 0 or less.
						age = now - playlistFile.timestamp;
						//	If max age <= 0, accept any age (including negative age)
						if ((maxAge <= 0)
								|| ((age >= 0) && (age <= maxAge))) {
							//	Playlist is fresh.
							result = playlistFile.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						} else {
							//	Playlist is not fresh enough.
							setStatus(PlaylistStatus.STALE);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
				// of PLAYLIST_NOT_LOADED can tell the two cases apart.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		return result;
	}

    /**
     * Reads the status from the SharedPreferences
     * 
     * @param	wrapper
     * @return	Status of the IntentService. Returns UNKNOWN if unable to read.
     */
	/* package */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
		// Static, so callers can check the service state without being bound to it. The state is
		// shared through a private preferences file.
		String statusStr;
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp;
		
		// Read the stored status
		sp = wrapper.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				statusStr = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored string is not a constant
				// name of PlaylistStatus.
				result = PlaylistStatus.valueOf(statusStr);
			}
		}
	
		return result;
	}
        
    
    /**
     * @param playlist The new current playlist
     */
	/* package */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Saves the playlist into the given file. 
     * 
     * @param playlist	Playlist to be saved
     * @param filename	Filename of the playlist file
     */
    private void savePlaylist(Playlist playlist, String filename) {
		Intent intentBroadcast;

		// Null or empty input falls through to ERROR_SAVING, and an error is broadcast without
		// attempting any write.
		if ((playlist != null) && (filename != null) && !("".equals(filename))) {
        	setStatus(PlaylistStatus.SAVING);
        	playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null) {
            	try {
					// SAVED is recorded only after save returns without an IOException.
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					intentBroadcast = new Intent();
					intentBroadcast.setAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					intentBroadcast.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentBroadcast);
					// Returning here keeps the shared error path at the bottom from overwriting
					// SAVED.
					return;	//	Avoids setting the status as an error
		        } catch (IOException e) {
					e.printStackTrace();
		        }
            }
        } 
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * @param newStatus	New status. Also stores it in the shared preferences.
     */
	private void setStatus(PlaylistStatus newStatus) {
		SharedPreferences sp;
		SharedPreferences.Editor spEditor;
		
		// Assigned before persisting, so that broadcastError, called right after this method,
		// reports the new status even if the preferences cannot be opened.
		status = newStatus;
		
		// Store the status so that it can be read by readStatus()
		sp = getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			spEditor = sp.edit();
			if (spEditor != null) {
				spEditor.putString("STATUS", newStatus.name());
				// commit writes synchronously on the worker thread. A status read by readStatus
				// from another component therefore already reflects this change.
				spEditor.commit();
			}
		}
	}
    
    /**
     * Broadcasts an error together with the current status.
     * You MUST set the status to the error status before calling this method.
     * 
     * @param filename	Filename of the playlist. Null if not applicable.
     * @param playlistId	ID of the playlist. Null if not applicable.
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent intentBroadcastError;
		intentBroadcastError = new Intent();
		intentBroadcastError.setAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.ERROR");
		intentBroadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field, which is why callers must call setStatus with the error status
		// before calling this method.
		intentBroadcastError.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());  //  Reason for the error
		if (filename != null) {
			intentBroadcastError.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intentBroadcastError.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentBroadcastError);
    }
    
    /**
     * Checks if the service is currently expanding a playlist.
     * 
     * @param	wrapper	Context from which to read the information
     * @return	True if currently expanding a playlist, false otherwise.
     */
	/* package */
    static boolean isExpanding(ContextWrapper wrapper) {
    	// Reflects the last persisted status only. EXPANDING stays stored if the process dies
    	// during expansion.
    	return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @param	wrapper	Context from which to read the status information
     * @return	True if currently loading or expanding a playlist, false otherwise.
     */
	/* package */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status;
    	
    	status = readStatus(wrapper);
    	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param	wrapper	Context from which to read the status information
     * @return	True if currently saving or expanding a playlist, false otherwise.
     */
	/* package */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status;
    	
    	status = readStatus(wrapper);
    	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
    	// All requests are handled on a single worker thread -- they may take
    	// as long as necessary (and will not block the application's main loop),
    	// but only one request will be processed at a time.
    	
        // Always call through to super.onCreate()
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        //  The service is no longer used and is being destroyed
    	// Only cancel file opening or copying. Do NOT cancel playlist saving.
    	if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
	    	if (playlistFile.isPending() || playlistFile.isRunning()) {
	    		playlistFile.state = CancelState.CANCELLED;
	    	}
        }
        if ((playlistExpander != null)
        		&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
        	playlistExpander.cancel();
        }
        // The cancel flags are set before super.onDestroy, so the worker thread, which may still
        // be running, sees them on its next check.
        super.onDestroy();
    }

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		boolean saveAfterExpanding;
		long maxAge;	//	in milliseconds
		Playlist playlist;
		Playlist expandedPlaylist;
		Intent intentBroadcast;
		Resources r;
        String playlistId;
        int expanderFilesResID;
        int expanderTitlesResID;
        int expanderDescriptionsResID;
        int expanderTypesResID;

        if (intent != null) {
			action = intent.getAction();
			if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.LOAD".equals(action)) {
				//  ACTION_LOAD: to load a playlist. Any original playlist is not modified
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
				// 86400000 ms = 24 × 60 × 60 × 1000, which is one day. Passing 0 or less accepts a
				// playlist of any age.
				maxAge = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);	//  Defaults to one day
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancel wins even if a
					// playlist was returned. Any cancel request seen by this instance counts,
					// including one aimed at an earlier request.
					if (cancelled
							|| ((playlistFile != null) && playlistFile.isCancelled())
							|| ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							//  Playlist file loaded
				        	intentBroadcast = new Intent();
				        	intentBroadcast.setAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_LOADED");
				        	intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        	currentPlaylist = playlist;
				        	intentBroadcast.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
				            sendBroadcast(intentBroadcast);
						}
					} else {
			        	// Covers both a stale playlist and a load error. The STATUS extra (FRESH
			        	// is not possible here, but STALE, NOT_FOUND, ERROR_LOADING or LOADING
			        	// are) tells receivers which case occurred.
			        	intentBroadcast = new Intent();
			        	intentBroadcast.setAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			        	intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			        	intentBroadcast.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
			        	intentBroadcast.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
			            sendBroadcast(intentBroadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
		            broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.EXPAND".equals(action)) {
				//  ACTION_EXPAND: to expand the current playlist (e.g. after loading) and replace it with the expanded one
				setStatus(PlaylistStatus.EXPANDING);
				playlist = Podcast13521_PlaylistManager.currentPlaylist;
				if (playlist != null) {
	                playlistId = playlist.getId();
	                //  Resource IDs of the string arrays used by the expander.
					expanderFilesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
					expanderTitlesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
					expanderDescriptionsResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					expanderTypesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
					// A missing FILENAME extra (null) still passes the empty-string test. In that
					// case savePlaylist rejects it and reports ERROR_SAVING.
					saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// Any path that does not build a playlist leaves this null and ends in
					// ERROR_EXPANDING.
					expandedPlaylist = null;	// Ensures that if an error occurs in the following block, the result is null and treated as an error.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						r = getResources();
						if (r != null) {
				            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
				            if (playlistExpander != null) {
								String[] files = r.getStringArray(expanderFilesResID);
								String[] titles = r.getStringArray(expanderTitlesResID);
								String[] descriptions = r.getStringArray(expanderDescriptionsResID);
								String[] types = r.getStringArray(expanderTypesResID);
								expandedPlaylist = playlistExpander.setTracks(playlist.getTracks())
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setLink(playlist.getLink())
										.addTracks(files, titles, descriptions, types)
										.build();
				            } else {
				        		//	The expander is null. Cannot expand playlist.
				            	//	Assures that error block is executed
				            	expandedPlaylist = null;
				            }
			            } else {
		            		//	Cannot get resources.
			            	//	Assures that error block is executed
			            	expandedPlaylist = null;
			            }
			        } else {
			        	//	No initial playlist. Cannot reconstruct
		            	//	Assures that error block is executed
		            	expandedPlaylist = null;
			        }
					
					// The cancel test runs before the null test on the result, so a cancel takes
					// priority over a playlist that was built.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
				        setStatus(PlaylistStatus.EXPANDED);
				        if (expandedPlaylist != null) {
				            //  Playlist was expanded
				        	intentBroadcast = new Intent();
				        	intentBroadcast.setAction("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				        	intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        	// The expanded playlist replaces the current one before any save, so a
				        	// later SAVE action writes the expanded version.
				        	currentPlaylist = expandedPlaylist;
				        	intentBroadcast.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
				            sendBroadcast(intentBroadcast);
				        }
				        if (saveAfterExpanding) {
				            // A save failure here changes the status from EXPANDED to
				            // ERROR_SAVING, after PLAYLIST_EXPANDED has already been broadcast.
				            savePlaylist(expandedPlaylist, filename);
				        }
				    } else {
			        	setStatus(PlaylistStatus.ERROR_EXPANDING);
			        	broadcastError(null, playlistId);
				    }
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	broadcastError(null, null);
				}
			} else if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.SAVE".equals(action)) {
				//  ACTION_SAVE: to save the current playlist (e.g. after expanding)
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.CANCEL".equals(action)) {
				//  ACTION_CANCEL: to cancel loading / expanding the playlist
				//	Nothing to do here.
			}
		}
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String action;
    	
        if (intent != null) {
            action = intent.getAction();
            
            // Handled here on the main thread, because onHandleIntent runs requests one at a time
            // and would only see CANCEL after the current work had finished.
            if ("com.mivorio.dev520144.app490533.Podcast13521.PlaylistManager.action.CANCEL".equals(action)) {
        		//	Stop any loading or expanding in progress.
    			cancelled = true;
        		if (playlistFile != null) {
        			playlistFile.state = CancelState.CANCELLED;
        		}
                if (playlistExpander != null) {
                	playlistExpander.cancel();
                }
                // stopSelf leads to onDestroy, which also cancels any expander that is still
                // preparing or expanding.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued to onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
