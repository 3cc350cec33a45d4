package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13521 to the download cache: loads the podcast's cache file and lets
 * the rows show each episode's cache status.
 */
final class AudioCacheServiceConnection7 implements ServiceConnection {
    final Podcast13521 podcast;

    AudioCacheServiceConnection7(Podcast13521 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheBound = true;
        // Starts the load of this podcast's own file; the rows then read the cache through the
        // adapter.
        podcast.cacheService.requestCache("Podcast13521_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        // The list adapter may not be set when the bind completes; then it gets no service here.
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        // The adapter drops the service so the rows stop reading the cache.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
