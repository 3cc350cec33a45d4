/*
 * Background pass over the playlist. It drops cached flags whose files are unreadable and asks
 * again for queued downloads when storage is writable. It stops PLAYING or STREAMING marks left on
 * episodes that are not current and writes the live player status onto the current one. The result
 * says whether any cache entry changed, and onPostExecute uses it to decide on a redraw.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist, run when the cache file is loaded, that makes cache flags and
 * statuses match storage and player state; the list is redrawn when anything changed.
 */
final class CacheLoadTask3 extends AsyncTask<Void, Void, Boolean> {
    final Podcast13529 podcast;

    CacheLoadTask3(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        // With no playlist or cache service nothing is checked, and the false result means no
        // redraw.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            return changed;
        }
        boolean readable = StorageUtils.isReadable();
        boolean writable = StorageUtils.isExternalStorageAvailable();
        AudioService service = this.podcast.audioService;
        // A null service makes currentPlaylist false, so no entry becomes current.
        boolean currentPlaylist = service != null && this.podcast.playlist.isSamePlaylist(service.getPlaylist());
        // Another playlist in the player leaves no entry current.
        AudioItem currentItem = currentPlaylist ? service.getCurrentItem() : AudioItem.empty();
        // Cancellation is checked before each entry, so a cancelled run stops part way and keeps
        // the changes made so far.
        for (int i = 0; i < this.podcast.playlist.size() && !isCancelled(); i++) {
            AudioItem item = this.podcast.playlist.getItem(i);
            String uri = item.getUri();
            // The currentPlaylist test also keeps any entry from matching the empty item.
            boolean isCurrent = currentPlaylist && item.isSameAs(currentItem);
            if (this.podcast.audioCacheService.contains(uri)) {
                // An entry whose file can't be read any more is no longer cached.
                if (this.podcast.audioCacheService.isCached(uri) && (!readable || !Podcast13529.isCachedFileAvailable(this.podcast, uri))) {
                    this.podcast.audioCacheService.setCached(uri, false);
                    changed = true;
                }
                CacheStatus status = this.podcast.audioCacheService.getStatus(uri);
                // Re-requesting a download does not set changed, so on its own it causes no
                // redraw.
                if (status == CacheStatus.QUEUED && writable) {
                    this.podcast.audioCacheService.download(uri, false, false);
                } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && !isCurrent) {
                    // For example, an entry still marked STREAMING while the player is on another
                    // entry becomes STOPPED.
                    this.podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                    changed = true;
                }
            }
            // The current entry's status is set even when the cache has no entry for it: streaming
            // gives STREAMING, playing gives PLAYING, paused gives PAUSED, and any other state
            // changes nothing.
            if (isCurrent && service.isPlaying()) {
                this.podcast.audioCacheService.setStatus(uri, service.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                changed = true;
            } else if (isCurrent && service.isPaused()) {
                this.podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // Runs on the main thread, and redraws only when the background pass reported a change.
        if (changed) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
