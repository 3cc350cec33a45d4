/*
 * The podcast holds three pieces of binding state that these callbacks keep together: the service
 * reference, the bound flag and the adapter's cache source. Connecting sets all three, requesting
 * the cache file before the adapter is given the service. Disconnecting clears all three, the
 * reference included.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Joins the playlist screen to the cache service, asks it for this screen's cache file and hands
 * it to the list adapter.
 */
final class AudioCacheServiceConnection8 implements ServiceConnection {
    final Podcast13528 podcast;

    AudioCacheServiceConnection8(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder has to be a ServiceBinder wrapping an AudioCacheService, or these casts
        // throw.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheBound = true;
        // The file name is per podcast, so this screen loads its own cache and no other podcast's.
        this.podcast.audioCacheService.requestCache("Podcast13528_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(this.podcast.audioCacheService);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            // The cast gives the null the PlaylistListener type, fixing which setCacheService
            // signature is called.
            adapter.setCacheService((PlaylistListener) null);
        }
    }
}
