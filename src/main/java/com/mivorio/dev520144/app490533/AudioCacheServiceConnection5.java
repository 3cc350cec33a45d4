/*
 * The callbacks keep two things in step with the binding: the podcast's cacheServiceBound flag and
 * the list adapter's cache source. The service reference is stored first, so the cache request and
 * the adapter both use the service that was just bound.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the download cache, loads this podcast's cache file and gives the list adapter the cache
 * to read each episode's status from.
 */
final class AudioCacheServiceConnection5 implements ServiceConnection {
    final Podcast13515 podcast;

    AudioCacheServiceConnection5(Podcast13515 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.requestCache("Podcast13515_cache.dat");
        // When no adapter is set yet, none is given the service here.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag and the adapter are cleared; audioCacheService stays set, so the flag
        // alone marks the service as gone.
        podcast.cacheServiceBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
