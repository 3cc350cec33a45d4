/*
 * Refreshes the episode screen's cache status indicator and then its menu. The status is chosen in
 * this order: PLAYING if the audio service is playing, PAUSED if it is paused, otherwise the cache
 * service's status for the current URL. When no audio service is bound, the cache status is used
 * directly.
 */
package com.mivorio.dev520144.app490533;

final class CacheStateUpdater implements Runnable {
	final Podcast13524_Episode.AudioCacheServiceReceiver receiver;

	CacheStateUpdater(Podcast13524_Episode.AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.updateOrderedCacheStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.updateOrderedCacheStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				receiver.episode.updateOrderedCacheStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
			}
		} else if (receiver.episode.cacheService != null) {
			receiver.episode.updateOrderedCacheStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
		}
		// The menu is refreshed on every run, including when neither service is bound.
		receiver.episode.updateMenuItems();
	}
}
