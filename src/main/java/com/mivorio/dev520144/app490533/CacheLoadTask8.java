package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs when the cache file of podcast 13540 has loaded: brings the cache's per-episode flags and
 * statuses in line with storage and the player, and redraws the rows when something changed.
 */
final class CacheLoadTask8 extends AsyncTask<Void, Void, Boolean> {
    final Podcast13540 podcast;

    CacheLoadTask8(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    /**
     * Returns true when any cached flag or status was changed. With no playlist or no cache
     * service it does nothing and returns false.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean changed = false;
        Playlist playlist = podcast.playlist;
        AudioCacheService cache = podcast.audioCacheService;
        AudioService player = podcast.audioService;
        if (playlist != null && cache != null) {
            boolean readable = StorageUtils.isReadable();
            boolean writable = StorageUtils.isExternalStorageAvailable();
            // The player's current item is used only while the player is on this same playlist;
            // otherwise the empty item is compared.
            boolean playingList = player != null && playlist.isSamePlaylist(player.getPlaylist());
            AudioItem playing = playingList ? player.getCurrentItem() : AudioItem.empty();
            // Cancellation is checked before each item, so a cancelled run stops part-way and
            // returns what it changed so far.
            for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
                AudioItem item = playlist.getItem(i);
                String uri = item.getUri();
                boolean isPlaying = item.isSameAs(playing);
                if (cache.contains(uri)) {
                    CacheItem cacheItem = cache.getItem(uri);
                    // A cached flag stays only while storage is readable and the file is still there.
                    if (cacheItem.isCached() && (!readable || !podcast.isCachedFile(uri))) {
                        cache.setCached(uri, false);
                        changed = true;
                    }
                    CacheStatus status = cacheItem.getStatus();
                    // A queued item is started only while storage is writable and the item is
                    // downloadable; starting it does not set changed.
                    if (status == CacheStatus.QUEUED) {
                        if (writable && item.isDownloadable()) {
                            cache.download(uri, false, false);
                        }
                    } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && !isPlaying) {
                        cache.setStatus(uri, CacheStatus.STOPPED);
                        changed = true;
                    }
                }
                // The episode in the player gets its live status last, so it wins over the reset above.
                if (isPlaying && player.isPlaying()) {
                    cache.setStatus(uri, player.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                    changed = true;
                } else if (isPlaying && player.isPaused()) {
                    cache.setStatus(uri, CacheStatus.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        // A cancelled run, or one that changed nothing, leaves the rows as they are.
        if (!isCancelled() && changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
