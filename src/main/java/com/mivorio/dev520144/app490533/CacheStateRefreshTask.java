/*
 * Background task that brings each playlist item's cache entry in line with storage and with the
 * playback service, then refreshes the list if anything changed. doInBackground walks the playlist
 * on a worker thread. It clears cached flags whose file cannot be confirmed, starts downloads for
 * queued items, and corrects playing, streaming and paused statuses to match the service's current
 * item. It returns a Boolean, which onPostExecute reads to decide whether to call
 * notifyDataSetChanged on the list adapter.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
    final Podcast13525 podcast;

    public CacheStateRefreshTask(Podcast13525 podcast) {
        this.podcast = podcast;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        // z records whether any cache entry was changed and becomes the task's result.
        boolean z;
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            // When isReadable returns false, every entry marked cached is set uncached, because
            // the file check is skipped.
            boolean isCleanupEnabled = StorageUtils.isReadable();
            boolean isDownloadAllowed = StorageUtils.isExternalStorageAvailable();
            if (this.podcast.audioService != null) {
                AudioItem emptyItem;
                // contains is true only when the service holds this same playlist; otherwise each
                // item is compared with AudioItem.empty() instead of the service's current item.
                boolean contains = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                if (contains) {
                    emptyItem = this.podcast.audioService.getCurrentItem();
                } else {
                    emptyItem = AudioItem.empty();
                }
                int size2 = this.podcast.playlist.size();
                z = false;
                // isCancelled is checked on each pass, so a cancelled task stops partway through
                // the playlist.
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem item2 = this.podcast.playlist.getItem(i2);
                    if (item2 != null) {
                        String id2 = item2.getUri();
                        boolean isSameAs = item2.isSameAs(emptyItem);
                        if (this.podcast.audioCacheService.contains(id2)) {
                            CacheItem item3 = this.podcast.audioCacheService.getItem(id2);
                            // Example: an entry marked cached whose file no longer exists has its
                            // flag cleared, and z becomes true.
                            if (item3.isCached() && (!isCleanupEnabled || !this.podcast.cacheFileExists(id2))) {
                                this.podcast.audioCacheService.setCached(id2, false);
                                z = true;
                            }
                            CacheStatus status = item3.getStatus();
                            // Queued items start a download only when external storage is
                            // available.
                            if (isDownloadAllowed && status == CacheStatus.QUEUED) {
                                // Only queued items with a file to download (not a live
                                // stream) start a download.
                                if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                                    this.podcast.audioCacheService.download(item2.getUri(), false, false);
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                if (!contains || !isSameAs) {
                                    this.podcast.audioCacheService.setStatus(id2, CacheStatus.STOPPED);
                                    z = true;
                                }
                            }
                        }
                        // The service's current item gets STREAMING, PLAYING or PAUSED from the
                        // live service state, even when the item had no cache entry before.
                        if (contains && isSameAs) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(id2, CacheStatus.STREAMING);
                                    z = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(id2, CacheStatus.PLAYING);
                                    z = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(id2, CacheStatus.PAUSED);
                                z = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only cached flags are checked; statuses are not
                // touched.
                int size3 = this.podcast.playlist.size();
                z = false;
                for (int i3 = 0; i3 < size3 && !isCancelled(); i3++) {
                    AudioItem item4 = this.podcast.playlist.getItem(i3);
                    if (item4 != null) {
                        String id3 = item4.getUri();
                        if (this.podcast.audioCacheService.contains(id3) && this.podcast.audioCacheService.getItem(id3).isCached() && (!isCleanupEnabled || !this.podcast.cacheFileExists(id3))) {
                            this.podcast.audioCacheService.setCached(id3, false);
                            z = true;
                        }
                    }
                }
            }
        } else {
            if (this.podcast.playlist != null) {
                AudioCacheService audioCacheService = this.podcast.audioCacheService;
            }
            z = false;
        }
        return new Boolean(z);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        // Results of a cancelled run are dropped, and the adapter is notified only when something
        // changed.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
