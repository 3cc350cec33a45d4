package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Joins the list to the cache service, asks it for this podcast's cache file and hands it to the
 * list adapter. The list keeps this binding's flag in audioServiceBound.
 */
public class Podcast13527$CacheConnection implements ServiceConnection {
    /**
     * The list's fields are written here, so it sees the service as soon as the binding completes.
     */
    final Podcast13527 activity;

    public Podcast13527$CacheConnection(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.audioServiceBound = true;
        // The cache file is named for this podcast.
        this.activity.audioCacheService.requestCache("Podcast13527_cache.dat");
        final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
        // The adapter may not exist yet when the binding completes; then it gets no service here.
        if (adapter != null) {
            adapter.setCacheService(this.activity.audioCacheService);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        this.activity.audioServiceBound = false;
        this.activity.audioCacheService = null;
        final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
        if (adapter != null) {
            // The adapter is cleared so it stops using the service that just went away.
            adapter.setCacheService((PlaylistListener) null);
        }
    }
}
