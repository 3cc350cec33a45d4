package com.mivorio.dev520144.app490533;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * The download cache: a CacheItem per episode URI. It goes to and comes from the saver and loader
 * services as a Parcelable; the item map is what the cache file holds.
 */
public class AudioCacheMap implements PlaylistListener, Parcelable {
    /** The shared empty cache; it is never given a listener. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by episode URI. Package-visible so the loader and saver read and fill it directly.
     */
    final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    /** The item of id, added when missing. */
    private CacheItem item(String id) {
        CacheItem item = items.get(id);
        if (item == null) {
            item = new CacheItem();
            items.put(id, item);
        }
        return item;
    }

    @Override
    public boolean contains(String id) {
        return items.containsKey(id);
    }

    @Override
    public CacheItem getItem(String id) {
        // Reads never add an entry: an unknown id gets the shared CacheItem.empty(), while the
        // setters below go through item(id) and create one.
        return contains(id) ? items.get(id) : CacheItem.empty();
    }

    /** The app's own folder on external storage, where the episodes are downloaded. */
    @Override
    public String getDirectory() {
        // Built from the external storage root with this package's name spelled out, so it needs
        // no Context.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev520144.app490533/files/audio").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String id, int progress) {
        item(id).progress = progress;
    }

    @Override
    public void setStatusAt(String id, int progress, CacheStatus status) {
        // Progress is set before status, so it already holds the new value when the listener hears
        // of the status change.
        setProgress(id, progress);
        setStatus(id, status);
    }

    /** The listener hears of the change only when the status differs from the one held. */
    @Override
    public void setStatus(String id, CacheStatus status) {
        CacheItem item = item(id);
        if (item.status != status) {
            item.status = status;
            if (listener != null)
                listener.onStatusChanged(id, status);
        }
    }

    @Override
    public void setFilePath(String id, String filePath) {
        item(id).filePath = filePath;
    }

    @Override
    public void setCached(String id, boolean cached) {
        item(id).cached = cached;
    }

    @Override
    public boolean isCached(String id) {
        return getItem(id).cached;
    }

    @Override
    public int getProgress(String id) {
        return getItem(id).progress;
    }

    @Override
    public CacheStatus getStatus(String id) {
        return getItem(id).status;
    }

    @Override
    public String getFilePath(String id) {
        return getItem(id).filePath;
    }

    /** The name of the downloaded file. */
    @Override
    public String getLabel(String id) {
        // Only the last path segment; the download folder is dropped.
        return new File(getFilePath(id)).getName();
    }

    /** A new file in the download folder, named after the URI's file. */
    @Override
    public String createFilePath(String id) {
        // The random UUID prefix keeps two URIs ending in the same file name, such as two
        // ".../episode.mp3", from sharing one file.
        return new File(getDirectory(), UUID.randomUUID() + "-" + URLUtil.guessFileName(id, null, null)).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the items cross the parcel; the listener does not, so a cache read back from a
        // parcel has none until setListener is called.
        dest.writeSerializable(items);
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap cache = new AudioCacheMap();
            // The map read from the parcel is copied into this instance's own final map.
            cache.items.putAll((HashMap<String, CacheItem>) source.readSerializable());
            return cache;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
