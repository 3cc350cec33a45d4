/*
 * Binds Podcast13539 to the audio cache service. On connect it stores the service, requests the
 * podcast's cache file, reactivates the audio service when it holds the same playlist, hands the
 * service to the list adapter and loads the cache; on disconnect it clears the bound flag and
 * listCallback and detaches the adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Podcast13539 podcast;

    CacheConnection(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.requestCache("Podcast13539_cache.dat");
        // setActive(true) is called only when the audio service and playlist exist and the service
        // holds this same playlist.
        if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
            podcast.audioService.setActive(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }

        podcast.loadCache();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        podcast.listCallback = null;
        PlaylistAdapter  adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener) null);
        }
    }
}
