/*
 * Binding callback for the audio cache service on the podcast list screen. On connect it stores
 * the service and requests its cache file, hands the service to the list adapter and starts
 * loading cache state. On disconnect it clears the bound flag and listener and detaches the
 * adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Podcast13514 podcast;

    CacheServiceConnection4(final Podcast13514 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.podcast.audioServiceBound = true;
        this.podcast.audioCacheService.requestCache("Podcast13514_cache.dat");
        final Podcast13514 podcast = this.podcast;
        Podcast13514.isAutoStartEnabled();
        // The service is activated only when it already holds this screen's playlist.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setActive(true);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService(this.podcast.audioCacheService);
        }
        this.podcast.startCacheLoad();
    }

    /**
     * Only the flag, the listener and the adapter link are cleared; audioCacheService still holds
     * the old reference.
     */
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.podcast.audioServiceBound = false;
        this.podcast.playbackListener = null;
        final Podcast13514 podcast = this.podcast;
        Podcast13514.isAutoStartEnabled();
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService((PlaylistListener) null);
        }
    }
}
