/*
 * Handles the same LOAD, EXPAND, SAVE and CANCEL flow as Podcast13531_PlaylistManager, but with
 * its own action names, its own preferences file for the status and its own static
 * currentPlaylist. It uses the same extra keys. A load yields a playlist only within the allowed
 * age, an expansion rebuilds the current playlist's tracks from four string-array resources, and a
 * save writes the current or freshly expanded playlist to a file. Every step persists its
 * PlaylistStatus, so the static is* helpers can report progress, and each outcome is sent as a
 * broadcast.
 */
package com.mivorio.dev520144.app490533;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast13532_PlaylistManager extends IntentService {
    /**
     * Field copy of the last status written. broadcastError and the not-loaded broadcast send this
     * value, so writeStatus must come first. It is volatile because the main thread reads it in
     * onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the storage of the latest load or save, so onStartCommand and onDestroy can flag it
     * cancelled from the main thread.
     */
    private volatile PlaylistStorage fileStore;
    /**
     * Holds the latest expansion builder, which is kept after the build finishes and is still
     * consulted by later LOAD cancellation checks.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Once a CANCEL sets it, it stays true for this instance, so any later LOAD or EXPAND handled
     * by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Process-wide playlist that LOAD and EXPAND set on success and that EXPAND and SAVE read.
     * setCurrentPlaylist can also set it directly.
     */
    private static Playlist currentPlaylist;

    public Podcast13532_PlaylistManager() {
        super("Podcast13532_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Takes the current time before the load, then compares it with the stored timestamp. It
     * returns the playlist only for a completed, fresh load, and null with the cause in the status
     * otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                final long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    final long age = now - fileStore.timestamp;
                    // The limit applies only when maxAgeMillis is positive. Example: with the
                    // default 86400000 ms, an age of 100000000 is STALE, an age of 500000 is
                    // FRESH, and an age of -1000 is STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        writeStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        writeStatus(PlaylistStatus.FRESH);
                    }
                } else if (!fileStore.isCancelled()) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                writeStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
     * if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Sends PLAYLIST_SAVED with the filename on success. A null playlist, a missing or empty
     * filename, or a failed write ends in ERROR_SAVING plus an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            writeStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStorage(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                writeStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Leaves before the error status below can overwrite SAVED.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        writeStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field, then the preference through commit(), a synchronous write. A readStatus
     * afterwards from another component therefore returns this value.
     */
    private void writeStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is always the current field value, while the filename and playlist id are
     * attached only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status, so the answer reflects the last status any instance of this
     * service wrote.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A load or save still pending or running is flagged cancelled, unless the status is SAVING. A
     * pending or running builder is cancelled regardless.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && (fileStore != null && (fileStore.isPending() || fileStore.isRunning()))) {
            fileStore.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in turn. A null intent or an unrecognised
     * action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is written first, so even an empty filename passes through LOADING before
            // ERROR_LOADING.
            if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.LOAD".equals(action)) {
                writeStatus(PlaylistStatus.LOADING);
                // Load a saved playlist from file
                String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // default to 24 hours (1000*60*60*24) millisecs
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // The cancelled flag, a cancelled storage object or a cancelled builder each
                    // sends this load down the CANCELLED_LOADING path.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so a receiver reading getCurrentPlaylist on
                                // the broadcast gets this playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The STATUS extra tells receivers why nothing loaded, for example
                            // STALE or NOT_FOUND, as set in loadPlaylist.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.EXPAND".equals(action)) {
                // A null current playlist ends the expansion at once with ERROR_EXPANDING and an
                // ERROR broadcast carrying no id.
                writeStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist expandedPlaylist = null;
                    String playlistId = playlist.getId();
                    // All four resource-ID extras default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException, so a caller must supply every one.
                    final int filesId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME");
                    // A null filename still lets save be true, in which case savePlaylist reports
                    // ERROR_SAVING after the expansion succeeds.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        // Resurrect the list of resources
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist copies id, name, link, image, description and type
                            // from the current one and adds tracks from the four arrays.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
                                // Build a new playlist from the files
                                expandedPlaylist = expander
                                        .setLink(playlist.getLink())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setDescription(playlist.getDescription())
                                        .setType(playlist.getType())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after the build, so a builder cancelled during the build reports
                    // CANCELLED_EXPANDING even when a playlist was produced.
                    if (expander != null && expander.isCancelled()) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        writeStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // reaches any receiver.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs only after EXPANDED has been written and broadcast, so a save
                        // failure leaves the expanded playlist in place as current.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.SAVE".equals(action)) {
                // With valid inputs, savePlaylist writes SAVING once more. Without a current
                // playlist or filename, the status goes from SAVING to ERROR_SAVING.
                writeStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing (this is handled in onStartCommand)
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued for
     * onHandleIntent. That is why CANCEL can take effect during ongoing work, and super still
     * queues the CANCEL intent, which onHandleIntent ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.Podcast13532.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which checks the storage and builder
                // again.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
