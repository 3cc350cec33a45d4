package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, opens this podcast's cache file and gives the service to the list
 * adapter so the rows show each episode's cache status.
 */
final class CacheServiceConnection5 implements ServiceConnection {
    final Podcast13516 activity;

    CacheServiceConnection5(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder fails these casts with a ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache("Podcast13516_cache.dat");
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        // With no adapter set yet, the service is kept only in the activity.
        if (adapter != null) {
            adapter.setCacheService(activity.audioCacheService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service is cleared both here and in the adapter, so the rows stop reading cache
        // status.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
