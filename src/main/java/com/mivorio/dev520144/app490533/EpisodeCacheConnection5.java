package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, opens this screen's cache file and restores the saved position for the
 * shown track.
 */
final class EpisodeCacheConnection5 implements ServiceConnection {
    final Podcast13530_Episode episode;

    EpisodeCacheConnection5(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheBound is set before the null check, so it can be true while cacheService is null.
        this.episode.cacheBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCache("Podcast13530_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.updateStatus(item.getUrl());
                    if (this.episode.audioService != null) {
                        boolean isCurrentTrack;
                        // When the service is already playing this track, the live position wins
                        // and the saved one is not restored.
                        if (this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack) {
                            isCurrentTrack = true;
                        } else {
                            isCurrentTrack = false;
                        }
                        if (!isCurrentTrack) {
                            this.episode.restoreProgress(item.getUrl());
                        }
                    } else {
                        this.episode.restoreProgress(item.getUrl());
                    }
                }
                // Download menu items are refreshed only when a playlist exists, even if the track
                // item is missing.
                this.episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
