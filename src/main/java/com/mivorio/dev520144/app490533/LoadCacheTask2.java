package com.mivorio.dev520144.app490533;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs when this podcast's cache file has been loaded: brings the loaded statuses in line with the
 * files on storage and with the player, then redraws the rows if anything changed.
 */
final class LoadCacheTask2 extends AsyncTask<Object, Object, Boolean> {
    final Podcast13516 activity;

    LoadCacheTask2(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Fields are read once, so the whole pass works on the same objects.
        final Playlist playlist = activity.playlist;
        final AudioCacheService cache = activity.audioCacheService;
        final AudioService player = activity.audioService;
        // There is nothing to check yet, and false means no redraw.
        if (playlist == null || cache == null) {
            return Boolean.FALSE;
        }
        boolean updated = false;
        final boolean active = player != null && playlist.isSamePlaylist(player.getPlaylist());
        // When the player is off this playlist, the empty item matches nothing, so every playing
        // or streaming status is reset.
        final AudioItem current = active ? player.getCurrentItem() : AudioItem.empty();
        // Cancelling stops the pass early. Changes already made to the cache stay.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            final AudioItem item = playlist.getItem(i);
            final String uri = item.getUri();
            if (!cache.contains(uri)) {
                continue;
            }
            // A download whose file is gone, or is on storage that is not readable, is no
            // longer cached.
            if (cache.isCached(uri) && (!StorageUtils.isReadable() || !Podcast13516.hasCachedFile(activity, uri))) {
                cache.setCached(uri, false);
                updated = true;
            }
            // A playing or streaming status saved in an earlier session is stale unless the
            // player is on that item now.
            final CacheStatus status = cache.getStatus(uri);
            if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && !item.isSameAs(current)) {
                cache.setStatus(uri, CacheStatus.STOPPED);
                updated = true;
            }
        }
        return Boolean.valueOf(updated);
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        // Runs on the UI thread. It redraws only when a status changed and the list has an
        // adapter.
        if (!isCancelled() && updated.booleanValue() && activity.getListAdapter() != null) {
            ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
        }
    }
}
