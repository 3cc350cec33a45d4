/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome by broadcast. A playlist that is loaded or
 * expanded is kept in a static field that callers read and replace through the static accessors,
 * and it is set before the success broadcast goes out. Each step writes its status both to an
 * instance field and to a private preferences file, so the static checkers can query progress from
 * any context. A CANCEL intent is caught in onStartCommand on the main thread, which flags the
 * running storage or builder and stops the service.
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

public class Podcast13538_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers of the static accessors; LOAD and EXPAND replace it
     * on success, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status passed to setStatus; broadcastError and the NOT_LOADED broadcast send its name.
     * These fields are volatile because onDestroy and onStartCommand read them on the main thread
     * while onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, so it refers only to the most recent storage operation, which
     * is the one cancellation marks.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;

    /**
     * Set once a CANCEL intent arrives and never cleared, so in this instance every later LOAD
     * ends as cancelled and EXPAND takes its cancel branch.
     */
    private volatile boolean cancelled;

    public Podcast13538_PlaylistManager() {
        super("Podcast13538_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load succeeded and the copy is young enough;
     * otherwise it returns null and leaves the reason in status as STALE, NOT_FOUND or
     * ERROR_LOADING. If the storage reports itself cancelled, no status is written here, so the
     * caller's LOADING stays.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;

        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Taken before the load, so the time spent reading does not count toward the
                // copy's age.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Example: with the default maxAgeMillis of 86,400,000 (24 h), a timestamp
                    // 90,000,000 ms before now gives a diff above the limit, so STALE and null; a
                    // timestamp later than now gives a negative diff, also STALE. A maxAgeMillis
                    // of zero or less skips the age check entirely.
                    long diff = now - storage.timestamp;
                    // a stored copy older than maxAgeMillis is not returned
                    if (maxAgeMillis > 0L && (diff < 0L || diff > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status persisted by setStatus, so any context can check progress without a service
     * instance; an absent key yields UNKNOWN. Enum.valueOf throws IllegalArgumentException for
     * text that is not a constant name, and setStatus stores only name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager", Context.MODE_PRIVATE);
        return (sp != null && sp.contains("STATUS") ? PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN);
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and is reported as
     * ERROR_SAVING with an error broadcast, as is an IOException from the write. Only a completed
     * write sets SAVED and sends PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        boolean saved = false;
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so a CANCEL can flag this save; onDestroy leaves it alone while
            // status is SAVING.
            storage = new PlaylistStorage(p);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;

                    final Intent bi = new Intent();
                    bi.setAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                    bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(bi);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and the preference together; commit writes synchronously, so readStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        final SharedPreferences sp = getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                spe.commit();
            }
        }
    }

    /**
     * Sends the current status with the optional filename and playlist id; callers set the status
     * first so that the broadcast carries the failure reason.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent bi = new Intent();
        bi.setAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.ERROR");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(bi);
    }

    /**
     * These checks use the persisted value, so they answer from the last status written even when
     * no instance of the service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Pending or running storage is cancelled unless a save is under way, so an unfinished
        // load stops while a save in progress is left to complete.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        }

        // The builder is cancelled whenever it has not finished, whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent carries one action; an unrecognized action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                Playlist result = null;
                final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                // A missing extra gives the 24 h default of 86,400,000 ms; passing 0 or a negative
                // value turns the age check off.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L /* default: 24h */);
                if (filename != null && !"".equals(filename)) {
                    result = loadPlaylist(filename, maxAgeMillis);

                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING
                    // with an error broadcast, even when a playlist was read; the builder checked
                    // here is one left by an earlier EXPAND in this instance.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (result != null) {
                            if (result != null) {
                                final Intent bi = new Intent();
                                bi.setAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so that a receiver calling
                                // getCurrentPlaylist sees the loaded playlist.
                                setCurrentPlaylist(result);
                                bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(bi);
                            }
                        } else {
                            final Intent bi = new Intent();
                            bi.setAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
                            bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(bi);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename fails at once, without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist result = null;
                // Works on the playlist left by an earlier LOAD or EXPAND or set through
                // setCurrentPlaylist; with none, it ends as ERROR_EXPANDING with an error
                // broadcast that has no filename or id.
                final Playlist p = getCurrentPlaylist();
                final String playlistId = (p != null ? p.getId() : null);
                if (p != null) {
                    // Each of the four extras must name a string-array resource; a missing extra
                    // gives 0, which is not a valid resource id, so getStringArray would throw
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypeResId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs the SAVE_AFTER_EXPANDING flag, which defaults
                    // to false, and a filename that is not empty.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (!cancelled && p != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The new builder keeps the current playlist's id and name, copies its
                            // title, description, last-modified time and existing tracks, then
                            // adds the tracks from the four resource arrays. It is kept in the
                            // field so that CANCEL and onDestroy can cancel it.
                            expander = new PlaylistBuilder(p.getId(), p.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackType = res.getStringArray(trackTypeResId);

                                result = expander.setTitle(p.getTitle()).setDescription(p.getDescription()).setLastModified(p.getLastModified()).setTracks(p.getTracks()).addTracks(files, titles, descriptions, trackType).build();
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    }

                    // A builder cancelled during build overrides any result and ends as
                    // CANCELLED_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (result != null) {
                                final Intent bi = new Intent();
                                bi.setAction("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers see the expanded playlist;
                                // the optional save that follows writes this same result.
                                setCurrentPlaylist(result);
                                bi.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                                sendBroadcast(bi);
                            }
                            // Runs after EXPANDED is broadcast; the save's own SAVING, SAVED or
                            // ERROR_SAVING status then replaces EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.SAVE".equals(action)) {
                // Intents are handled in arrival order, so a SAVE queued after a LOAD or EXPAND
                // saves the playlist that step left as current.
                setStatus(PlaylistStatus.SAVING);
                final Playlist p = Podcast13538_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");

                savePlaylist(p, filename);
            } else if ("com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.CANCEL".equals(action)) {

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, before it reaches the worker queue, so it
        // can flag work that onHandleIntent is still doing. stopSelf then ends the service, and
        // onDestroy repeats the cancellation for unfinished work.
        if (intent != null && "com.mivorio.dev520144.app490533.Podcast13538.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (storage != null)
                storage.state = CancelState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }

        // The CANCEL intent is still passed on, so it is also queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
