/*
 * Runs off the UI thread and brings the cache service's per-item flags for the activity's playlist
 * into line with storage and playback. Each playlist entry's cached flag and status are checked.
 * Where the playback service is bound, its current track and playing, streaming or paused state
 * are written back as the entry's status. The task returns whether anything changed, and
 * onPostExecute uses that to decide whether the list should redraw. It reads the activity's
 * playlist, audioService and audioCacheService fields, so those must be set before the task runs.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Input and progress types are unused; the result is always a Boolean, which onPostExecute casts.
 */
final class CacheUpdateTask extends AsyncTask<Object, Object, Object> {
    final Podcast13523 activity;

    public CacheUpdateTask(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    protected final Object doInBackground(Object... params) {
        boolean updated = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return new Boolean(false);
        }
        // Both storage checks are read once before the loop, so every entry is judged against the
        // same snapshot.
        boolean available = StorageUtils.isReadable();
        boolean hasStorage = StorageUtils.isExternalStorageAvailable();
        if (this.activity.audioService != null) {
            // active is true only when the service holds this activity's playlist; otherwise an
            // empty item stands in for the current one, and no entry is treated as current.
            boolean active = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem current = active ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int n = this.activity.playlist.size();
            for (int i = 0; i < n && !isCancelled(); i++) {
                AudioItem entry = this.activity.playlist.getItem(i);
                if (entry != null) {
                    String key = entry.getUri();
                    boolean isCurrent = entry.isSameAs(current);
                    if (this.activity.audioCacheService.contains(key)) {
                        CacheItem ci = this.activity.audioCacheService.getItem(key);
                        // A cached flag is cleared when storage is unreadable or the activity no
                        // longer finds the file, so the list stops showing it as downloaded.
                        if (ci.isCached() && (!available || !this.activity.isDownloaded(key))) {
                            this.activity.audioCacheService.setCached(key, false);
                            updated = true;
                        }
                        CacheStatus status = ci.getStatus();
                        // A QUEUED entry with storage present falls to the else branch and starts
                        // a download. Any other status, or no storage, only stops stale PLAYING or
                        // STREAMING marks on entries that are not the service's current track.
                        if (!hasStorage || status != CacheStatus.QUEUED) {
                            if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                if (!active || !isCurrent) {
                                    this.activity.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                        } else if (entry.isDownloadable() && !entry.isLocalFile()) {
                            this.activity.audioCacheService.download(entry.getUri(), false, false);
                        }
                    }
                    // This runs even when the cache service had no record for the key. For
                    // example, if the service is streaming entry 1, entry 1 becomes STREAMING
                    // here, and any other entry still marked PLAYING or STREAMING was set to
                    // STOPPED above.
                    if (active && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                updated = true;
                            } else {
                                this.activity.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                updated = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        } else {
            int n = this.activity.playlist.size();
            for (int i = 0; i < n && !isCancelled(); i++) {
                AudioItem entry = this.activity.playlist.getItem(i);
                if (entry != null) {
                    String key = entry.getUri();
                    if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isCached() && (!available || !this.activity.isDownloaded(key))) {
                        this.activity.audioCacheService.setCached(key, false);
                        updated = true;
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    protected final void onCancelled() {
    }

    /**
     * The adapter is refreshed only for an uncancelled run that changed something, which avoids
     * needless list redraws.
     */
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && ((Boolean) result).booleanValue() && this.activity.getListAdapter() != null) {
            ((BaseAdapter) this.activity.getListAdapter()).notifyDataSetChanged();
        }
    }
}
