/*
 * Connection for Podcast13518's cache service. On connect it stores the service, marks it bound,
 * loads the podcast's cache file and passes the service to the list adapter. On disconnect it
 * unmarks it and clears the adapter's reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the download cache, loads the podcast's cache file and lets the rows
 * show each episode's cache state.
 */
final class AudioCacheConnector implements ServiceConnection {
    final Podcast13518 podcast;

    AudioCacheConnector(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder; any other binder type throws.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCache("Podcast13518_cache.dat");
        // Skipped when no adapter is set yet; the service then stays only on the podcast.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service field is not cleared here; only the flag and the adapter's reference are.
        podcast.audioCacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
