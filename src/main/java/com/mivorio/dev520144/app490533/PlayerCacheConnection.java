package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the download cache to the player, which plays a downloaded item from its file. */
final class PlayerCacheConnection implements ServiceConnection {
    final AudioService service;

    PlayerCacheConnection(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the cache hands out a ServiceBinder; any other binder fails here.
        service.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so users of audioCache must check it for null.
        service.audioCache = null;
    }
}
