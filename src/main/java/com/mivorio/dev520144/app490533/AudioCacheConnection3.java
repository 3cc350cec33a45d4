package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13536 to the download cache: loads the podcast's cache file and lets
 * the rows show each episode's cache status.
 */
final class AudioCacheConnection3 implements ServiceConnection {
    final Podcast13536 podcast;

    AudioCacheConnection3(Podcast13536 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The cache file is named after the podcast.
        podcast.audioCacheService.requestCache("Podcast13536_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // An adapter set later does not get the service from this call.
            adapter.setCacheService(podcast.audioCacheService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The rows drop the service; audioCacheService itself is left set.
            adapter.setCacheService(null);
        }
    }
}
