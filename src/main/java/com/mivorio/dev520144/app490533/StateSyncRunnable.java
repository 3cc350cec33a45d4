/*
 * Sets the episode's status text from live playback first, playing and then paused, otherwise from
 * the cache service's status for the current file, and then refreshes the download menu items.
 */
package com.mivorio.dev520144.app490533;

final class StateSyncRunnable implements Runnable {
    final Podcast13538_Episode$AudioCacheServiceReceiver receiver;

    StateSyncRunnable(Podcast13538_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.setStatusText(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.setStatusText(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
        }
        receiver.episode.updateDownloadMenuItems();
    }
}
