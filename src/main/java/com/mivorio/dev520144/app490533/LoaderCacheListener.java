package com.mivorio.dev520144.app490533;

/** Passes the status changes of a loaded cache map on as the service's STATUS_CHANGE broadcast. */
final class LoaderCacheListener implements CacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String id, CacheStatus status) {
        // Every change is passed on unfiltered, with the id as given.
        receiver.service.broadcastStatusChange(id, status);
    }
}
