/*
 * Handles playlist loading, expanding and saving as queued requests on the IntentService worker
 * thread and announces each result with an implicit broadcast. Loading passes through
 * loadPlaylist, which accepts the stored copy only within a maximum age; expanding combines the
 * current playlist with four string-array resources in a PlaylistBuilder and can chain into
 * savePlaylist. A static field holds the current playlist for all instances, and setStatus keeps
 * both a volatile field and a SharedPreferences entry in step so the static status helpers can
 * query it. ACTION_CANCEL is acted on in onStartCommand on the main thread, which marks the
 * running storage or builder that the worker checks.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13541_PlaylistManager extends IntentService {
    /**
     * One playlist per process, shared by every instance; only a successful load or expand, or
     * setCurrentPlaylist, replaces it, so failures leave the previous one in place.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Used as the preferences file name and as the prefix of every action and broadcast string,
     * which keeps those separate from other manager classes; the extra names are not prefixed and
     * stay common.
     */
    private static final String KEY = "com.mivorio.dev520144.app490533.Podcast13541.PlaylistManager";
    /**
     * In-memory copy of the last status written by setStatus, read when a broadcast carries
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker assigns it while onStartCommand and onDestroy read it on the
     * main thread; it points at the storage of the latest load or save and stays set afterwards.
     */
    private volatile PlaylistStorage storage;
    /**
     * Kept after each expand finishes, so a later load in this instance also looks at whether it
     * was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only onStartCommand writes it, and only to true, so after a cancel every later load or
     * expand in this instance ends on its cancelled path.
     */
    private volatile boolean cancelled;

    // actions
    public static final String ACTION_LOAD = KEY  + ".action.LOAD";
    public static final String ACTION_EXPAND = KEY  + ".action.EXPAND";
    public static final String ACTION_SAVE = KEY  + ".action.SAVE";
    public static final String ACTION_CANCEL = KEY  + ".action.CANCEL";

    // broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = KEY  + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = KEY  + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = KEY  + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = KEY  + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = KEY  + ".broadcast.ERROR";

    // extras
	public static final String EXTRA_FILENAME = "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING";



	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Podcast13541_PlaylistManager() {
		super("Podcast13541_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
        // a running save is left alone; loading and expanding get cancelled
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = CancelState.CANCELLED;
                }
            }
        }
        // The builder is looked at regardless of the status and cancelled only while pending or
        // running.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
	}
	
	/**
	 * Runs on one worker thread, one intent at a time in arrival order, so requests never overlap;
	 * onStartCommand and onDestroy are the only code running alongside it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written before the filename check, so even a request without a filename passes
                // through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Callers that omit the extra get a limit of 86,400,000 ms; zero or a negative
                // value disables the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && ! "".equals(filename)) {
                    final Playlist playlistLoaded = loadPlaylist(filename, maxAgeMillisecs);
                    // The builder from an earlier expand in this instance is included, so its
                    // cancellation also turns this load into CANCELLED_LOADING.
                    if (! cancelled && (storage == null || ! storage.isCancelled()) &&
                            (expander == null || ! expander.isCancelled())) {
                        if (playlistLoaded != null) {
                            //broadcast
                            if (playlistLoaded != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sending, so a receiver that reacts by calling
                                // getCurrentPlaylist sees the playlist just loaded.
                                currentPlaylist = playlistLoaded;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                Podcast13541_PlaylistManager.this.sendBroadcast(broadcast);
                            }
                        } else {
                            //broadcast - not loaded
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Reports the status left by loadPlaylist. If storage reported
                            // failure, it is ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            Podcast13541_PlaylistManager.this.sendBroadcast(broadcast);
                        }
                    } else {
                        //cancelled; broadcast
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The filename is known to be non-empty here and travels with the error
                        // broadcast.
                        broadcastError(filename, null);
                    }
                } else {
                    //no filename given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null filename is left out of the error broadcast, an empty one is still
                    // sent.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Persisted first, so isExpanding and its siblings report the expand for its whole
                // duration, including the no-playlist case below.
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a playlist put there earlier by a load or setCurrentPlaylist in
                // this process.
                Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.getId();

                    // get extras
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Because "".equals(null) is false, a null filename plus the save flag still
                    // gives save true, and savePlaylist then ends in ERROR_SAVING for the null
                    // name.
                    final boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;
                    if (! cancelled) {
                        if (playlistToExpand != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Assigned before the arrays are read, so a cancel from now on
                                // reaches this builder rather than an older one.
                                expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
                                if (expander != null) {
                                    final String[] masterFilelist = resources.getStringArray(filesResId);
                                    final String[] masterTitles = resources.getStringArray(titlesResId);
                                    final String[] masterDescriptions = resources.getStringArray(descriptionsResId);
                                    final String[] masterTrackTypes = resources.getStringArray(trackTypesResId);

                                    // Tracks and metadata of the current playlist are set first
                                    // and addTracks then gets the four arrays; the built result
                                    // becomes the new static on success.
                                    expandedPlaylist = expander.setTracks(playlistToExpand.getTracks())
                                            .setImageUrl(playlistToExpand.getImageUrl())
                                            .setDescription(playlistToExpand.getDescription())
                                            .setLink(playlistToExpand.getLink())
                                            .addTracks(masterFilelist, masterTitles, masterDescriptions, masterTrackTypes)
                                            .build();
                                } else {
                                    expandedPlaylist = null;
                                }
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        // Returns right after the error broadcast, so the builder check below only
                        // handles cancels that arrived while the build was running.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }

                    // A builder cancelled mid-build leads to the else branch, where any playlist
                    // it produced is discarded and the static is kept.
                    if (expander == null || ! expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            //broadcast
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                Podcast13541_PlaylistManager.this.sendBroadcast(broadcast);
                            }
                            // Runs after the expanded broadcast on this same thread, so receivers
                            // may hear PLAYLIST_EXPANDED before the file exists.
                            if (save) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            //error
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        //cancelled; broadcast
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    //error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Written even when savePlaylist rejects its arguments; while this status holds,
                // onDestroy does not cancel the storage.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
              //cancellation is handled in onStartCommand()

            }
		}		
	}

    /**
     * Called on the main thread for each delivered intent before it is queued, which is what lets
     * a cancel interrupt work already running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still queued by the super call below and is ignored by
                // onHandleIntent.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Yields a playlist only for a successful, young enough load and null otherwise, with status
     * set to STALE, NOT_FOUND or ERROR_LOADING; a cancelled load leaves LOADING for onHandleIntent
     * to overwrite.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlistLoaded = null;
		// Putting the new storage in the field is what lets onStartCommand and onDestroy cancel
		// this load.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
                // Captured before the load starts, so the age is counted up to the start of the
                // load.
                long timeNow = System.currentTimeMillis();
				storage.load(this, filename);              
				if (! storage.isCancelled() && ! storage.hasFailed()) {
                    long playlistAge = timeNow - storage.timestamp;
                    // With the default limit of 86,400,000 ms, a copy saved 3,600,000 ms earlier
                    // passes and one saved 90,000,000 ms earlier is STALE; a timestamp ahead of
                    // timeNow gives a negative age and is STALE too.
                    if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
                        // The playlist is read out of storage only on this fresh path; a stale
                        // copy is never read.
                        playlistLoaded = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
				} else if (! storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				// Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlistLoaded;
	}

    /**
     * Gives UNKNOWN when nothing has been stored; valueOf needs the stored text to be a constant
     * name, which holds because setStatus writes name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE; the file is KEY, separate for each manager class.
        final SharedPreferences prefs = context.getSharedPreferences(KEY, 0);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The field is set first, then commit writes the preference and returns only when done, so a
     * following broadcast and any status reader agree on the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        final SharedPreferences prefs = getSharedPreferences(KEY, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the status field as it is at call time, so the caller must set the error or cancel
     * status beforehand; null arguments are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        //broadcast
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        Podcast13541_PlaylistManager.this.sendBroadcast(broadcast);
    }

    /**
     * Rejects a null playlist or a null or empty filename by falling through to ERROR_SAVING; an
     * IOException from save also ends there after its trace is printed, and only success sends the
     * saved broadcast and returns early.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Swapping in this storage lets a cancel during the save reach it, while onDestroy
            // skips it because the status is SAVING.
            storage = new PlaylistStorage(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                //broadcast
                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                Podcast13541_PlaylistManager.this.sendBroadcast(broadcast);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Reads the persisted status, not the field, so it answers from any ContextWrapper with the
     * last value any instance wrote.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The same static is read by the expand and save paths and replaced after a successful load or
     * expand.
     */
    static Playlist getCurrentPlaylist() {return currentPlaylist;}
	/**
	 * Lets other code provide the playlist that a later expand or save works on without loading it
	 * first.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
