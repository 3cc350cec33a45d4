package com.mivorio.dev520144.app490533;

/**
 * The end of a delete: a deleted file's item is marked not cached (READY) and DELETED is sent; a
 * file that could not be deleted is reported as an ERROR naming it.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String id;
    private final String filePath;

    DeleteCallback(AudioCacheService service, String id, String filePath) {
        this.service = service;
        this.id = id;
        this.filePath = filePath;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // The flag and the READY status are set before the broadcast, so receivers that read
            // the cache see the file as gone.
            service.setCached(id, false);
            service.setStatus(id, CacheStatus.READY);
            service.broadcastDeleted(id, filePath);
        } else {
            // On failure the item's flag and status are left as they were.
            service.broadcastFileError(filePath);
        }
    }
}
