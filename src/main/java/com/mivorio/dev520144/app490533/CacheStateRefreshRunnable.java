package com.mivorio.dev520144.app490533;

/**
 * Runnable that refreshes the episode screen's status display. It shows PLAYING or PAUSED from the
 * playback service. Otherwise it shows the cache status of the current file, leaves the status
 * untouched when neither source can answer, and always updates the action items.
 */
final class CacheStateRefreshRunnable implements Runnable
{
    final Podcast13513_Episode$AudioCacheServiceReceiver receiver;

    CacheStateRefreshRunnable(final Podcast13513_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // The playback service wins over the cache. The cache status is used only when the service
        // is absent or is neither playing nor paused.
        if (this.receiver.activity.audioService != null) {
            if (this.receiver.activity.audioService.isPlaying()) {
                this.receiver.activity.showState(CacheStatus.PLAYING);
            }
            else if (this.receiver.activity.audioService.isPaused()) {
                this.receiver.activity.showState(CacheStatus.PAUSED);
            }
            else if (this.receiver.activity.audioCache != null) {
                this.receiver.activity.showState(this.receiver.activity.audioCache.getStatus(this.receiver.activity.getCurrentFile()));
            }
        }
        else if (this.receiver.activity.audioCache != null) {
            this.receiver.activity.showState(this.receiver.activity.audioCache.getStatus(this.receiver.activity.getCurrentFile()));
        }
        this.receiver.activity.updateActionItems();
    }
}
