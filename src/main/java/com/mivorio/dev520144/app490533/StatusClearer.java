package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" notice on the episode screen of podcast 13522 with the episode's
 * status: the player's when it is playing or paused, the cache's otherwise.
 */
final class StatusClearer implements Runnable {
    final Podcast13522_Episode$AudioCacheServiceReceiver receiver;

    StatusClearer(Podcast13522_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13522_Episode episode = receiver.episode;
        // Playing is checked before paused, so a service reporting both shows PLAYING.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            Podcast13522_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            Podcast13522_Episode.showCacheStatus(episode, CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            Podcast13522_Episode.showCacheStatus(episode, episode.cacheService.getStatus(episode.getCurrentUrl()));
        }
        episode.updateMenuItems();
    }
}
