/*
 * Connection for Podcast13519's cache service. On connect it stores the service, sets the
 * connected flag, loads the cache file and hands the service to the list adapter. On disconnect it
 * clears the flag and the adapter's service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the download cache, loads the podcast's cache file and lets the rows
 * show each episode's cache state.
 */
final class AudioCacheConnection5 implements ServiceConnection {
    final Podcast13519 activity;

    AudioCacheConnection5(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheConnected = true;
        activity.audioCacheService.requestCache("Podcast13519_cache.dat");
        // The list may have no adapter yet when the bind completes; the service is then kept only
        // on the activity.
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(activity.audioCacheService);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service field is left as it was; only the flag and the adapter's reference are
        // cleared.
        activity.audioCacheConnected = false;
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
