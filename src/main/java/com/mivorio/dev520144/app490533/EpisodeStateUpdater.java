/*
 * Runnable that refreshes the status display of the activity behind its receiver. It shows PLAYING
 * or PAUSED from the audio service, otherwise the cache service's status for the current URI, and
 * then updates the download menu items.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeStateUpdater implements Runnable {
    final Podcast13530_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateUpdater(Podcast13530_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // Player state takes precedence over the cache record. When neither service is present,
        // showStatus is not called, but the menu items are still updated.
        if (this.receiver.activity.m_AudioService != null) {
            if (this.receiver.activity.m_AudioService.isPlaying()) {
                this.receiver.activity.showStatus(CacheStatus.PLAYING);
            } else if (this.receiver.activity.m_AudioService.isPaused()) {
                this.receiver.activity.showStatus(CacheStatus.PAUSED);
            } else if (this.receiver.activity.m_AudioCacheService != null) {
                this.receiver.activity.showStatus(this.receiver.activity.m_AudioCacheService.getStatus(this.receiver.activity.getCurrentUri()));
            }
        } else if (this.receiver.activity.m_AudioCacheService != null) {
            this.receiver.activity.showStatus(this.receiver.activity.m_AudioCacheService.getStatus(this.receiver.activity.getCurrentUri()));
        }
        this.receiver.activity.updateDownloadMenuItems();
    }
}
