package com.mivorio.dev520144.app490533;

/**
 * Sets the status label on the episode screen after a cache broadcast.
 */
final class CacheStateUpdateRunnable2 implements Runnable {
    final Podcast13528_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdateRunnable2(Podcast13528_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // The player's playing or paused state comes before the cache status; the cache status is
        // used only when the player is idle or not bound.
        if (this.receiver.activity.audioService != null) {
            if (this.receiver.activity.audioService.isPlaying()) {
                Podcast13528_Episode.setStatusLabel(this.receiver.activity, CacheStatus.PLAYING);
            } else if (this.receiver.activity.audioService.isPaused()) {
                Podcast13528_Episode.setStatusLabel(this.receiver.activity, CacheStatus.PAUSED);
            } else if (this.receiver.activity.audioCache != null) {
                Podcast13528_Episode.setStatusLabel(this.receiver.activity, this.receiver.activity.audioCache.getStatus(this.receiver.activity.getCurrentUri()));
            }
        } else if (this.receiver.activity.audioCache != null) {
            Podcast13528_Episode.setStatusLabel(this.receiver.activity, this.receiver.activity.audioCache.getStatus(this.receiver.activity.getCurrentUri()));
        }
        this.receiver.activity.updateMenuItems();
    }
}
