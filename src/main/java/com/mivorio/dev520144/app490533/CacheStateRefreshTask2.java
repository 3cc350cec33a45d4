package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Background pass that brings the cache service's per-item flags and statuses for Podcast13526's
 * playlist in line with the files on disk and with the player.
 */
final class CacheStateRefreshTask2 extends AsyncTask<Void, Void, Boolean> {
    final Podcast13526 podcast;

    CacheStateRefreshTask2(Podcast13526 podcast) {
        this.podcast = podcast;
    }

    /**
     * Returns true when any flag or status changed, and returns false at once when the playlist or
     * cache service is null.
     */
    @Override // android.os.AsyncTask
    protected final Boolean doInBackground(Void... params) {
        Playlist playlist = this.podcast.playlist;
        AudioCacheService cache = this.podcast.audioCacheService;
        AudioService player = this.podcast.audioService;
        boolean changed = false;
        if (playlist == null || cache == null) {
            return changed;
        }
        boolean readable = StorageUtils.isReadable();
        boolean writable = StorageUtils.isExternalStorageAvailable();
        // The player's item counts only while the player is on this playlist.
        boolean playingPlaylist = player != null && playlist.isSamePlaylist(player.getPlaylist());
        AudioItem playingItem = playingPlaylist ? player.getCurrentItem() : AudioItem.empty();
        // Cancellation is checked before each item, so a cancelled run stops part-way and returns
        // what it changed so far.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            String uri = item.getUri();
            boolean current = item.isSameAs(playingItem);
            if (cache.contains(uri)) {
                // A downloaded file that is gone, or unreadable, no longer counts as cached.
                if (cache.isCached(uri) && (!readable || !new File(cache.getFilePath(uri)).exists())) {
                    cache.setCached(uri, false);
                    changed = true;
                }
                CacheStatus status = cache.getStatus(uri);
                // While storage is not writable, a queued item is neither started nor changed.
                // Starting a download does not set changed.
                if (writable && status == CacheStatus.QUEUED) {
                    if (item.isDownloadable()) {
                        cache.download(uri, false, false);
                    }
                } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && player != null && !current) {
                    cache.setStatus(uri, CacheStatus.STOPPED);
                    changed = true;
                }
            }
            // The player's item gets its live status last.
            if (current && player.isPlaying()) {
                cache.setStatus(uri, player.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                changed = true;
            } else if (current && player.isPaused()) {
                cache.setStatus(uri, CacheStatus.PAUSED);
                changed = true;
            }
        }
        return changed;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Boolean changed) {
        // The adapter is refreshed only after a completed run that changed something.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
