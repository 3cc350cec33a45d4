package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, opens this screen's cache file and wires it to the list adapter.
 */
final class CacheServiceConnection11 implements ServiceConnection {
    final Podcast13531 podcast;

    CacheServiceConnection11(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.cacheServiceBound = true;
        // cacheService is dereferenced without a null check, unlike the episode connections.
        this.podcast.cacheService.requestCache("Podcast13531_cache.dat");
        Podcast13531.access$4200();
        // Caching is enabled only when the service is playing this screen's own playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setPlaylistListener(this.podcast.cacheService);
        }
        Podcast13531.access$6300(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.cacheServiceBound = false;
        // On disconnect the adapter listener is cleared so it no longer calls the lost service.
        Podcast13531.access$7100(this.podcast);
        Podcast13531.access$4200();
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setPlaylistListener((PlaylistListener) null);
        }
    }
}
