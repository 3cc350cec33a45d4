package com.mivorio.dev520144.app490533;

/**
 * Picks the episode's displayed cache status, letting live playback state override the cache
 * service's stored status.
 */
final class EpisodeStateUpdater implements Runnable {
    final Podcast13530_Episode.AudioCacheServiceReceiver receiver;

    EpisodeStateUpdater(Podcast13530_Episode.AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.activity.audioService != null) {
            if (this.receiver.activity.audioService.isPlaying()) {
                Podcast13530_Episode.access$3200(this.receiver.activity, CacheStatus.PLAYING);
            } else if (this.receiver.activity.audioService.isPaused()) {
                Podcast13530_Episode.access$3200(this.receiver.activity, CacheStatus.PAUSED);
            } else if (this.receiver.activity.cacheService != null) {
                Podcast13530_Episode.access$3200(this.receiver.activity, this.receiver.activity.cacheService.getStatus(this.receiver.activity.getCurrentFile()));
            }
        } else if (this.receiver.activity.cacheService != null) {
            Podcast13530_Episode.access$3200(this.receiver.activity, this.receiver.activity.cacheService.getStatus(this.receiver.activity.getCurrentFile()));
        }
        // Menu items refresh even when no service is bound.
        this.receiver.activity.updateDownloadMenuItems();
    }
}
