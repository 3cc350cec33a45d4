package com.mivorio.dev520144.app490533;

final class StateSyncRunnable implements Runnable {
    final Podcast13538_Episode.AudioCacheServiceReceiver receiver;

    StateSyncRunnable(Podcast13538_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // A live playing or paused state wins over the status stored in the cache.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast13538_Episode.setStatusText(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast13538_Episode.setStatusText(receiver.episode, CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                Podcast13538_Episode.setStatusText(receiver.episode, receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCache != null) {
            Podcast13538_Episode.setStatusText(receiver.episode, receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
        }
        // Download menu items are refreshed on every run, even with no service bound.
        receiver.episode.updateDownloadMenuItems();
    }
}
