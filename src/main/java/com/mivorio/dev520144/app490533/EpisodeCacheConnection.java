/*
 * Binds Podcast13538_Episode to the audio cache service. On connect it stores the service,
 * requests the episode cache file and, for the track at currentTrack, refreshes its cache status,
 * loads its saved progress unless the audio service is already at that very track, and updates the
 * download menu. On disconnect it clears the bound flag and drops the reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast13538_Episode episode;

    EpisodeCacheConnection(Podcast13538_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) binder.getService();
        episode.cacheBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.requestCache("Podcast13538_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateCacheStatus(item.getUri());
                    if (episode.audioService != null) {
                        boolean playlistCurrent = false;

                        if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                            if (episode.audioService.getTrackIndex() == episode.currentTrack) {
                                playlistCurrent = true;
                            }
                        }

                        // Progress is read from the cache only when the audio service is unbound,
                        // holds another playlist or sits at another track index; the track it is
                        // playing takes its position from the service instead.
                        if (!playlistCurrent) {
                            episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                        episode.updateProgressFromCache(item.getUri());
                    }
                }
                // Menu items are refreshed even when the current item is null, but only when a
                // playlist exists.
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
