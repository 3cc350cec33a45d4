/*
 * Handles binding to the audio cache service for the podcast list. On connect it stores the
 * service, opens the shared cache file, marks the player active if it holds this playlist, and
 * gives the list adapter the service so rows can show cache state. On disconnect it clears the
 * bound flag and the cache state and removes the service from the adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
    final Podcast13523 activity;

    PodcastCacheConnection(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to wrap an AudioCacheService. Unlike the episode screen's
        // connection, there is no null check before requestCache.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.audioCacheBound = true;
        this.activity.audioCacheService.requestCache("Podcast13523_cache.dat");
        this.activity.isAutoPlayEnabled();
        // The player is marked active only when it holds this activity's playlist, so another
        // screen's session is left alone.
        if (this.activity.audioService != null && this.activity.playlist != null && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
            this.activity.audioService.setActive(true);
        }
        PlaylistAdapter la = (PlaylistAdapter) this.activity.getListAdapter();
        if (la != null) {
            la.setCacheService(this.activity.audioCacheService);
        }
        // Buttons are refreshed last, after both the service and the adapter are updated.
        Podcast13523.updateButtons(this.activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.audioCacheBound = false;
        Podcast13523.clearCacheState(this.activity);
        this.activity.isAutoPlayEnabled();
        PlaylistAdapter la = (PlaylistAdapter) this.activity.getListAdapter();
        if (la != null) {
            la.setCacheService(null);
        }
    }
}
