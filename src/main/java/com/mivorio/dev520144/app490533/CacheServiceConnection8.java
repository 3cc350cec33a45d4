/*
 * Setting audioCache and cacheServiceBound happens first, before any episode method is called.
 * requestCache then loads the podcast's cache file before the current item's status and position
 * are shown. The menu items update whenever a playlist exists, with or without an item.
 * Disconnecting clears both fields, leaving audioCache null.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13537 to the download cache: shows the episode's cache
 * status, and its saved position while the player is not on this episode.
 */
final class CacheServiceConnection8 implements ServiceConnection {
    final Podcast13537_Episode episode;

    CacheServiceConnection8(Podcast13537_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBound = true;
        episode.audioCache.requestCache("Podcast13537_cache.dat");
        if (episode.playlist != null) {
            AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
            if (item != null) {
                episode.updateStatus(item.getUri());
                // For example, with the player on this playlist but at another track index,
                // playingThis is false and the saved position from the cache is shown.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                if (!playingThis) {
                    episode.updateProgressFromCache(item.getUri());
                }
            }
            episode.updateMenuItems();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
