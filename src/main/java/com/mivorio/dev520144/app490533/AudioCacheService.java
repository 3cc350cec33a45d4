/*
 * Runs the audio download cache as an Android service that keeps a per-id item map in cache and
 * answers item queries and updates by forwarding them to that map. Downloads, saves and loads each
 * run in a separate service (FileDownloader, AudioCacheSaver, AudioCacheLoader) started by intent.
 * Their result broadcasts come back to three receivers registered in onCreate, which update the
 * items and send this service's own AudioCache broadcasts. requestCache switches cache files by
 * first saving the current file and recording the new one in pendingFileName, which the saver
 * receiver then loads. onDestroy unregisters the receivers, saves the cache to cacheFileName and
 * drops the map.
 */
package com.mivorio.dev520144.app490533;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PlaylistListener by forwarding each call to cache, so clients bound through
 * ServiceBinder can treat the service as the cache itself. While cache is null, which onDestroy
 * causes, getters return fixed defaults instead: an empty CacheItem, empty strings, false, -1 for
 * progress and CacheStatus.NONE. Setters then do nothing.
 */
public class AudioCacheService extends Service implements PlaylistListener {
    private final Handler handler = new Handler();
    CacheListener listener;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Replaced three ways: onCreate swaps in a fresh AudioCacheMap if this is null or
     * AudioCacheMap.EMPTY, a LOADED broadcast installs the map read by the loader, and onDestroy
     * sets it to null. saveCache casts it to AudioCacheMap, so any other PlaylistListener here
     * would fail with ClassCastException on save.
     */
    PlaylistListener cache = new AudioCacheMap(); // default to empty cache

    /**
     * File the current map was loaded from; it stays empty until a LOADED broadcast sets it.
     * requestCache uses it to choose between a direct load and save-then-load, and onDestroy saves
     * to it, which saveCache skips while it is empty.
     */
    String cacheFileName = "";
    /**
     * saving and savingFileName are set when a save service is started and cleared when its result
     * arrives. The file name lets the saver receiver ignore results for any other file, and lets
     * saveCache refuse a second save of the same file while the first is still running.
     */
    boolean saving;
    String savingFileName;
    /**
     * Same roles as saving and savingFileName, for the loader service and its receiver.
     */
    boolean loading;
    String loadingFileName;


    /**
     * Cache file to load once the current save finishes. requestCache sets it, and the saver
     * receiver consumes it on SAVED, CANCELLED or ERROR alike, so a switch goes ahead even when
     * the save failed.
     */
    String pendingFileName = "";

    /*
    ITEM
    */

    @Override
    public final CacheItem getItem(String id) {
        if (cache != null)
            return cache.getItem(id);
        else
            return CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        if (cache != null)
            return cache.getDirectory();
        else
            return "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String id, int value) {
        if (cache != null)
            cache.setProgress(id, value);
    }

    @Override
    public final void setStatusAt(String id, int statusAt, CacheStatus status) {
        if (cache != null)
            cache.setStatusAt(id, statusAt, status);
    }

    @Override
    public final void setStatus(String id, CacheStatus value) {
        if (cache != null)
            cache.setStatus(id, value);
    }

    @Override
    public final void setFilePath(String id, String value) {
        if (cache != null)
            cache.setFilePath(id, value);
    }

    @Override
    public final void setCached(String id, boolean value) {
        if (cache != null)
            cache.setCached(id, value);
    }


    @Override
    public final boolean contains(String id) {
        if (cache != null)
            return cache.contains(id);
        else
            return false;
    }

    @Override
    public final boolean isCached(String id) {
        if (cache != null)
            return cache.isCached(id);
        else
            return false;
    }

    /**
     * -1 is returned as the progress value when no map is present.
     */
    @Override
    public final int getProgress(String id) {
        if (cache != null)
            return cache.getProgress(id);
        else
            return -1;
    }

    @Override
    public final CacheStatus getStatus(String id) {
        if (cache != null)
            return cache.getStatus(id);
        else
            return CacheStatus.NONE;
    }

    @Override
    public final String getFilePath(String id) {
        if (cache != null)
            return cache.getFilePath(id);
        else
            return "";
    }

    @Override
    public final String getLabel(String id) {
        if (cache != null)
            return cache.getLabel(id);
        else
            return "";
    }


    @Override
    public final String createFilePath(String id) {
        if (cache != null)
            return cache.createFilePath(id);
        else
            return "";
    }

    /** BROADCASTS */
    final void broadcastDownloaded(String id, String filePath, boolean autoPlay) {
        // Each re-broadcast uses an AudioCache action with CATEGORY_DEFAULT, putting the item id
        // in the FROM_URI extra and the local path in TO_PATH. AUTOPLAY is copied through so a
        // listener can start playback when the file arrives.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.DOWNLOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.TO_PATH", filePath);
        broadcastIntent.putExtra(AudioCacheService.extra.AUTOPLAY, autoPlay);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloading(String id, String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.DOWNLOADING);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.TO_PATH", filePath);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(String id, String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.DELETED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.TO_PATH", filePath);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends ERROR with an empty FILE extra, so a listener cannot tell which item or file failed.
     * The loader and saver receivers use it, as does the downloader receiver when no message was
     * given.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILE", "");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Carries the downloader's message and the item id, but no FILE extra.
     */
    final void broadcastErrorMessage(String id, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reports a failing local file through the FILE extra, rather than an item id through
     * FROM_URI.
     */
    final void broadcastFileError(String filePath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILE", filePath);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.extra.FILENAME, fileName);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastLoaded(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.extra.FILENAME, fileName);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.extra.FILENAME, fileName);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the status as its enum name() string, so a listener can turn it back with
     * CacheStatus.valueOf. Unlike the other item broadcasts, the id goes in the FILE extra rather
     * than FROM_URI.
     */
    final void broadcastStatusChange(String id, CacheStatus status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AudioCacheService.broadcast.STATUS_CHANGE);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.extra.STATUS, status.name());
        broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FILE", id);
        sendBroadcast(broadcastIntent);
    }



    /** METHODS */

    final void saveCache(String fileName) {
        // Skips null or empty names, a missing map, and a save of the name already being saved.
        // For example, a second save of a.dat while a.dat is pending is ignored. A save of b.dat
        // starts another service and moves savingFileName to b.dat, so a.dat's later result no
        // longer matches and is ignored by the receiver.
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            // Start the service to do the save
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The whole map is sent to the saver as an intent extra, which is why it must be an
            // AudioCacheMap.
            intent.putExtra(AudioCacheService.extra.AUDIO_CACHE, (AudioCacheMap)cache);
            intent.putExtra(AudioCacheService.extra.FILENAME, fileName);
            // State is set before startService so a repeat call in the meantime is already
            // filtered.
            saving = true;
            savingFileName = fileName;
            startService(intent);
        }
    }

    final void loadCache(String fileName) {
        // Same guards as saveCache, keyed on loadingFileName. The map itself is not sent, since
        // the loader returns a new map in its LOADED broadcast. A load that is started directly
        // also clears a matching pendingFileName, so the saver receiver will not load it a second
        // time.
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
            // Start the service to do the load
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(AudioCacheService.extra.FILENAME, fileName);
            loading = true;
            loadingFileName = fileName;
            startService(intent);
            if (fileName.equals(pendingFileName))
                pendingFileName = "";
        }
    }

    /** if cache is already loaded, save old cache, then load new cache, otherwise just start load */
    public final void requestCache(String fileName) {
        // Example: with cacheFileName a.dat, requesting b.dat sets pendingFileName to b.dat and
        // saves a.dat, and the saver result then loads b.dat. Requesting a.dat only clears any
        // pending switch. With nothing loaded yet, the load starts at once. Until a LOADED
        // broadcast fills cacheFileName, each request with a new name starts another load, and
        // only the last one still matches loadingFileName when its result arrives.
        if (fileName != null && fileName.length() > 0) {
            if (cacheFileName != null && cacheFileName.length() != 0) {
                if (!fileName.equals(cacheFileName)) {
                    pendingFileName = fileName;
                    saveCache(cacheFileName);
                } else {
                    pendingFileName = "";
                }
            } else {
                loadCache(fileName);
            }
        }
    }

    public final boolean download(String id, boolean overWrite, boolean autoPlay)  {
        // Returns false, with no status change, for a missing map or an empty id.
        if (cache == null || id == null || id.length() <= 0)
            return false;

        String filePath;

        // Without overWrite, a cached item whose file still exists on disk is answered with no
        // download. A cached item whose file is gone, or an uncached item, falls through to a new
        // download.
        if (!overWrite) {
            // check if already downloaded, and still exists
            if (cache.isCached(id)) {
                filePath = cache.getFilePath(id);

                // check if still exists
                File file = new File(filePath);
                if (file.exists()) {
                    // send broadcast so listeners already know it's downloaded
                    cache.setStatus(id, CacheStatus.READY);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(AudioCacheService.broadcast.ALREADY_IN_CACHE);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);
                    broadcastIntent.putExtra("com.mivorio.dev520144.app490533.extra.TO_PATH", filePath);
                    broadcastIntent.putExtra(AudioCacheService.extra.AUTOPLAY, autoPlay);
                    sendBroadcast(broadcastIntent);
                    return true;
                } else {
                    // File no longer exists
                    // continue to download
                }
            } else {
                // Not downloaded
                // continue to download
            }
        }

        // When external storage is unavailable, this returns false before the item is marked
        // QUEUED, so its status is left as it was.
        if (StorageUtils.isExternalStorageAvailable()) {
            // QUEUED is set before the downloader starts. The downloader receiver later moves the
            // item to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
            cache.setStatus(id, CacheStatus.QUEUED);

            // try to create the directory if it doesn't exist
            new File(cache.getDirectory()).mkdirs();

            // A new path is created and stored on the item before the intent is built, and the
            // TO_PATH extra reads it back from the map.
            filePath = cache.createFilePath(id);

            // setup new file path
            cache.setFilePath(id, filePath);

            // prepare downloading
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);
            intent.putExtra("com.mivorio.dev520144.app490533.extra.TO_PATH", cache.getFilePath(id));
            // Asks the downloader for audio content. The list built below names text/html as a
            // MIME type the downloader should not accept.
            intent.putExtra("com.mivorio.dev520144.app490533.extra.ACCEPT_HEADER", "audio/*");

            intent.putExtra(AudioCacheService.extra.AUTOPLAY, autoPlay);
            intent.putExtra(AudioCacheService.extra.OVERWRITE, false);

            // cancel downloads of text/html mime types
            ArrayList<String> cancelled = new ArrayList<String>();
            cancelled.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev520144.app490533.extra.UNACCEPTABLE_MIME_TYPES", cancelled);

            // start downloading the file
            startService(intent);
        } else {
            return false;
        }

        // true means a download was handed to FileDownloader, not that it finished.
        return true;
    }

    public final void cancelDownload(String id) {
        if (cache != null && id != null && id.length() > 0) {
            // check if currently being downloaded
            CacheStatus status = cache.getStatus(id);

            // Only an item in DOWNLOADING gets a CANCEL intent, sent to FileDownloader as a
            // service start. Any other status, including QUEUED, is left alone. The downloader's
            // CANCELLED broadcast then marks the item CANCELLED.
            if (status == CacheStatus.QUEUED) {
                // queued downloads are left as they are
            } else if (status == CacheStatus.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev520144.app490533.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev520144.app490533.extra.FROM_URI", id);

                startService(intent);
            }
        }
    }

    public final boolean deleteItem(String id) {
        // Returns false when storage is unavailable or the item is not marked cached, so a failed
        // call leaves the item as it was.
        if (cache == null || id == null || id.length() <= 0 || !StorageUtils.isExternalStorageAvailable())
            return false;

        // get old filePath
        if (!cache.isCached(id))
            return false;

        String filePath = cache.getFilePath(id);

        // A cached item with an empty path returns true without any change.
        if (filePath != null && filePath.length() > 0) {
            // check if still exists
            File file = new File(filePath);

            // When the file is already gone, the item is reset to uncached and READY at once, and
            // no DeleteTask is started.
            if (!file.exists()) { // file is gone, just mark it as not cached
                cache.setCached(id, false);
                cache.setStatus(id, CacheStatus.READY);

                return true;
            } else {
                // Deletion runs in a DeleteTask, and DeleteCallback gets the service, id and path.
                // true here means the delete was started, not that it finished.
                DeleteTask deleteTask = new DeleteTask(new DeleteCallback(this, id, filePath));
                deleteTask.execute(filePath);
                return true;
            }
        } else {
            return true;
        }
    }

    /** SERVICE */

    @Override
    public void onCreate() {
        // Swaps the AudioCacheMap.EMPTY instance for a new map, so the service never writes into
        // that instance. The new map gets a ServiceCacheListener bound to this service.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only when its field is null, and onDestroy nulls
        // the field after unregistering. This keeps each receiver to one registration per
        // lifetime.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);

            if (downloaderReceiver != null)
                registerLocalReceiver(downloaderReceiver, intentFilter);
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, intentFilter);

                // Starts with no save in flight. savingFileName becomes empty rather than null, so
                // the first save of any name passes the duplicate check.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, intentFilter);

                // Starts with no load in flight, for the same reason as the saving state above.
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app. Earlier versions use the two-argument form, which takes no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so results from saves or loads still running never
        // reach this dying instance.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            // savingFileName is cleared before the final saveCache, so a save of cacheFileName
            // still in flight cannot block this last save as a duplicate.
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFileName = "";
        }

        // Runs while cache is still set, because saveCache does nothing without a map. With no
        // file loaded, cacheFileName is empty and nothing is saved.
        saveCache(cacheFileName);

        if (cache != null)
            cache.setListener(null);
        // After this, the forwarding methods fall back to their defaults and download,
        // cancelDownload and deleteItem do nothing.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent action. START and SET_ITEM are accepted with no effect, and
        // unknown actions are ignored.
        String action = intent.getAction();

        if (action.equals(AudioCacheService.action.START)) {
            // To create a starting point for the service, to start working distinct from an activity
        } else if (action.equals(AudioCacheService.action.SAVE_CACHE)) {
            String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
            // SAVE_CACHE and LOAD_CACHE fall back to the same default file name when FILENAME is
            // missing or empty. Unlike requestCache, neither of them touches pendingFileName.
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev520144.app490533_cache.dat";
            // Save the current cache to local storage
            saveCache(fileName);

        } else if (action.equals(AudioCacheService.action.LOAD_CACHE)) {
            // Load a new cache from local storage
            String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev520144.app490533_cache.dat";

            loadCache(fileName);

        } else if (action.equals(AudioCacheService.action.SET_ITEM)) {
            // modify an item in the cache map
        } else if (action.equals(AudioCacheService.action.DOWNLOAD)) {
            // start a download
            String id = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            // overwrite and autoPlay default to false when the extras are absent. The download
            // result is not reported back to the sender.
            boolean overwrite = intent.getBooleanExtra(extra.OVERWRITE, false);
            boolean autoPlay = intent.getBooleanExtra(extra.AUTOPLAY, false);
            download(id, overwrite, autoPlay);
        } else if (action.equals(AudioCacheService.action.DELETE)) {
            // delete a downloaded file
            String id = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
            deleteItem(id);
        }

        // START_NOT_STICKY asks the system not to recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /*
    CONSTANTS
    */

    public static class action {
        /**
         * Actions accepted by onStartCommand.
         */
        public static final String START = "com.mivorio.dev520144.app490533.AudioCache.action.START";
        public static final String DOWNLOAD = "com.mivorio.dev520144.app490533.AudioCache.action.DOWNLOAD";
        public static final String DELETE = "com.mivorio.dev520144.app490533.AudioCache.action.DELETE";
        public static final String LOAD_CACHE = "com.mivorio.dev520144.app490533.AudioCache.action.LOAD_CACHE";
        public static final String SAVE_CACHE = "com.mivorio.dev520144.app490533.AudioCache.action.SAVE_CACHE";
        public static final String SET_ITEM = "com.mivorio.dev520144.app490533.AudioCache.action.SET_ITEM";
    }

    public static class extra
    {
        /**
         * AUDIO_CACHE carries the map to the saver and back from the loader, and FILENAME names
         * the cache file in both directions.
         */
        public static final String AUDIO_CACHE = "com.mivorio.dev520144.app490533.extra.AUDIO_CACHE";
        public static final String FILENAME = "com.mivorio.dev520144.app490533.extra.FILENAME";

        public static final String STATUS = "com.mivorio.dev520144.app490533.extra.STATUS";

        public static final String AUTOPLAY = "com.mivorio.dev520144.app490533.extra.AUTOPLAY";
        public static final String OVERWRITE = "com.mivorio.dev520144.app490533.extra.OVERWRITE";
    }

    public static class broadcast {
        /**
         * Actions this service sends to its listeners. They are distinct from the FileDownloader,
         * AudioCacheSaver and AudioCacheLoader actions it listens for, so its own receivers never
         * receive them.
         */
        public static final String DOWNLOADING      =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADING";
        public static final String DOWNLOADED       =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.DOWNLOADED";
        public static final String DELETED          =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.DELETED";
        public static final String SAVED          =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.SAVED";
        public static final String LOADED          =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.LOADED";
        public static final String CANCELLED          =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.CANCELLED";
        public static final String ERROR          =       "com.mivorio.dev520144.app490533.AudioCache.broadcast.ERROR";
        public static final String ALREADY_IN_CACHE =   "com.mivorio.dev520144.app490533.AudioCache.broadcast.ALREADY_IN_CACHE";
        public static final String STATUS_CHANGE =   "com.mivorio.dev520144.app490533.AudioCache.broadcast.STATUS_CHANGE";
    }

    /*
    RECEIVERS
    */

    public static class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Reads and writes service.cache directly, bypassing the null-guarded forwarding methods.
         */
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The DOWNLOADING test stands apart from the if-else chain below, but only one branch
            // can run because the actions differ.
            String action = intent.getAction();
            if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String id = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                // Events for ids that are not in the current map are dropped, including ids from a
                // map replaced by a load.
                if (id != null && id.length() > 0 && service.cache.contains(id)) {
                    String filePath = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.TO_PATH");
                    service.cache.setStatus(id, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(id, filePath);
                }
            }

            if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                // set item to not being downloaded, send broadcast
                String id = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                if (id != null && id.length() > 0 && service.cache.contains(id)) {
                    String filePath = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.TO_PATH");
                    // The item is marked cached before its status becomes DOWNLOADED, so a
                    // listener woken by the status change already sees it as cached.
                    service.cache.setCached(id, true);
                    service.cache.setStatus(id, CacheStatus.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra(AudioCacheService.extra.AUTOPLAY, false);
                    service.broadcastDownloaded(id, filePath, autoPlay);
                }
            } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String id = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                // A cancelled item gets the CANCELLED status, but no broadcast is sent to
                // listeners.
                if (id != null && id.length() > 0 && service.cache.contains(id)) {
                    // mark the item as cancelled
                    service.cache.setStatus(id, CacheStatus.CANCELLED);
                }
            } else if ("com.mivorio.dev520144.app490533.FileDownloader.broadcast.ERROR".equals(action)) {
                String id = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.FROM_URI");
                if (id != null && id.length() > 0 && service.cache.contains(id)) {
                    // mark the item as failed
                    service.cache.setStatus(id, CacheStatus.ERROR);

                    String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                    // The downloader's message is forwarded as the ERROR_MESSAGE extra of an ERROR
                    // broadcast; with no message, a plain ERROR is sent with an empty FILE extra.
                    if (message != null && message.length() > 0) {
                        // pass the error message on
                        service.broadcastErrorMessage(id, message);
                    } else {
                        // Pass a standard error to the user
                        service.broadcastError();
                    }
                }
            }
        }
    }

    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
                // A result counts only if its file name matches savingFileName, so stale results
                // from replaced saves are dropped. Each of the three outcomes clears the save
                // state and then loads any pending file.
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";

                    // Example: pending b.dat after SAVED a.dat calls loadCache(b.dat), which
                    // itself clears pendingFileName. The assignment after it clears the field
                    // again in case loadCache was refused.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        // load the pending cache file
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    // A cancelled save reports CANCELLED and still goes on to load the pending
                    // file.
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";

                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        // load the pending cache file
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    // A failed save sends the generic ERROR broadcast and still goes on to load
                    // the pending file.
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";

                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        // load the pending cache file
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }

    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra(AudioCacheService.extra.FILENAME);
                // Only the result for the latest load request is used. Its file becomes
                // cacheFileName, and the map carried in AUDIO_CACHE replaces service.cache
                // entirely.
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.cacheFileName = fileName;
                    service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.extra.AUDIO_CACHE);
                    if (fileName.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The loaded map gets a LoaderCacheListener bound to this receiver, in place
                    // of the ServiceCacheListener attached in onCreate.
                    service.cache.setListener(new LoaderCacheListener(this));
                    service.broadcastLoaded(fileName);

                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra(extra.FILENAME);
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    // A cancelled load leaves cache and cacheFileName as they were, so the
                    // previous map stays active.
                    service.broadcastCancelled(fileName);

                    service.loading = false;
                    service.loadingFileName = "";

                }
            } else if ("com.mivorio.dev520144.app490533.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra(extra.FILENAME);
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    // A failed load sends the generic ERROR broadcast and also keeps the previous
                    // map and file name.
                    service.broadcastError();

                    service.loading = false;
                    service.loadingFileName = "";
                }
            }

        }
    }

}
