/*
 * Refreshes the status shown on the Podcast13532_Episode screen, preferring the audio service's
 * live state over the cache record. Playing and paused win; otherwise the cache service's status
 * for the current URL is shown. The menu items are updated on every run.
 */
package com.mivorio.dev520144.app490533;

final class PlaybackStateUpdater implements Runnable {

    final Podcast13532_Episode.AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(Podcast13532_Episode.AudioCacheServiceReceiver receiver) {

        this.receiver = receiver;
    }

    public final void run() {

        // With a bound audio service that is neither playing nor paused, this falls through to the
        // cache status, as it does when no audio service is bound.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying())
                Podcast13532_Episode.showStatusOf(
                        this.receiver.episode, CacheStatus.PLAYING);
            else if (this.receiver.episode.audioService.isPaused()) {
                Podcast13532_Episode.showStatusOf(
                        this.receiver.episode, CacheStatus.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                Podcast13532_Episode.showStatusOf(
                        this.receiver.episode,
                        this.receiver.episode.cacheService.getStatus(
                                this.receiver.episode.getCurrentUrl()));
            }
        }
        else if (this.receiver.episode.cacheService != null) {
            Podcast13532_Episode.showStatusOf(
                    this.receiver.episode,
                    this.receiver.episode.cacheService.getStatus(
                            this.receiver.episode.getCurrentUrl()));
        }

        // Runs even when no status could be shown because both services are missing.
        receiver.episode.updateMenuItems();
    }
}
