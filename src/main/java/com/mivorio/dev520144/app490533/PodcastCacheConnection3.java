package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13540 to the download cache: loads the podcast's cache file, lets the
 * rows show each episode's cache status and brings the statuses in line with the files.
 */
final class PodcastCacheConnection3 implements ServiceConnection {
    final Podcast13540 podcast;

    PodcastCacheConnection3(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast straight to ServiceBinder, so this connection only works with a
        // service whose binder is one. The service is stored before the adapter and the load task
        // use it.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The cache file is requested before the rows get the service and before the load task
        // starts.
        podcast.audioCacheService.requestCache("Podcast13540_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        // With no adapter set yet, the rows get no cache service from this connect.
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
        podcast.startLoadCacheTask();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        // Losing the service also drops the playlist listener and unhooks the rows from the lost
        // service.
        podcast.playlistListener = null;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
