package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13541 to the download cache: loads the podcast's cache file, lets the
 * rows show each episode's cache status and brings the statuses in line with the files.
 */
final class AudioCacheServiceConnection9 implements ServiceConnection {
    final Podcast13541 podcast;

    AudioCacheServiceConnection9(Podcast13541 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioServiceBound = true;
        // The episode screen of podcast 13541 asks for this same file.
        podcast.audioCacheService.requestCache("Podcast13541_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
        // Started only after the adapter holds the service.
        podcast.startTrackInfoTask();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
        // The playlist listener is cleared before the adapter drops the service.
        podcast.clearPlaylistListener();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
