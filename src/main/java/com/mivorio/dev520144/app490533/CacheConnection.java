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
        podcast.audioCacheBound = true;
        // getService is assumed non-null here; a null cache service throws on this call.
        podcast.audioCacheService.requestCache("Podcast13539_cache.dat");
        // Caching is enabled only when the player holds this screen's playlist.
        if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSameAs(podcast.audioService.getPlaylist()))) {
            podcast.audioService.setCachingEnabled(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The adapter listens to the cache service for item updates; it is detached again on
            // disconnect.
            adapter.setListener(podcast.audioCacheService);
        }

        Podcast13539.updatePlaybackUi(podcast);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        Podcast13539.clearCacheState(podcast);
        PlaylistAdapter  adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setListener((PlaylistListener) null);
        }
    }
}
