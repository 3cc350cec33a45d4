/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as an implicit broadcast. onHandleIntent dispatches on the action:
 * loading goes through loadPlaylist, which checks the stored copy's age; expanding feeds the
 * current playlist and four string-array resources through a PlaylistBuilder and may chain into
 * savePlaylist. The last loaded or expanded playlist lives in a static field shared by all
 * instances. Every status change goes through setStatus, which also persists it so the static
 * helpers can read it from any context. Cancellation arrives in onStartCommand on the main thread
 * and flags the active storage or builder through volatile fields that the worker checks after
 * each step.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13540_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance and is seen by every caller in the process;
     * it changes only after a successful load or expand, or through setCurrentPlaylist, so a
     * failed load keeps the previous playlist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Names the SharedPreferences file that holds the persisted status and prefixes every action
     * and broadcast name, so those names differ per manager class while the extra names below are
     * shared.
     */
    private static final String KEY = "com.mivorio.dev520144.app490533.Podcast13540.PlaylistManager";
    /**
     * Mirrors the value last written by setStatus; broadcastError and the not-loaded broadcast
     * read it, so a status must be set before either runs.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by the worker and read by onStartCommand and onDestroy on the main thread, hence
     * volatile; it holds whichever storage a load or save created last and is never cleared.
     */
    private volatile PlaylistStorage storage;
    /**
     * Set by each expand and kept afterwards, so later loads in this instance also check whether
     * it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Written only in onStartCommand and never reset, so once a cancel arrives every later load or
     * expand handled by this instance takes its cancelled path.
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
	 * The name given to IntentService labels its worker thread.
	 */
	public Podcast13540_PlaylistManager() {
		super("Podcast13540_PlaylistManager");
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
        // Unlike the storage, the builder is checked whatever the status, and is cancelled only
        // while still pending or running.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
	}
	
	/**
	 * Called on the single worker thread with one queued intent at a time, so a load, expand and
	 * save never overlap; only onStartCommand and onDestroy run alongside it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before any work, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, 86,400,000 ms is the age limit; a value of zero or
                // less turns the age check off inside loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && ! "".equals(filename)) {
                    final Playlist playlistLoaded = loadPlaylist(filename, maxAgeMillisecs);
                    // A builder left by an earlier expand in this instance is checked too, and a
                    // cancelled one sends this load down the CANCELLED_LOADING path.
                    if (! cancelled && (storage == null || ! storage.isCancelled()) &&
                            (expander == null || ! expander.isCancelled())) {
                        if (playlistLoaded != null) {
                            //broadcast
                            if (playlistLoaded != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static is replaced before the broadcast goes out, so a
                                // receiver calling getCurrentPlaylist gets the newly loaded
                                // playlist.
                                currentPlaylist = playlistLoaded;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                Podcast13540_PlaylistManager.this.sendBroadcast(broadcast);
                            }
                        } else {
                            //broadcast - not loaded
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is the one set inside loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING, or FRESH if readPlaylist returned null. ERROR_LOADING
                            // is also set when the storage reported failure.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            Podcast13540_PlaylistManager.this.sendBroadcast(broadcast);
                        }
                    } else {
                        //cancelled; broadcast
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // filename is non-empty on this path, so the error broadcast carries it.
                        broadcastError(filename, null);
                    }
                } else {
                    //no filename given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // filename is null or empty here; broadcastError leaves a null one out but
                    // still sends an empty one.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the current playlist is checked, so even the no-playlist case passes
                // through EXPANDING before ending in ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static, so an expand depends on an earlier load or setCurrentPlaylist
                // in the same process.
                Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.getId();

                    // get extras
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the save flag set still
                    // gives save true; savePlaylist then rejects the null name and reports
                    // ERROR_SAVING.
                    final boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;
                    if (! cancelled) {
                        if (playlistToExpand != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // A new builder replaces any earlier one before the arrays are
                                // read, so a cancel arriving from here on reaches this build.
                                expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
                                if (expander != null) {
                                    final String[] masterFilelist = resources.getStringArray(filesResId);
                                    final String[] masterTitles = resources.getStringArray(titlesResId);
                                    final String[] masterDescriptions = resources.getStringArray(descriptionsResId);
                                    final String[] masterTrackTypes = resources.getStringArray(trackTypesResId);

                                    // The existing tracks and metadata are set first, then
                                    // addTracks receives the four resource arrays; build yields
                                    // the playlist that replaces the static on success.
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
                        // On early cancellation this path broadcasts once here, and the check
                        // below then sends nothing more.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        expandedPlaylist = null;
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported above
                    } else if (expander == null || ! expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            //broadcast
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                Podcast13540_PlaylistManager.this.sendBroadcast(broadcast);
                            }
                            // The save runs on this worker thread after the expanded broadcast, so
                            // receivers can get PLAYLIST_EXPANDED before the file is written.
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
                // Persisted even when savePlaylist then rejects its arguments and ends in
                // ERROR_SAVING; while SAVING holds, onDestroy leaves the storage alone.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
              //cancellation is handled in onStartCommand()

            }
		}		
	}

    /**
     * Runs on the main thread as each intent is delivered, before it is queued, so a cancel takes
     * effect while the worker is still busy with an earlier intent.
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
                // The super call below still queues this cancel intent, and onHandleIntent does
                // nothing with it.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the stored copy loads without failure and is young enough;
     * other outcomes return null with the reason left in status, except cancellation, which leaves
     * LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlistLoaded = null;
		// Storing the new storage in the field lets a cancel or onDestroy reach this load.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
                // Taken before loading, so the age is measured at the moment the load began.
                long timeNow = System.currentTimeMillis();
				storage.load(this, filename);              
				if (! storage.isCancelled() && ! storage.hasFailed()) {
                    long playlistAge = timeNow - storage.timestamp;
                    // Example with the default limit of 86,400,000 ms: a timestamp 3,600,000 ms
                    // old is FRESH, one 90,000,000 ms old is STALE, and so is a timestamp later
                    // than timeNow, whose age is negative.
                    if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
                        // Only the fresh case reads the playlist out of storage; a stale copy is
                        // never read.
                        playlistLoaded = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
				} else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlistLoaded;
	}

    /**
     * Returns UNKNOWN until a status has been written; valueOf needs an enum constant name, which
     * setStatus supplies because it writes name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE, and the file is named after KEY, so each manager class
        // keeps its own status.
        final SharedPreferences prefs = context.getSharedPreferences(KEY, 0);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates the field first, then writes with commit, which returns only after the write, so a
     * broadcast sent right after finds the new status already in preferences.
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
     * Sends the status field as it stands, so callers set the error or cancel status first; a null
     * filename or id leaves that extra out.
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
        Podcast13540_PlaylistManager.this.sendBroadcast(broadcast);
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING, as does an
     * IOException from save after its trace is printed; only a completed save sets SAVED, sends
     * the saved broadcast and returns before the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing storage lets a cancel during the save reach this instance, while onDestroy
            // spares it because status is SAVING.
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
                Podcast13540_PlaylistManager.this.sendBroadcast(broadcast);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any
     * ContextWrapper and report the last status any instance wrote.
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
     * Shares the static with onHandleIntent, which reads it for expand and save and replaces it
     * after a successful load or expand.
     */
    static Playlist getCurrentPlaylist() {return currentPlaylist;}
	/**
	 * Lets other code seed the playlist that a later expand or save will use without loading it.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
