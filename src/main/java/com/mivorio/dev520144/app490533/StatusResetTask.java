package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" notice on the episode screen of podcast 13539 with the episode's
 * status: the player's when it is playing or paused, the cache's otherwise.
 */
final class StatusResetTask implements Runnable {
    final Podcast13539_Episode$AudioCacheServiceReceiver receiver;

    StatusResetTask(Podcast13539_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13539_Episode episode = receiver.episode;
        // Checked before PAUSED, so a service reporting both shows PLAYING.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheStatus.PAUSED);
        } else if (episode.audioCacheService != null) {
            episode.showStatus(episode.audioCacheService.getStatus(episode.getCurrentUrl()));
        }
        episode.updateOptionsMenu();
    }
}
