package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" notice on the episode screen of podcast 13535 with the episode's
 * status: the player's when it is playing or paused, the cache's otherwise.
 */
final class DeletedStatusRunnable3 implements Runnable {
    final Podcast13535_Episode$AudioCacheServiceReceiver receiver;

    DeletedStatusRunnable3(Podcast13535_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13535_Episode episode = receiver.episode;
        // A playing or paused player takes precedence over the cache's stored status; with neither
        // service bound, nothing is set.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.setStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.setStatus(CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            episode.setStatus(episode.audioCache.getStatus(episode.getCurrentFile()));
        }
        // Menu items are refreshed in every case, whichever branch ran.
        episode.refreshMenuItems();
    }
}
