/*
 * Picks the status to show on the receiver's episode screen in a fixed order: PLAYING if the audio
 * service is playing, PAUSED if it is paused, else the cache's status for the current file url.
 * With neither service bound the status text stays as it is, and updateMenuItems runs in every
 * case.
 */
package com.mivorio.dev520144.app490533;

/** Replaces the "deleted" notice of podcast 13537's episode screen with the episode's live or cached status. */
final class ClearStatusTask5 implements Runnable {
    final Podcast13537_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask5(Podcast13537_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast13537_Episode episode = receiver.activity;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            Podcast13537_Episode.displayStatus(episode, CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            Podcast13537_Episode.displayStatus(episode, CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            Podcast13537_Episode.displayStatus(episode, episode.audioCache.getStatus(episode.getCurrentFileUrl()));
        }
        episode.updateMenuItems();
    }
}
