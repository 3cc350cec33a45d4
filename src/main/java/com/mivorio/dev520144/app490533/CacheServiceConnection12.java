/*
 * Handles binding to the audio cache service for the Podcast13533 screen. On connect it stores the
 * service and sets the bound flag on the screen, loads the named cache file and marks the audio
 * service active when it is playing this screen's playlist. It then gives the service to the list
 * adapter and starts a cache refresh. On disconnect it clears the flag, lets the screen handle the
 * loss and detaches the adapter.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {

    final Podcast13533 podcast;

    CacheServiceConnection12(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {

        // The binder is expected to be a ServiceBinder whose service is an AudioCacheService; any
        // other binder fails here with a ClassCastException.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();

        podcast.audioCacheBound = true;

        // Loads the cache records from this file name; the same name is used by the episode
        // screen's cache connection, so both read the same records.
        podcast.audioCacheService.requestCache(
                "Podcast13533_cache.dat");

        Podcast13533.isCacheEnabled();

        if ((podcast.audioService != null) &&
                (podcast.playlist != null) &&
                (podcast.playlist.isSamePlaylist(
                        podcast.audioService.getPlaylist()))) {

            // Only done when the service's playlist is this screen's playlist.
            podcast.audioService.setActive(true);
        }

        PlaylistAdapter listAdapter =
                (PlaylistAdapter) podcast.getListAdapter();

        if (listAdapter != null) {

            listAdapter.setCacheService(podcast.audioCacheService);
        }

        // Called last, so the refresh task sees the cache service already set and the adapter
        // already wired to it.
        podcast.startCacheRefresh();
    }

    public final void onServiceDisconnected(ComponentName arg0) {

        // Cleared first so code reached through handleCacheServiceDisconnected sees the service as
        // unbound.
        podcast.audioCacheBound = false;

        podcast.handleCacheServiceDisconnected();

        Podcast13533.isCacheEnabled();

        PlaylistAdapter listAdapter =
                (PlaylistAdapter) podcast.getListAdapter();

        if (listAdapter != null) {

            // Detaching the adapter stops list rows from querying a service that is gone.
            listAdapter.setCacheService(null);
        }
    }
}
