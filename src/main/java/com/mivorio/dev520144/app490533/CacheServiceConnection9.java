/*
 * Connects the podcast list screen to the audio cache service. On connect it stores the service
 * and asks it for this screen's cache file. It then re-activates the player if the player holds
 * this screen's playlist, gives the list adapter the service and starts the activity's cache load
 * task. On disconnect it clears the bound flag, the playlist listener and the adapter's cache
 * service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Podcast13529 podcast;

    CacheServiceConnection9(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.cacheBound = true;
        // The cache file is requested before the adapter and the load task are handed the service.
        this.podcast.audioCacheService.requestCache("Podcast13529_cache.dat");
        Podcast13529.getPlayMode();
        // Only a player already holding an equal playlist is marked active. A player holding
        // another playlist, or no player at all, is left alone.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setActive(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(this.podcast.audioCacheService);
        }
        this.podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.cacheBound = false;
        this.podcast.playlistListener = null;
        Podcast13529.getPlayMode();
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            // The null is cast so that the compiler picks the overload that takes a
            // PlaylistListener.
            adapter.setCacheService((PlaylistListener) null);
        }
    }
}
