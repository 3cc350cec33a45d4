package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" notice on the episode screen of podcast 13521 with the episode's
 * status: the player's when it is playing or paused, the cache's otherwise.
 */
final class DeleteResetTask implements Runnable {
    final Podcast13521_Episode$AudioCacheServiceReceiver receiver;

    DeleteResetTask(Podcast13521_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13521_Episode episode = receiver.episode;
        // The player's playing or paused state wins over the cache's status; with neither service
        // bound, no status is set.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            Podcast13521_Episode.showStatus(episode, CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            Podcast13521_Episode.showStatus(episode, CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            Podcast13521_Episode.showStatus(episode, episode.cacheService.getStatus(episode.getCurrentUri()));
        }
        // The download menu is refreshed in every case, whichever branch ran.
        episode.updateDownloadMenu();
    }
}
