/*
 * Hands the bound AudioCacheService to SetRingtoneService, then counts down its cacheBound latch
 * so that code waiting on it can go on.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the download cache to SetRingtoneService, which copies a downloaded episode from its file. */
final class RingtoneCacheConnection implements ServiceConnection {
    final SetRingtoneService service;

    RingtoneCacheConnection(SetRingtoneService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw.
        service.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        service.cacheBound.countDown();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clears the reference on disconnect. The latch is not reset.
        service.audioCache = null;
    }
}
