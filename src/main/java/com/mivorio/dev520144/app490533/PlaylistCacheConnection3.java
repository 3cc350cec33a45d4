/*
 * Binds the Podcast13532 list screen to the audio cache service. It stores the service, loads the
 * screen's cache file and marks the player active if it holds this playlist. It then hands the
 * service to the list adapter and starts the cache load. On disconnect it clears the bound flag,
 * playlistListener and the adapter's service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection3 implements ServiceConnection {
    PlaylistCacheConnection3(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.cacheBound = true;
        podcast.cacheService.requestCache("Podcast13532_cache.dat");
        Podcast13532.isAutoStartEnabled();
        // The player's flag is set only when it is playing this screen's playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setActive(true);
        }

        // The screen's adapter must be a PlaylistAdapter for this cast to succeed.
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                .getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }
        // The load starts only after the adapter has the service.
        podcast.startCacheLoad();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        podcast.cacheBound = false;
        podcast.playlistListener = null;
        Podcast13532.isAutoStartEnabled();
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                .getListAdapter();
        if (adapter != null) {
            // The cast selects the PlaylistListener overload of setCacheService for the null
            // argument.
            adapter.setCacheService((PlaylistListener) null);
        }
    }

    final Podcast13532 podcast;
}
