/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result through broadcasts named with this class's prefix. Every step writes a
 * PlaylistStatus to a volatile field and to a prefs file named by CLASS_NAME, so any component can
 * poll progress with readStatus and its helpers. A successful load or expand stores its playlist
 * in the static currentPlaylist. A later expand builds on that playlist, and a save writes it to a
 * file. Broadcasts carry only a filename, status or id, so receivers read the playlist through
 * getCurrentPlaylist. A cancel intent is handled on the main thread in onStartCommand, which flags
 * the running storage or builder task and stops the service.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for managing a Playlist.
 */

public class Podcast13516_PlaylistManager extends IntentService {

    /**
     * Names this manager's prefs file and prefixes its actions and broadcasts, so they stay
     * distinct from Podcast13515_PlaylistManager's, whose extra keys are the same as these.
     */
    private static final String CLASS_NAME = "com.mivorio.dev520144.app490533.Podcast13516.PlaylistManager";
    // Extras use a prefix shared by all playlist managers
    private static final String EXTRA_BASE = "com.mivorio.dev520144.app490533.PlaylistManager";

    /**
     * Each broadcast uses CATEGORY_DEFAULT and holds only a filename, a status name or a playlist
     * id, never the playlist.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = CLASS_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = CLASS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = CLASS_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = CLASS_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = CLASS_NAME + ".broadcast.ERROR";

    private static final String ACTION_LOAD = CLASS_NAME + ".action.LOAD";
    private static final String ACTION_EXPAND = CLASS_NAME + ".action.EXPAND";
    private static final String ACTION_SAVE = CLASS_NAME + ".action.SAVE";
    private static final String ACTION_CANCEL = CLASS_NAME + ".action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";

    /**
     * 86,400,000 ms equals 24 hours; it is the age limit when a load intent gives none.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    private static final String PREFS_NAME = CLASS_NAME;
    private static final String PREF_STATUS = "STATUS";

    public Podcast13516_PlaylistManager() {
        super("Podcast13516_PlaylistManager");
    }

    /**
     * Static and separate from the other manager's copy; it is set by a successful load or expand,
     * read as an expand's base, and written by a save.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Kept so a cancel or onDestroy on the main thread can set its state to CANCELLED while load
     * or save runs on the worker.
     */
    private volatile PlaylistStorage playlistFile;

    /**
     * Kept so cancel() can reach a build that is in progress.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Only a cancel intent sets it, and nothing resets it within this instance. Later loads report
     * CANCELLED_LOADING, and later expands with a base playlist report CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Gives back a playlist only when it loaded and is fresh. On every other path it returns null,
     * with status showing STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the load was
     * cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // maxAge of 0 or less skips the check. Example: with maxAge 3,600,000, a file
                    // stamped 4,000,000 ms ago is STALE and no playlist is returned. A timestamp
                    // later than now is STALE as well.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Gives UNKNOWN until some status is stored. A stored string that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == Podcast13516_PlaylistManager.readStatus(context);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = Podcast13516_PlaylistManager.readStatus(context);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus ps = Podcast13516_PlaylistManager.readStatus(context);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

    /**
     * Fails early with ERROR_SAVING for a null playlist or a null or empty filename. Otherwise it
     * sets SAVING, writes the file, and broadcasts SAVED or an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new PlaylistStorage(playlist);
        if (playlistFile != null) {
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit() persists synchronously, so readers and broadcast receivers never see an older
     * status after this returns.
     */
    private void setStatus(PlaylistStatus st) {
        status = st;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status currently set, so setStatus always comes before this call.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the storage task is not flagged, so a write under way is left to finish;
        // an unfinished build is still cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = CancelState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread with one intent at a time; actions other than the four known
     * ones fall through with no effect.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // The builder field can hold a cancelled task from an earlier expand in this
                // instance, and that also marks this load as cancelled.
                if (cancelled
                        || (playlistFile != null && playlistFile.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // The status extra says why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                    if (playlist == null) {
                        Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        bi.putExtra(EXTRA_STATUS, status.name());
                        bi.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bi);
                    } else if (playlist != null) {
                        Intent bi = new Intent();
                        bi.setAction(BROADCAST_PLAYLIST_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set ahead of sendBroadcast, so receivers see the loaded playlist at
                        // once.
                        currentPlaylist = playlist;
                        bi.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bi);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist basePlaylist = currentPlaylist;
                // Captured up front so error broadcasts can carry the base's id.
                String playlistId = basePlaylist != null ? basePlaylist.getId() : null;
                boolean saveAfterExpanding = false;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test and can enable saving; savePlaylist then
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());
                            if (playlistExpander != null) {
                                // The arrays come from resource ids in the intent; the result
                                // keeps the base's metadata but holds only these tracks.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = playlistExpander
                                        .setDescription(basePlaylist.getDescription())
                                        .setImageUrl(basePlaylist.getImageUrl())
                                        .setAuthor(basePlaylist.getAuthor())
                                        .setCategory(basePlaylist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel outranks a null result when both apply.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent bi = new Intent();
                            bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            bi.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(bi);
                        }
                        // Saving happens only after EXPANDED is broadcast, so that order of
                        // broadcasts holds for receivers.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Cancel acts here on the main thread, at once, rather than waiting behind the worker's queue.
     * The intent is still queued by super and ignored in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
