/*
 * Reconciles each playlist item's cache entry with storage and with the player in the background,
 * then refreshes the list on the UI thread if anything changed. doInBackground walks the playlist
 * of the shared Podcast13532 screen. It clears cached flags whose file is gone or whose storage is
 * unreadable, starts downloads for queued entries, and writes the playback status of the track the
 * player holds. onPostExecute reads the resulting Boolean and redraws the list adapter. The screen
 * must have both a playlist and a cache service for any work to happen; otherwise the result is
 * false.
 */
package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Uses the raw AsyncTask type, so the result travels as Object and is cast back to Boolean in
 * onPostExecute.
 */
final class CacheSyncTask extends AsyncTask {
    public CacheSyncTask(final Podcast13532 podcast2) {
        super();
        podcast = podcast2;
    }

    // Brings the cache entries of the playlist in line with the storage and the player state.
    @Override
    protected Object doInBackground(final Object[] params) {
        // Set by every cache write below; it decides whether the adapter is told to redraw.
        boolean changed = false;

        // Without a playlist or a cache service there is nothing to reconcile, and the task
        // reports no change.
        if ((podcast.playlist != null) && (podcast.cacheService != null)) {
            boolean canDelete;
            boolean canDownload;
            // When storage is not readable, every cached entry is marked uncached, even if its
            // file is still there.
            canDelete = StorageUtils.isReadable();
            // Queued downloads are started only when external storage is available.
            canDownload = StorageUtils.isExternalStorageAvailable();
            if (podcast.audioService != null) {
                // sameState is true only when the player holds this screen's playlist. Every later
                // use of currentTrack is paired with sameState, so the empty item used otherwise
                // never decides anything.
                final boolean sameState = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentItem = AudioItem.empty();
                if (sameState) {
                    currentItem = podcast.audioService.getCurrentItem();
                }

                final int count = podcast.playlist.size();
                // isCancelled is checked on each pass, so a cancelled task stops partway and the
                // remaining items keep their old state.
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    final AudioItem item = podcast.playlist.getItem(i);
                    // Null entries are skipped.
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean currentTrack = item.isSameAs(currentItem);
                        // Only items that already have a cache entry are reconciled here. The
                        // playback status near the end of the loop is written even for items
                        // without one.
                        if (podcast.cacheService.contains(url)) {
                            final CacheItem cacheItem = podcast.cacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                if (!canDelete || !podcast.hasCachedFile(url)) {
                                    podcast.cacheService.setCached(url, false);
                                    changed = true;
                                }
                            }

                            final CacheStatus status = cacheItem.getStatus();
                            // Example: a QUEUED, downloadable, non-local item with storage
                            // available gets download(uri, false, false). A local file stays
                            // queued.
                            if (canDownload && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable()) {
                                    final AudioItem file = item;
                                    if (!file.isLocalFile()) {
                                        podcast.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING mark is reset to STOPPED unless this is
                                // the player's current track in the same playlist, which clears
                                // stale marks after the player moves on.
                                if (!sameState || !currentTrack) {
                                    podcast.cacheService.setStatus(url, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The player's own state overrides its current track's entry: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and no write otherwise.
                        if (sameState && currentTrack) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.cacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.cacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.cacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player, only the cached-file check runs; no download starts and no
                // status changes.
                final int count = podcast.playlist.size();
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    final AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        if (podcast.cacheService.contains(url)) {
                            final CacheItem cacheItem = podcast.cacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                if (!canDelete || !podcast.hasCachedFile(url)) {
                                    podcast.cacheService.setCached(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            changed = false;
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(final Object result) {
        final Boolean changed = (Boolean) result;
        // A cancelled task never refreshes the list, even if it changed entries before it stopped.
        if (!isCancelled() && changed) {
            // The cast requires the screen's list adapter to be a BaseAdapter.
            final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The screen whose playlist, services and adapter the task reads and writes.
     */
    final Podcast13532 podcast;
}
