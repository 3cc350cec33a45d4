/*
 * Serves playlist load, expand and save requests in sequence on an IntentService worker thread and
 * keeps the outcome in a static current playlist read by later requests and by other components.
 * Every step writes a PlaylistStatus to a volatile field and to private SharedPreferences, which
 * lets the static helpers report progress to any ContextWrapper without a service instance. Load
 * reads a file through PlaylistStorage and rejects it when it is past a maximum age. Expand seeds
 * a PlaylistBuilder from the current playlist, appends tracks from four string-array resources and
 * can save the result. Results go out as broadcasts with the status name, filename or playlist id,
 * and cancel intents are caught in onStartCommand, which flags the running store or builder and
 * stops the service.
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

/**
 * Manages Podcast playlists.
 * Loads/saves playlists on a separate thread.
 * Expands playlists with tracks from resource arrays when needed.
 */
public class Podcast13520_PlaylistManager extends IntentService {
	/**
	 * Private SharedPreferences file name; the status lives under the STATUS key, and getStatus
	 * and setStatus must use the same file for progress to be visible outside the service.
	 */
	private static final String PLAYLIST_MANAGER_STORE = "com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager";
	private static final String PLAYLIST_MANAGER_STATUS = "STATUS";
	private static final String PLAYLIST_MANAGER_BROADCAST_PREFIX = "com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.broadcast.";
	private static final String PLAYLIST_MANAGER_BROADCAST_NOT_LOADED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_MANAGER_BROADCAST_LOADED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String PLAYLIST_MANAGER_BROADCAST_EXPANDED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String PLAYLIST_MANAGER_BROADCAST_SAVED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String PLAYLIST_MANAGER_BROADCAST_ERROR = PLAYLIST_MANAGER_BROADCAST_PREFIX + "ERROR";

	// Actions
	public static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.mivorio.dev520144.app490533.Podcast13520.PlaylistManager.action.";
	public static final String PLAYLIST_MANAGER_ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";
	public static final String PLAYLIST_MANAGER_ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
	public static final String PLAYLIST_MANAGER_ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";
	public static final String PLAYLIST_MANAGER_ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";

	// Parameters
	private static final String PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX = "com.mivorio.dev520144.app490533.PlaylistManager.extra.";

	private static final String PLAYLIST_MANAGER_EXTRA_STATUS = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "STATUS";
	private static final String PLAYLIST_MANAGER_EXTRA_FILENAME = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "FILENAME";
	private static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECONDS = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "FILES_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_PARAM_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Static, so all instances and the static accessors share it. Load and expand replace it; save
	 * and expand read it. It is null until a load or expand succeeds or setCurrentPlaylist runs.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile since the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent) both read and write these fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a cancel intent sets it, and only to true, so later loads and expands in this instance
	 * all come out as cancelled.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistBuilder playlistExpander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Uses the persisted value, not the field, so any component can call it. With no stored key
	 * the result is UNKNOWN; a stored string must match a PlaylistStatus constant name for
	 * valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistManagerStore = ctx.getSharedPreferences(
				PLAYLIST_MANAGER_STORE,
				Context.MODE_PRIVATE);
		if (playlistManagerStore != null && playlistManagerStore.contains(PLAYLIST_MANAGER_STATUS)) {
			s = PlaylistStatus.valueOf(playlistManagerStore.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These checks each read the preferences afresh, so a status committed on the worker thread
	 * shows up on the next call.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.EXPANDING);
	}

	/**
	 * The name handed to super names the IntentService worker thread.
	 */
	public Podcast13520_PlaylistManager() {
		super("Podcast13520_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called after stopSelf or when the queue empties. The store is flagged cancelled only if the
	 * status is not SAVING, which lets a save finish; an active builder is cancelled in every
	 * case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isRunning() || playlistStore.isPending()) {
					playlistStore.state = CancelState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers queued intents here on a single worker thread one after another,
		// so load, expand and save do not overlap in one instance.
		if (intent != null) {
			final String action = intent.getAction();

			if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
				// Default 24*60*60*1000 = 86,400,000 ms; the int product fits before widening.
				// Zero or a negative value disables the age check in loadPlaylist.
				final long maxAgeMilliSecs =
						intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECONDS,
								(24 * 60 * 60 * 1000)); // default max age of one day
				// Without a usable filename nothing is loaded and ERROR_LOADING is broadcast.
				if (filename != null && !"".equals(filename)) {
					Playlist playlistLoaddded = loadPlaylist(filename, maxAgeMilliSecs);
					// Check if we were cancelled
					if (cancelled || (playlistStore != null && playlistStore.isCancelled())
									|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// A cancel overrides a successful read: the loaded playlist is discarded
						// and receivers get CANCELLED_LOADING in the error broadcast.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlistLoaddded != null) {
						// Send broadcast
						if (playlistLoaddded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Set before sendBroadcast so a receiver calling getCurrentPlaylist
							// gets the loaded playlist.
							currentPlaylist = playlistLoaddded;

							broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Reached when nothing loaded and nothing was cancelled; the status extra
						// carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The seed is the current playlist, so a load or setCurrentPlaylist must precede
				// expansion; without one, the outer else broadcasts ERROR_EXPANDING with no id.
				Playlist seedPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (seedPlaylist != null) {
					// Taken early so every cancel or error broadcast below can carry the seed id.
					String seedPlaylistId = seedPlaylist.getId();
					// Missing extras leave a resource id of 0, so all four string-array ids are
					// supplied by the caller.
					int filesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
					String savePlaylistFileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
					// Both a true flag and a filename other than the empty string are needed; a
					// null filename passes here, and savePlaylist then reports ERROR_SAVING.
					boolean saveExpandedPlaylist = (!"".equals(savePlaylistFileName)
							&& intent
							.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						expandedPlaylist = null;
						broadcastError(null, seedPlaylist.getId());
					}
					else if (seedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before building so onStartCommand can cancel it
							// while it works.
							playlistExpander = new PlaylistBuilder(seedPlaylist.getId(), seedPlaylist.getName());
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Carries over the seed's tracks, order, position and shuffle mode
								// before appending the resource tracks, keeping playback state in
								// the expanded playlist.
								expandedPlaylist = playlistExpander
										.setTracks(seedPlaylist.getTracks())
										.setTrackOrder(seedPlaylist.getTrackOrder())
										.setPosition(seedPlaylist.getPosition())
										.setShuffleMode(seedPlaylist.getShuffleMode())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// If the builder was cancelled, any playlist it produced is ignored.
					if ((playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, seedPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Send broadcast
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;

							broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// If save is required, save the playlist
						if (saveExpandedPlaylist) {
							// Happens after the EXPANDED broadcast, so receivers learn of the
							// expansion before the save's SAVED or error broadcast.
							savePlaylist(expandedPlaylist, savePlaylistFileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, seedPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and reports ERROR_SAVING when the current
				// playlist is null or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
				// Ignore as cancel is handled in onStartCommand() method
			}
		}
	}

	/**
	 * Runs on the main thread ahead of the queue, so a cancel takes effect while the worker is
	 * still busy. Super then queues the cancel intent too, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// Cancel playlist store manager if currently running
				if (playlistStore != null) {
					playlistStore.state = CancelState.CANCELLED;
				}
				// Cancel playlist expander if currently running
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stop service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only for a file that loaded, was neither cancelled nor failed, and is
	 * within the age limit; all other paths return null and record the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlistLoaded = null;
		// Held in the field so the main thread can flag this load through onStartCommand or
		// onDestroy.
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// Read before load, so the file age counts from when the request began.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// Check if playlist store manager was cancelled or failed
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					playlistLoaded = null;
					// Both outcomes set their status here: CANCELLED_LOADING when the store was
					// cancelled, ERROR_LOADING otherwise.
					setStatus(playlistStore.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
				else {
					// With the default limit, a timestamp 90,000,000 ms old gives STALE and one
					// 3,600,000 ms old gives FRESH. A timestamp later than now yields a negative
					// age and is also STALE.
					long fileAge = (now - playlistStore.timestamp);
					if (maxAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
						playlistLoaded = null;
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlistLoaded = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// Listed before the IOException handler because it is a subclass; a missing file
				// yields NOT_FOUND instead of ERROR_LOADING.
				playlistLoaded = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				playlistLoaded = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlistLoaded;
	}

	/**
	 * Writes only when the playlist is non-null and the filename non-empty; any other case, or an
	 * IOException, ends in ERROR_SAVING and an error broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		boolean saved = false;
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Swapping in this store while status is SAVING makes onDestroy leave the save alone.
			playlistStore = new PlaylistStorage(playlistToSave);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
				catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
			else {
				return;
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field before persisting, and commit writes synchronously, so getStatus in another
	 * component returns the new value once this call is done.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		SharedPreferences playlistManagerStore =
				getSharedPreferences(PLAYLIST_MANAGER_STORE, Context.MODE_PRIVATE);
		if (playlistManagerStore != null) {
			SharedPreferences.Editor editor = playlistManagerStore.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_STATUS, playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Takes the status from the field, so callers update it first; the filename and playlist id
	 * extras are added only when not null.
	 */
	private void broadcastError(String filename, String seedPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
		}
		if (seedPlaylistId != null) {
			broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, seedPlaylistId);
		}
		sendBroadcast(broadcastIntent);
	}
}
