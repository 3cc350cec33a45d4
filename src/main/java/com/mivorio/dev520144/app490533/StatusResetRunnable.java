package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" message with the episode's status again: the player's when it plays or is
 * paused, otherwise the cache's.
 */
final class StatusResetRunnable implements Runnable {
    final Podcast13517_Episode$AudioCacheServiceReceiver receiver;

    StatusResetRunnable(Podcast13517_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13517_Episode episode = receiver.episode;
        // PLAYING is tested first, so it wins if the service reports both.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.updateStatusText(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.updateStatusText(CacheStatus.PAUSED);
        } else {
            // Reached also when audioService is null; unlike the branches above, it checks no
            // service itself.
            episode.refreshState(episode.getCurrentFile());
        }
        episode.updateDownloadMenuItems();
    }
}
