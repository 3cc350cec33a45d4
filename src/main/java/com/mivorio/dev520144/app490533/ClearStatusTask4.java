package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" label on the episode screen with the player's or the cache's status once
 * it has been shown for a while.
 */
final class ClearStatusTask4 implements Runnable {
    final Podcast13527_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask4(Podcast13527_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        Podcast13527_Episode episode = this.receiver.episode;
        // The player's playing or paused state comes before the cache status.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheStatus.PAUSED);
        } else {
            // Unlike the branches above, this has no check for a bound cache service; the lookup
            // is left to updateCacheStatus.
            episode.updateCacheStatus(episode.getCurrentUrl());
        }
        // Menu visibility is refreshed whichever status was shown.
        episode.updateMenuVisibility();
    }
}
