/*
 * Background pass over the playlist that brings cache entries in line with storage and the player.
 * It clears cached flags for files that are gone or unreadable. When a player is bound, it asks
 * again for queued downloads and stops stale playing marks. The current episode's entry then
 * receives the player's live status, and the returned flag decides whether the list is redrawn.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Run when the podcast's cache file has loaded: brings each episode's cache entry in line with
 * storage and the player, and redraws the list when anything changed.
 */
final class CacheLoadTask4 extends AsyncTask<Void, Void, Boolean> {
    final Podcast13518 podcast;

    CacheLoadTask4(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        Playlist playlist = podcast.playlist;
        AudioCacheService cache = podcast.audioCacheService;
        AudioService service = podcast.audioService;
        // No playlist or no cache means no work, and the false result means no redraw.
        if (playlist == null || cache == null) {
            return false;
        }
        boolean changed = false;
        boolean readable = StorageUtils.isReadable();
        boolean writable = StorageUtils.isExternalStorageAvailable();
        // A null service makes this false, and with it every later current-item test.
        boolean isCurrentPlaylist = service != null && playlist.isSamePlaylist(service.getPlaylist());
        // For another playlist the empty item stands in, so no episode here counts as playing.
        AudioItem currentItem = isCurrentPlaylist ? service.getCurrentItem() : AudioItem.empty();
        // The loop checks for cancellation before each item; a cancelled run keeps whatever it
        // already changed.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            String uri = item.getUri();
            // Requiring isCurrentPlaylist keeps any episode from matching the empty item.
            boolean isCurrentItem = isCurrentPlaylist && item.isSameAs(currentItem);
            if (cache.contains(uri)) {
                CacheItem cacheItem = cache.getItem(uri);
                // A download whose file is gone, or can't be read, is no longer cached.
                if (cacheItem.isCached() && (!readable || !podcast.isDownloaded(uri))) {
                    cache.setCached(uri, false);
                    changed = true;
                }
                // With no player bound, QUEUED, PLAYING and STREAMING statuses are left as stored.
                if (service != null) {
                    CacheStatus status = cacheItem.getStatus();
                    if (writable && status == CacheStatus.QUEUED) {
                        if (item.isDownloadable()) {
                            // A download is re-requested only if storage is writable and the item
                            // can be downloaded; this does not set changed.
                            cache.download(uri, false, false);
                        }
                    } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && !isCurrentItem) {
                        // For example, an episode still marked PLAYING while the player is on
                        // another episode becomes STOPPED.
                        cache.setStatus(uri, CacheStatus.STOPPED);
                        changed = true;
                    }
                }
            }
            // isCurrentItem implies service is non-null, so the calls below cannot dereference
            // null. The status is written even for an episode the cache has no entry for.
            if (isCurrentItem) {
                if (service.isPlaying()) {
                    // Streaming gives STREAMING and local playback gives PLAYING; a player that is
                    // neither playing nor paused leaves the status as it is.
                    cache.setStatus(uri, service.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                    changed = true;
                } else if (service.isPaused()) {
                    cache.setStatus(uri, CacheStatus.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task or an unchanged cache skips the redraw.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
