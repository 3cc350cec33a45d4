package com.mivorio.dev520144.app490533;

/** Told by the cache map when an item's status changes. */
public interface CacheListener {
    /**
     * Called with the item's id and its new status after that status changes.
     */
    void onStatusChanged(String id, CacheStatus status);
}
