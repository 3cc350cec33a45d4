package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" notice on the episode screen of podcast 13540 with the episode's
 * status: the player's when it is playing or paused, the cache's otherwise.
 */
final class ClearStatusRunnable2 implements Runnable {
    final Podcast13540_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusRunnable2(Podcast13540_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13540_Episode episode = receiver.activity;
        // Playing and paused come from the player as a whole and take precedence over the cache's
        // status for the current file.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.setStatusText(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.setStatusText(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            episode.setStatusText(episode.cacheService.getStatus(episode.getCurrentFileUrl()));
        }
        // The menu items are updated even when neither service is bound and no status was set.
        episode.updateMenuItems();
    }
}
