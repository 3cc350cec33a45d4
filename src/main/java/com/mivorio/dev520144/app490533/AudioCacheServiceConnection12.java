/*
 * On connect, the podcast stores the cache service and its bound flag, asks for its own cache
 * file, and gives the list adapter, when there is one, the service to read row statuses from. On
 * disconnect, the reference, the flag and the podcast's playlist listener are all cleared, and
 * then the adapter lets go of the service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13530 to the download cache: loads the podcast's cache file and lets
 * the rows show each episode's cache status.
 */
final class AudioCacheServiceConnection12 implements ServiceConnection {
    final Podcast13530 podcast;

    AudioCacheServiceConnection12(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder has to be a ServiceBinder wrapping an AudioCacheService, or these casts
        // throw.
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;
        podcast.cacheService.requestCache("Podcast13530_cache.dat");
        // The adapter may still be unset at bind time; then no adapter gets the service here.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        podcast.cacheService = null;
        Podcast13530.clearPlaylistListener(podcast);
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
