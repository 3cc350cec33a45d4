/*
 * Binds Podcast13531 to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load this activity's cache file. It reactivates the audio service if that service
 * plays the same playlist, hands the cache to the list adapter and starts the cache refresh. On
 * disconnect it clears the bound flag and the playlist listener and detaches the adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Podcast13531 podcast;

    CacheServiceConnection11(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioBound = true;
        this.podcast.audioCache.requestCache("Podcast13531_cache.dat");
        Podcast13531.isAutoStartEnabled();
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setActive(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(this.podcast.audioCache);
        }
        // Started last so the refresh sees the service stored above.
        this.podcast.startCacheLoad();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioBound = false;
        this.podcast.playlistListener = null;
        Podcast13531.isAutoStartEnabled();
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener) null);
        }
    }
}
