/*
 * Refreshes the episode screen's status indicator and menu from the playback and cache services,
 * reaching the episode through the receiver it was built with. Playing and paused states from the
 * player take priority. Otherwise the cache service's status for the current URL is shown. Menu
 * items are updated on every run, even when neither service is bound.
 */
package com.mivorio.dev520144.app490533;

final class CacheStateUpdateRunnable implements Runnable {
    final Podcast13525_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdateRunnable(Podcast13525_Episode$AudioCacheServiceReceiver podcast13525_Episode$AudioCacheServiceReceiver) {
        this.receiver = podcast13525_Episode$AudioCacheServiceReceiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.showStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUrl()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.showStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUrl()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
