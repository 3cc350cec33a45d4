package com.mivorio.dev520144.app490533;

/**
 * Replaces the "deleted" notice on the episode screen of podcast 13541 with the episode's
 * status: the player's when it is playing or paused, the cache's otherwise.
 */
final class ClearStatusTask2 implements Runnable {
    final Podcast13541_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask2(Podcast13541_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13541_Episode episode = receiver.activity;
        // The player's playing or paused state wins over the cache; with neither service bound, no
        // status is shown.
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            episode.showStatus(episode.audioCache.getStatus(episode.getCurrentUri()));
        }
        // Menu items are refreshed in every case, whichever branch ran.
        episode.updateMenuItems();
    }
}
