/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one request at a
 * time, and reports each outcome with a broadcast. A load reads a file through PlaylistStorage,
 * rejects it when it is too old, and on success stores it in the static current playlist. An
 * expand rebuilds that current playlist with PlaylistBuilder, appending tracks from four
 * string-array resources, and can then save it. Every step records a PlaylistStatus in a field and
 * in private shared preferences, so other components can query it through the static checks. A
 * cancel is handled on the main thread in onStartCommand, and the worker checks the cancel flags
 * after each blocking call, reporting a cancelled status instead of a result.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13528_PlaylistManager extends IntentService {

	/**
	 * Action strings select the request handled in onHandleIntent; broadcast strings name the
	 * replies, each sent with CATEGORY_DEFAULT.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.action.EXPAND";
	public static final String BROADCAST_ERROR = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String PREF_NAME = "com.mivorio.dev520144.app490533.Podcast13528.PlaylistManager";
	
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, used when a load request has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

	// A reference to the current Playlist.
	private static Playlist currentPlaylist = null;
	
	// Current status of the playlist manager; it is also persisted in the shared preferences
	// so that it can be checked later.
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Keep a reference to things being done in the thread so they can be cancelled if needed.
	volatile private PlaylistStorage store;
	/**
	 * store and expander are assigned on the worker thread but read and cancelled from the main
	 * thread in onStartCommand and onDestroy, hence volatile; each holds the most recent storage
	 * or builder, not necessarily one still running.
	 */
	volatile private PlaylistBuilder expander;

	// If cancelled set to true in order to prevent a currently running load/expand
	// process from broadcasting a result that has been cancelled.
	volatile private boolean cancelled;
	
	/**
	 * Static, so the playlist outlives any one service instance; null until a load or expand
	 * succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}
	
	/**
	 * Returns null whenever the playlist is not usable. The status then tells why: STALE,
	 * NOT_FOUND or ERROR_LOADING. If the read was cancelled, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		
		Playlist p = null;
		// The new storage object is published in the field before the blocking read, so a cancel
		// arriving meanwhile reaches this very read.
		store = new PlaylistStorage();

		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(Podcast13528_PlaylistManager.this, fileName);
				if (!(store.isCancelled() || store.hasFailed())) {
					long ageInMillisecs = now - store.timestamp;
					// A max age of zero or less turns the check off. With 86,400,000 ms, a file
					// stamped one hour ago gives age 3,600,000 and is FRESH; one stamped 25 hours
					// ago, or later than now (negative age), is STALE and yields null.
					if (maxAgeMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = store.getPlaylist(Podcast13528_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!store.isCancelled()) {
					// Failed without being cancelled; a cancelled read leaves the status as
					// LOADING for the caller to replace.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	/**
	 * Returns the playlist manager status.
	 * 
	 * @param context	Used to find the shared preferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// UNKNOWN is returned when no request has written the key yet. valueOf throws
		// IllegalArgumentException for a string that names no PlaylistStatus constant; setStatus
		// only writes name() values.
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		
		currentPlaylist = p;
	}
	
	private void savePlaylist(Playlist p, String fileName) {

		if (p != null && (fileName != null && !"".equals(fileName))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the shared store field means a later cancel or onDestroy sees this saver;
			// onDestroy leaves it alone while the status is SAVING.
			store = new PlaylistStorage(p);
			if (store == null) {
				return;
			}
			try {
				store.save(Podcast13528_PlaylistManager.this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
		        intent.setAction(Podcast13528_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
		        intent.putExtra(Podcast13528_PlaylistManager.EXTRA_FILENAME, fileName);
		        Podcast13528_PlaylistManager.this.sendBroadcast(intent);
		        return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	private void setStatus(PlaylistStatus s) {
		
		// The field is set first because broadcastError reads it. commit() writes synchronously,
		// so the stored status is in place before any broadcast sent after this call.
		status = s;
    	SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("STATUS", s.name());
				ed.commit();
			}
		}
	}
	
    private void broadcastError(String fileName, String playlistId) {
    	Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, so the error status must be set with setStatus before
        // calling this.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) errorIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }

	/** Check if the playlist manager is expanding. */
	static boolean isExpanding(ContextWrapper context) {
		
		// These checks read the persisted status, so they report the last status any run wrote,
		// not whether a worker is busy now.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/** Check if the playlist manager is loading or expanding. */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	/** Check if the playlist manager is saving or expanding. */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	
	public Podcast13528_PlaylistManager() {
		super("Podcast13528_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
	    // onDestroy runs on the main thread while the worker may still be inside a blocking call,
	    // so it only flags the storage and builder.
	    if (!(status == PlaylistStatus.SAVING)) {
			// Interrupt any load in progress, but never a save.
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = CancelState.CANCELLED;
			}
	    }
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				
				// LOADING is persisted before reading so isLoadingOrExpanding reports true for the
				// whole read; a null or empty file name fails at once with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist p = loadPlaylist(fileName, maxAgeMillisecs);
					// Checked after the blocking load: a cancel may have set the flag or cancelled
					// store or expander meanwhile, and then any result is dropped for
					// CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (p != null) {
							if (p != null) {
								Intent loadedIntent = new Intent();
						        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        // The static playlist is replaced before the broadcast so a
						        // receiver calling getCurrentPlaylist sees the new one; the status
						        // is already FRESH from loadPlaylist.
						        currentPlaylist = p;
						        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
						        sendBroadcast(loadedIntent);
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(notLoadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
			    setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps the whole expansion working on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist current = currentPlaylist;
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = current.getId();
					// A missing resource-id extra defaults to 0; the ids go unchecked to
					// getStringArray below.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the extra set and a file name other than empty; with a null
					// name the save is still tried and ends as ERROR_SAVING.
					boolean save = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist p = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
					} else {
						if (current != null) {
							Resources r = getResources();
							if (r != null) {
								expander = new PlaylistBuilder(current.getId(), current.getTitle());
								if (expander != null) {
									String [] files = r.getStringArray(filesResId);
									String [] titles = r.getStringArray(titlesResId);
									String [] descriptions = r.getStringArray(descriptionsResId);
									String [] trackTypes = r.getStringArray(trackTypesResId);
									// The result keeps the current playlist's id, title,
									// description, last-modified time, image URL and tracks, then
									// appends tracks built from the four parallel resource arrays.
									p = expander.setDescription(current.getDescription()).setLastModified(current.getLastModified()).setImageUrl(current.getImageUrl())
											.setTracks(current.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// A build cancelled while running wins over any playlist it returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (p != null) {
						    setStatus(PlaylistStatus.EXPANDED);
						    if (p != null) {
								Intent expandedIntent = new Intent();
						        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        currentPlaylist = p;
						        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, p.getId());
						        sendBroadcast(expandedIntent);
						    }
						    // Saving follows the EXPANDED broadcast, moves the status on to SAVED
						    // or ERROR_SAVING and sends its own broadcast.
						    if (save) {
						    	savePlaylist(p, fileName);
						    }
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				
			    setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				
				// Ignore the intent here; cancelling is handled in onStartCommand().
			}			
		}
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier request.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Interrupt any load or expansion in progress.
			cancelled = true;
			if (store != null) {
				store.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
		    stopSelf();
		}
		// The superclass call still queues the cancel intent, which onHandleIntent ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
