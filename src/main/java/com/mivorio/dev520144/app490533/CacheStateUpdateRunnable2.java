/*
 * Refreshes the episode screen's status label and menu items, reaching the episode through the
 * receiver that created this runnable.
 */
package com.mivorio.dev520144.app490533;

final class CacheStateUpdateRunnable2 implements Runnable {
    final Podcast13528_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdateRunnable2(Podcast13528_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            // Live player state wins over the cache: playing shows PLAYING, paused shows PAUSED,
            // and otherwise the cache's stored status for the current URI is shown.
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusLabel(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusLabel(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.setStatusLabel(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            // With no player bound, only the cache status is used. With neither service bound, the
            // label stays unchanged.
            this.receiver.episode.setStatusLabel(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // Menu items are updated in every case, even when the label was not touched.
        this.receiver.episode.updateMenuItems();
    }
}
