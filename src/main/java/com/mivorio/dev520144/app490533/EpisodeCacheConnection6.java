/*
 * Binds the Podcast13531_Episode screen to the audio cache service and refreshes the shown track
 * from it. On connect it stores the service, loads the screen's cache file and updates the track's
 * status. It restores the track's saved progress when the player is not on that track, then
 * refreshes the menu. On disconnect it clears the service and the bound flag.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection6 implements ServiceConnection {
    EpisodeCacheConnection6(final Podcast13531_Episode episode2) {
        episode = episode2;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        // The binder is cast to ServiceBinder, so binding with any other binder type throws
        // ClassCastException here.
        episode.audioCache = (AudioCacheService) ((ServiceBinder) binder)
                .getService();
        // The bound flag is set even when getService returns null.
        episode.cacheServiceBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.requestCache("Podcast13531_cache.dat");
            if (episode.playlist != null) {
                final AudioItem item = episode.playlist
                        .getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatus(item.getUri());
                    boolean sameState = false;
                    if (episode.audioService != null) {
                        // sameState needs both the same playlist and the same track index in the
                        // player; without a player it stays false, so the cached progress is
                        // applied.
                        sameState = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                                && episode.audioService.getTrackIndex() == episode.trackIndex;
                    }

                    // The cached position is only used when this track is not the one loaded in the player.
                    if (!sameState) {
                        episode.updateProgressFromCache(item.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }

    final Podcast13531_Episode episode;
}
