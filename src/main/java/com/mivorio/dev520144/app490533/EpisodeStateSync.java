/*
 * Refreshes the Podcast13531_Episode screen's status display for its receiver. A playing or paused
 * player takes precedence; otherwise the cache service's stored status for the current file is
 * shown. The menu items are updated on every run.
 */
package com.mivorio.dev520144.app490533;

final class EpisodeStateSync implements Runnable {
    EpisodeStateSync(final Podcast13531_Episode.AudioCacheServiceReceiver receiver2) {
        receiver = receiver2;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                // A player that is neither playing nor paused falls back to the cache status, the
                // same as having no player.
                receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
        }
        // Runs even when neither service is bound.
        receiver.episode.updateMenuItems();
    }

    final Podcast13531_Episode.AudioCacheServiceReceiver receiver;
}
