/*
 * Reads the episode screen that the receiver holds and picks one status in order: PLAYING if the
 * audio service is playing, else PAUSED if it is paused, else the cache's status for the current
 * uri. With neither service bound the status is left alone, but the download menu is refreshed in
 * every case.
 */
package com.mivorio.dev520144.app490533;

/** Replaces the "deleted" notice of podcast 13536's episode screen with the episode's live or cached status. */
final class ClearStatusRunnable implements Runnable {
    final Podcast13536_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusRunnable(Podcast13536_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13536_Episode episode = receiver.episode;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.updateStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.updateStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            episode.updateStatus(episode.cacheService.getStatus(episode.getCurrentUri()));
        }
        episode.updateDownloadMenu();
    }
}
