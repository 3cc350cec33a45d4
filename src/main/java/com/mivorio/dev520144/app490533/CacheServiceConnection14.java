/*
 * Connects the episode screen of podcast 13527 to the download cache service. It stores the
 * service and loads the podcast's cache file, then shows the current track's cache status and
 * saved position. On disconnect both the flag and the reference are cleared.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
    final Podcast13527_Episode episode;

    CacheServiceConnection14(Podcast13527_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheBound = true;
        this.episode.audioCache.requestCache("Podcast13527_cache.dat");
        if (this.episode.playlist != null) {
            AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
            if (item != null) {
                this.episode.updateCacheStatus(item.getUri());
                AudioService player = this.episode.audioService;
                // The saved position is restored unless the player is on a playlist with this id
                // and at this same track; a null player always restores.
                if (player == null || !this.episode.playlist.hasId(player.getPlaylistId())
                        || player.getTrackIndex() != this.episode.currentTrack) {
                    this.episode.restoreProgress(item.getUri());
                }
            }
            this.episode.updateMenuVisibility();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheBound = false;
        this.episode.audioCache = null;
    }
}
