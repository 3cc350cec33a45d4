/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and keeps the result in a static playlist shared across the process. LOAD reads a file
 * through PlaylistStorage and keeps the playlist only if it is fresh enough. EXPAND appends tracks
 * from four string-array resources to the current playlist through PlaylistBuilder, and can save
 * afterwards. SAVE writes the current playlist to a file. Each step records its PlaylistStatus in
 * a field and in SharedPreferences, which the static query methods read, and each outcome is
 * broadcast; CANCEL is acted on in onStartCommand on the main thread, so it can reach work already
 * running.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13530_PlaylistManager extends IntentService {

    /**
     * Playlist that EXPAND and SAVE operate on; replaced only after a successful load or expand,
     * or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Volatile because the main thread reads it in onStartCommand and onDestroy to cancel the load
     * or save the worker is running.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    /**
     * The error and not-loaded broadcasts copy this name into their STATUS extra, so it must be
     * set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent; once true it stays true for this service instance, so every later
     * LOAD or EXPAND it handles takes the cancelled branch.
     */
    private volatile boolean cancelled;

    public Podcast13530_PlaylistManager() {
        super("Podcast13530_PlaylistManager");
    }

    /**
     * Gives back the playlist only when fresh, otherwise null with the reason in the status; a
     * cancelled load returns null without changing the status, and the caller detects it. With
     * pMaxStaleness 86400000, an age of 3600000 ms is FRESH, 90000000 ms is STALE, and a negative
     * age (timestamp in the future) is STALE; pMaxStaleness of zero or less accepts any age.
     */
    private Playlist loadPlaylist(final String pFilename, long pMaxStaleness) {
        Playlist result = null;
        long lastModified;
        storage = new PlaylistStorage();
        if(storage != null) {
            try {
                // Read before the load, so time spent reading the file is not counted in the age.
                long currentTime = System.currentTimeMillis();
                storage.load(this, pFilename);
                if(storage.isCancelled() || storage.hasFailed()) {
                    //...cancelled or failed.
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Only read once the load has neither failed nor been cancelled.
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
                // A missing file has its own status, so the not-loaded broadcast can tell it apart
                // from a read error.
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
     * Reads the status from preferences opened in mode 0 (private), letting any component with a
     * Context check progress without a service reference. Gives UNKNOWN if nothing has been
     * written; valueOf throws IllegalArgumentException when the stored string is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper pContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = pContext.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager", 0);
        if(prefs != null) {
            if (prefs.contains("STATUS")) {
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Seeds the playlist used by EXPAND and SAVE without a LOAD.
     */
    static void setCurrentPlaylist(final Playlist pPlaylist) {
        currentPlaylist = pPlaylist;
    }

    /**
     * A null playlist or a null or empty name sets ERROR_SAVING and broadcasts an error without
     * creating storage. Otherwise the new storage replaces the field, so a CANCEL can reach it,
     * while onDestroy spares it as long as the status is SAVING.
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
                    // SAVED is set before broadcasting, so a receiver calling readStatus sees the
                    // final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit() writes synchronously, so the value is stored before the next broadcast. The
     * blocking write stays on the worker thread, since every caller is on the onHandleIntent path.
     */
    private void setStatus(final PlaylistStatus pStatus) {
        this.status = pStatus;

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager", 0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", pStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name is always included; the file name and playlist id are added only when
     * non-null.
     */
    private void broadcastError(final String pFilename, final String pPlaylistId) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", this.status.name());
        if (pFilename != null)
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", pFilename);
        if (pPlaylistId != null)
            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);
        sendBroadcast(i);
    }

    /**
     * Status is read from preferences, so it persists across service instances and can be a value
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
        // Storage is left running while the status is SAVING, so a write in progress can finish; a
        // pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Processes one queued intent at a time on the worker thread; CANCEL or an unmatched action
     * does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding is true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                Playlist loadedPList = null;
                // Defaults to 86400000 ms, one day; zero or less accepts a file of any age.
                final long maxStaleness = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename != null && !"".equals(filename) ){
                    loadedPList = loadPlaylist(filename, maxStaleness);
                    // Cancellation is tested before the result, so a playlist loaded while a
                    // CANCEL arrived is discarded, not published.
                    if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(loadedPList != null) {
                        if (loadedPList != null) {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so a receiver calling
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = loadedPList;
                            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without cancellation; the STATUS
                        // extra separates NOT_FOUND, STALE and ERROR_LOADING.
                        Intent i = new Intent();
                        i.setAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", this.status.name());
                        i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.EXPAND".equals(action)) {
                // Requires a current playlist from an earlier LOAD or setCurrentPlaylist; without
                // one it ends in ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pList = currentPlaylist;
                String playlistId = null;
                if(pList != null) {
                    playlistId = pList.getId();
                    // Each extra must name a string-array resource; the default 0 is not a valid
                    // resource id, so getStringArray throws Resources.NotFoundException for a
                    // missing one.
                    int filesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracksResID = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null file name with the flag set still
                    // requests a save, which savePlaylist reports as ERROR_SAVING.
                    final boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true : false;
                    Playlist pListExpanded = null;
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pList.getId());
                    } else if(pList != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                            // Stored in the field before build runs, so a CANCEL on the main
                            // thread can cancel it mid-build.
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
                    // The builder's cancel state outranks a built result, so a playlist completed
                    // during cancellation is not published.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(pListExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pListExpanded != null) {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = pListExpanded;
                            i.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", pListExpanded.getId());
                            sendBroadcast(i);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers see EXPANDED and
                        // then SAVED or an error, and the status moves on to SAVING.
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
            } else if("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the current playlist; when there is none, savePlaylist sets ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);
            } else if("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.CANCEL".equals(action)) {
                //Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, the only path by which a CANCEL reaches
     * a job the worker is already running. The CANCEL intent is still handed to super and queued,
     * where onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13530.PlaylistManager.action.CANCEL".equals(action)) {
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
