/*
 * Background task that brings the cache service's records for every playlist item into line with
 * storage and with the playback service. It clears cached flags for files that are unreadable or
 * missing, re-queues queued downloads while storage is writable, resets stale PLAYING or STREAMING
 * states, and mirrors the live state onto the current item. It returns whether anything changed,
 * and onPostExecute then refreshes the list adapter.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask
{
    final Podcast13513 episode;

    public CacheStateTask2(final Podcast13513 episode) {
        super();
        this.episode = episode;
    }

    protected final Object doInBackground(final Object[] array) {
        boolean changed = false;
        // Nothing to reconcile without both a playlist and a cache service; returning false skips
        // the adapter refresh.
        if (this.episode.playlist == null || this.episode.audioCacheService == null) {
            return new Boolean(false);
        }
        final boolean storageReadable = StorageUtils.isReadable();
        final boolean storageWritable = StorageUtils.isExternalStorageAvailable();
        if (this.episode.audioService != null) {
            boolean isCurrentPlaylist;
            if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                isCurrentPlaylist = true;
            }
            else {
                isCurrentPlaylist = false;
            }
            AudioItem currentItem;
            // The service's current item is only meaningful when it holds this playlist;
            // isCurrentItem is acted on below only together with isCurrentPlaylist.
            if (isCurrentPlaylist) {
                currentItem = this.episode.audioService.getCurrentItem();
            }
            else {
                currentItem = AudioItem.empty();
            }
            // Cancelling stops the loop early, and the changes made so far are still reported.
            for (int count = this.episode.playlist.size(), index = 0; index < count && !this.isCancelled(); ++index) {
                final AudioItem item = this.episode.playlist.getItem(index);
                if (item != null) {
                    final String path = item.getUri();
                    final boolean isCurrentItem = item.isSameAs(currentItem);
                    if (this.episode.audioCacheService.contains(path)) {
                        final CacheItem cacheItem = this.episode.audioCacheService.getItem(path);
                        // Example: a record marked cached whose file is gone, or any cached record
                        // while storage is unreadable, is set to not cached.
                        if (cacheItem.isCached() && (!storageReadable || !this.episode.isTrackCached(path))) {
                            this.episode.audioCacheService.setCached(path, false);
                            changed = true;
                        }
                        final CacheStatus status = cacheItem.getStatus();
                        // A queued entry left from before the cache was loaded is queued for
                        // download again, but only while storage is writable.
                        if (storageWritable && status == CacheStatus.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                this.episode.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                this.episode.audioCacheService.setStatus(path, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current item's status follows the service: PAUSED when paused, STREAMING
                    // or PLAYING when playing, and unchanged when neither. This runs whether or
                    // not the cache already contains the path.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (!this.episode.audioService.isPlaying()) {
                            if (this.episode.audioService.isPaused()) {
                                this.episode.audioCacheService.setStatus(path, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                        else {
                            if (this.episode.audioService.isStreaming()) {
                                this.episode.audioCacheService.setStatus(path, CacheStatus.STREAMING);
                                changed = true;
                            }
                            else {
                                this.episode.audioCacheService.setStatus(path, CacheStatus.PLAYING);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        else {
            // Without a playback service, only the cached flags are checked.
            for (int count = this.episode.playlist.size(), index = 0; index < count && !this.isCancelled(); ++index) {
                final AudioItem item = this.episode.playlist.getItem(index);
                if (item != null) {
                    final String path = item.getUri();
                    if (this.episode.audioCacheService.contains(path) && this.episode.audioCacheService.getItem(path).isCached()
                            && (!storageReadable || !this.episode.isTrackCached(path))) {
                        this.episode.audioCacheService.setCached(path, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(final Object o) {
        final Boolean result = (Boolean)o;
        // Refresh happens only if the task was not cancelled and reported a change.
        if (!this.isCancelled() && result) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.episode.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
