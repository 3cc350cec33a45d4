/*
 * Background task that compares each entry of the activity's playlist with what the cache service
 * has recorded for it. It clears cached flags for files that can no longer be read and re-requests
 * queued downloads. When a player is bound it also rewrites PLAYING, STREAMING and PAUSED statuses
 * from the player. The result is a Boolean, and onPostExecute refreshes the list adapter only when
 * some entry was changed. If the playlist or the cache service is null, it does nothing and
 * returns false.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask {
    final Podcast13528 podcast;

    public CacheStateSyncTask(Podcast13528 activity) {
        this.podcast = activity;
    }

    // Brings the cache entries of the playlist in line with storage and player state.
    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Only setCached and setStatus calls set this flag. Download requests do not, so
        // re-queuing alone does not refresh the list.
        boolean stateChanged = false;
        if (!(this.podcast.playlist == null || this.podcast.audioCacheService == null)) {
            // Both storage checks are sampled once per run, not once per item.
            boolean cachingEnabled = StorageUtils.isReadable();
            boolean downloadingEnabled = StorageUtils.isExternalStorageAvailable();
            if (this.podcast.audioService != null) {
                boolean isCurrentPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                // When the player holds a different playlist, items are compared with an empty
                // item, so no item counts as the current one.
                AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.podcast.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    // Cancellation is checked before each item. Changes already made stay applied,
                    // and onPostExecute is not called for a cancelled AsyncTask.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (this.podcast.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
                            // A cached flag is cleared when storage is unreadable or when
                            // isCachedFile no longer finds the file.
                            if (cacheItem.isCached() && (!cachingEnabled || !this.podcast.isCachedFile(uri))) {
                                this.podcast.audioCacheService.setCached(uri, false);
                                stateChanged = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // A QUEUED entry with downloading available goes to the else branch.
                            // Any other entry, or any entry when downloading is unavailable, goes
                            // here, where a PLAYING or STREAMING entry that is not the player's
                            // current item is set to STOPPED. A QUEUED entry with downloading
                            // unavailable matches neither case and stays unchanged.
                            if (!downloadingEnabled || status != CacheStatus.QUEUED) {
                                if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    this.podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                                    stateChanged = true;
                                }
                            } else if (item.isDownloadable() && !item.isLocalFile()) {
                                // Downloadable remote items are handed back to the cache service.
                                // Local files and non-downloadable items keep their QUEUED status.
                                this.podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // Only the player's current item gets a live status. If the player is
                        // neither playing nor paused, that item keeps whatever the checks above
                        // left.
                        if (!isCurrentPlaylist || !isCurrentItem) {
                            continue;
                        } else if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                                stateChanged = true;
                            } else {
                                this.podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                                stateChanged = true;
                            }
                        } else if (this.podcast.audioService.isPaused()) {
                            this.podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                            stateChanged = true;
                        }
                    }
                }
            } else {
                // With no player bound, only cached flags are checked and statuses are left as
                // they are.
                int itemCount2 = this.podcast.playlist.size();
                for (int i2 = 0; i2 < itemCount2; i2++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item2 = this.podcast.playlist.getItem(i2);
                    if (item2 != null) {
                        String uri2 = item2.getUri();
                        if (this.podcast.audioCacheService.contains(uri2)) {
                            CacheItem cacheItem2 = this.podcast.audioCacheService.getItem(uri2);
                            if (cacheItem2.isCached() && (!cachingEnabled || !this.podcast.isCachedFile(uri2))) {
                                this.podcast.audioCacheService.setCached(uri2, false);
                                stateChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so that onPostExecute can cast it back to a Boolean.
        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean stateChanged = (Boolean) result;
        // A cancelled run, or a run that changed nothing, leaves the list unrefreshed.
        if (!isCancelled() && stateChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
