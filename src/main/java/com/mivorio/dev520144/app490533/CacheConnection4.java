/*
 * Connects the list screen to the download cache. On connect it loads the podcast's cache file,
 * gives the list adapter the cache service and asks for a now-playing refresh. On disconnect it
 * clears the bound flag and the playlist listener and takes the service away from the adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13537 to the download cache: loads the podcast's cache file and lets
 * the rows show each episode's cache status.
 */
final class CacheConnection4 implements ServiceConnection {
    final Podcast13537 podcast;

    CacheConnection4(Podcast13537 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;
        // The cache file is requested before the adapter receives the service.
        podcast.audioCacheService.requestCache("Podcast13537_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
        // The call is static and takes no screen argument.
        Podcast13537.refreshNowPlaying();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        // The listener is cleared before the adapter loses its cache service.
        Podcast13537.clearPlaylistListener(podcast);
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // With a null service the adapter no longer reads cache status for its rows.
            adapter.setCacheService(null);
        }
    }
}
