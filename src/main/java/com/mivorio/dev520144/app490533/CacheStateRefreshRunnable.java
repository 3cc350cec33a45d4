package com.mivorio.dev520144.app490533;

final class CacheStateRefreshRunnable implements Runnable
{
    final Podcast13513_Episode.AudioCacheServiceReceiver receiver;

    CacheStateRefreshRunnable(final Podcast13513_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Playing and paused come from the live service. Otherwise the stored cache status for the
        // current file is shown.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast13513_Episode.access$3200(this.receiver.episode, CacheStatus.PLAYING);
            }
            else if (this.receiver.episode.audioService.isPaused()) {
                Podcast13513_Episode.access$3200(this.receiver.episode, CacheStatus.PAUSED);
            }
            else if (this.receiver.episode.audioCache != null) {
                Podcast13513_Episode.access$3200(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFile()));
            }
        }
        else if (this.receiver.episode.audioCache != null) {
            Podcast13513_Episode.access$3200(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFile()));
        }
        // Action items are refreshed even when no status source was bound.
        this.receiver.episode.updateActionItems();
    }
}
