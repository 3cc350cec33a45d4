/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and keeps the result in a static playlist shared across the process. LOAD reads a file
 * through PlaylistStorage and keeps the playlist only if it is fresh enough. EXPAND appends tracks
 * from four string-array resources to the current playlist through PlaylistBuilder, and can save
 * afterwards. SAVE writes the current playlist to a file. Each step records its PlaylistStatus
 * both in a field and in SharedPreferences, which the static query methods read, and each outcome
 * is announced by a broadcast; a CANCEL intent is acted on in onStartCommand on the main thread,
 * so it can reach work already running.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13529_PlaylistManager extends IntentService {

    /**
     * Playlist that EXPAND and SAVE work on; replaced only after a successful load or expand, or
     * through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread to cancel the load
     * or save the worker thread is running.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    /**
     * broadcastError and the not-loaded broadcast copy this name into their STATUS extra, so the
     * status must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent; once true it stays true for this service instance, so every later
     * LOAD or EXPAND it handles takes the cancelled branch.
     */
    private volatile boolean cancelled;

    public Podcast13529_PlaylistManager() {
        super("Podcast13529_PlaylistManager");
    }

    /**
     * Returns the playlist only when it is fresh, otherwise null with the reason left in the
     * status; a cancelled load returns null without changing the status, leaving the caller to
     * detect it. With pMaxStaleness 86400000, an age of 3600000 ms is FRESH, 90000000 ms is STALE,
     * and a negative age (timestamp later than now) is also STALE; pMaxStaleness of zero or less
     * accepts any age.
     */
    private Playlist loadPlaylist(final String pFilename, long pMaxStaleness) {
        Playlist result = null;
        long lastModified;
        storage = new PlaylistStorage();
        if(storage != null) {
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // age.
                long currentTime = System.currentTimeMillis();
                storage.load(this, pFilename);
                if(storage.isCancelled() || storage.hasFailed()) {
                    //...cancelled or failed.
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // The timestamp is only read after a load that neither failed nor was cancelled.
                lastModified = storage.timestamp;
                long age = currentTime - lastModified;
                if (pMaxStaleness <= 0 || (age >= 0 && age <= pMaxStaleness)) {
                    //Load playlist...
                    result = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    //Too old...
                    setStatus(PlaylistStatus.STALE);
                }
            }
            catch(FileNotFoundException except) {
                // A missing file gets its own status, so the not-loaded broadcast can tell it
                // apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException except) {
                except.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status from preferences opened in mode 0 (private), so any component with a
     * Context can check progress without a reference to the service. Returns UNKNOWN when nothing
     * has been written; valueOf throws IllegalArgumentException if the stored string is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper pContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = pContext.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager", 0);
        if(prefs != null) {
            if (prefs.contains("STATUS")) {
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Seeds the playlist used by EXPAND and SAVE without running a LOAD.
     */
    static void setCurrentPlaylist(final Playlist pPlaylist) {
        currentPlaylist = pPlaylist;
    }

    /**
     * A null playlist or a null or empty name sets ERROR_SAVING and broadcasts an error without
     * touching storage. Otherwise the new storage replaces the field, so a CANCEL can reach it,
     * and onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String pFilename) {
        if(playlist == null || pFilename == null || "".equals(pFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if(storage != null) {
                try {
                    storage.save(this, pFilename);
                    // SAVED is set before the broadcast, so receivers calling readStatus see the
                    // final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", pFilename);
                    sendBroadcast(i);
                }
                catch (IOException except) {
                    except.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(pFilename, null);
                }
            }
        }
    }

    /**
     * commit() writes synchronously, so the value is stored before any following broadcast. The
     * blocking write runs on the worker thread, since every caller is on the onHandleIntent path.
     */
    private void setStatus(final PlaylistStatus pStatus) {
        this.status = pStatus;

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager", 0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", pStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name; the file name and playlist id are added only when
     * non-null.
     */
    private void broadcastError(final String pFilename, final String pPlaylistId) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", this.status.name());
        if (pFilename != null)
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", pFilename);
        if (pPlaylistId != null)
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);
        sendBroadcast(i);
    }

    /**
     * Status comes from preferences, so it persists across service instances and may be a value
     * set before the service last stopped.
     */
    static boolean isExpanding(final ContextWrapper pContext) {
        return (readStatus(pContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper pContext) {
        PlaylistStatus status = (readStatus(pContext));
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper pContext) {
        PlaylistStatus status = (readStatus(pContext));
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage is not cancelled while the status is SAVING, so a write in progress can
        // finish; a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread; an intent with an unmatched
     * action, or CANCEL, does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding reports true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                Playlist loadedPList = null;
                // The default maximum age is 86400000 ms, one day; zero or less accepts any age.
                final long maxStaleness = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename != null && !"".equals(filename) ){
                    loadedPList = loadPlaylist(filename, maxStaleness);
                    // Cancellation is checked before the result, so a playlist loaded while a
                    // CANCEL arrived is dropped and not published.
                    if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(loadedPList != null) {
                        if (loadedPList != null) {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist sees the new one.
                            currentPlaylist = loadedPList;
                            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without cancellation; the STATUS
                        // extra distinguishes NOT_FOUND, STALE and ERROR_LOADING.
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", this.status.name());
                        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.EXPAND".equals(action)) {
                // Needs a current playlist from an earlier LOAD or setCurrentPlaylist; without one
                // it ends in ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pList = currentPlaylist;
                String playlistId = null;
                if(pList != null) {
                    playlistId = pList.getId();
                    // Each of these extras must name a string-array resource; the default 0 is not
                    // a valid resource id, so getStringArray throws Resources.NotFoundException
                    // for an omitted one.
                    int filesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracksResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing file name with the flag set still
                    // asks for a save, which savePlaylist reports as ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true : false;
                    Playlist pListExpanded = null;
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pList.getId());
                    } else if(pList != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                            // The builder goes into the field before build runs, so a CANCEL on
                            // the main thread can reach it mid-build.
                            expander = new PlaylistBuilder(pList.getId(), pList.getName());
                            if(expander != null) {
                                String[] separateFiles = resources.getStringArray(filesResID);
                                String[] separateTitles = resources.getStringArray(titlesResID);
                                String[] separateDescs = resources.getStringArray(descsResID);
                                String[] separateTracks = resources.getStringArray(tracksResID);
                                pListExpanded = expander.setTracks(pList.getTracks())
                                        .setSettings(pList.getSettings())
                                        .setPosition(pList.getPosition())
                                        .setOptions(pList.getOptions())
                                        .addTracks(separateFiles, separateTitles, separateDescs, separateTracks)
                                        .build();
                            }
                        }
                    }
                    // The builder's cancel state takes priority over a built result, so a playlist
                    // finished during cancellation is not published.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(pListExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pListExpanded != null) {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = pListExpanded;
                            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", pListExpanded.getId());
                            sendBroadcast(i);
                        }
                        // Runs after EXPANDED is broadcast, so receivers see EXPANDED and then
                        // SAVED or an error, and the status moves on to SAVING.
                        if(saveAfter) {
                            savePlaylist(pListExpanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current; with none, savePlaylist sets ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);
            } else if("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.CANCEL".equals(action)) {
                //Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets a CANCEL reach a job the
     * worker is already running. The CANCEL intent is still passed to super and queued, where
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null)
                    storage.state = CancelState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
