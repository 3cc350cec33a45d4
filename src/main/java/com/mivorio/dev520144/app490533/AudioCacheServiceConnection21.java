/*
 * Connects the list screen of podcast 13513 to the cache service. It stores the service and a
 * bound flag on the podcast, requests the podcast's cache file, and hands the service to the list
 * adapter when one is set. Disconnecting clears the flag and the adapter's service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection21 implements ServiceConnection {
    final Podcast13513 podcast;

    AudioCacheServiceConnection21(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder has to be a ServiceBinder wrapping an AudioCacheService, or these casts
        // throw.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The podcast's own cache file; its LOADED broadcast starts the list's cache state task.
        podcast.audioCacheService.requestCache("Podcast13513_cache.dat");

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag and the adapter are cleared; audioCacheService keeps its last value.
        podcast.audioCacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
