package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" message with the current status: the player's when it is playing or
 * paused, else the cache's for the shown file.
 */
final class StatusClearer2 implements Runnable {
    final Podcast13526_Episode$AudioCacheServiceReceiver receiver;

    StatusClearer2(Podcast13526_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Podcast13526_Episode episode = this.receiver.episode;
        // PLAYING wins over PAUSED because it is tested first.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.setStatusText(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.setStatusText(CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            episode.setStatusText(episode.audioCache.getStatus(episode.getCurrentFile()));
        }
        episode.updateMenuItems();
    }
}
