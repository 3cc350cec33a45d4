/*
 * Connects the Podcast13526 playlist screen to the audio cache service. On connect it stores the
 * service and loads this podcast's cache file. It marks the player active when the player holds
 * the same playlist, gives the service to the list adapter and refreshes the UI. On disconnect it
 * clears the bound flag and cache state and detaches the adapter from the service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection2 implements ServiceConnection {
    final Podcast13526 podcast;

    PlaylistCacheConnection2(Podcast13526 podcast13526) {
        this.podcast = podcast13526;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The service is used right away with no null check, so getService must return a non-null
        // service here.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCache("Podcast13526_cache.dat");
        Podcast13526.isAutoRefreshEnabled();
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setActive(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheService(this.podcast.audioCacheService);
        }
        this.podcast.refreshUi();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.clearCacheState();
        Podcast13526.isAutoRefreshEnabled();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            // Casting null to PlaylistListener selects that overload of setCacheService.
            playlistAdapter.setCacheService((PlaylistListener) null);
        }
    }
}
