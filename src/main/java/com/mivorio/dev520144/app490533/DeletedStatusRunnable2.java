package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" label on the episode screen with the player's or the cache's status once
 * it has been shown for a while.
 */
final class DeletedStatusRunnable2 implements Runnable {
    final Podcast13529_Episode$AudioCacheServiceReceiver receiver;

    DeletedStatusRunnable2(Podcast13529_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        Podcast13529_Episode episode = this.receiver.activity;
        // The player's playing or paused state comes before the cache status.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            Podcast13529_Episode.showStatusFor(episode, CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            Podcast13529_Episode.showStatusFor(episode, CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            // The cache is asked only when it is bound; otherwise the status text is left
            // unchanged.
            Podcast13529_Episode.showStatusFor(episode, episode.audioCache.getStatus(episode.getCurrentFile()));
        }
        // The download items are refreshed in every case, even when no status was set.
        episode.updateDownloadItems();
    }
}
