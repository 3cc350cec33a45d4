package com.mivorio.dev520144.app490533;

/** Passes the status changes of the service's cache map on as its STATUS_CHANGE broadcast. */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String id, CacheStatus status) {
        // The id and status go through as received; nothing is dropped or merged here.
        service.broadcastStatusChange(id, status);
    }
}
