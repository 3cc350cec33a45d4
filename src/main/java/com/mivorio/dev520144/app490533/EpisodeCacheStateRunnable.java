/*
 * Refreshes the status shown on the Podcast13533_Episode screen, preferring the audio service's
 * live state over the cache record. Playing and paused win; otherwise the cache service's status
 * for the current URL is shown. The download menu is updated on every run.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeCacheStateRunnable implements Runnable {

    final Podcast13533_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable(Podcast13533_Episode$AudioCacheServiceReceiver receiver) {

        this.receiver = receiver;
    }

    public final void run() {

        // With a bound audio service that is neither playing nor paused, this falls through to the
        // cache status, which is also what runs when no audio service is bound.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying())
                receiver.episode.showStatus(
                        CacheStatus.PLAYING);
            else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(
                        CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.showStatus(
                        receiver.episode.audioCache.getStatus(
                                receiver.episode.getCurrentUrl()));
            }
        }
        else if (receiver.episode.audioCache != null) {
            receiver.episode.showStatus(
                    receiver.episode.audioCache.getStatus(
                            receiver.episode.getCurrentUrl()));
        }

        // Runs even when no status could be shown because both services are missing.
        receiver.episode.updateDownloadMenu();
    }
}
