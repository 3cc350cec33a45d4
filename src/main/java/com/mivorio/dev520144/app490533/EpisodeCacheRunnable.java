/*
 * Refreshes the episode screen's status indicator and download menu after a cache-service
 * broadcast.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeCacheRunnable implements Runnable {
    final Podcast13523_Episode.AudioCacheServiceReceiver receiver;

    EpisodeCacheRunnable(Podcast13523_Episode.AudioCacheServiceReceiver cacheReceiver) {
        this.receiver = cacheReceiver;
    }

    public final void run() {
        // Live player state comes first: playing wins over paused, and only an idle player falls
        // back to the cache service's stored status for the current URI.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast13523_Episode.updateStatusOf(this.receiver.episode, CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast13523_Episode.updateStatusOf(this.receiver.episode, CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                Podcast13523_Episode.updateStatusOf(this.receiver.episode, this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            Podcast13523_Episode.updateStatusOf(this.receiver.episode, this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // The download menu is refreshed in every case, even when no status was written.
        this.receiver.episode.updateDownloadMenu();
    }
}
