/*
 * Connects the episode screen to the audio cache service. On connect it stores the service, loads
 * the named cache file and refreshes the cache status for the episode's track. It restores saved
 * progress only when the audio service is not already on this same track. It then updates the
 * menu. On disconnect it clears both the bound flag and the service reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection3 implements ServiceConnection {
	final Podcast13524_Episode episode;

	EpisodeCacheConnection3(Podcast13524_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheServiceBound = true;

		if (episode.cacheService != null) {
			// The cache file is requested before any status lookup below.
			episode.cacheService.requestCache("Podcast13524_cache.dat");

			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateCacheStatus(item.getUri());
					if (episode.audioService != null) {
						// The track counts as current only if the audio service holds the same
						// playlist and is at the same index.
						boolean isCurrentTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						if (isCurrentTrack) {
							isCurrentTrack = episode.audioService.getTrackIndex() == episode.trackIndex;
						}
						// Progress is restored only for a track the service isn't playing, so a
						// live position is never overwritten by a saved one.
						if (!isCurrentTrack) {
							episode.restoreSavedProgress(item.getUri());
						}
					} else {
						episode.restoreSavedProgress(item.getUri());
					}
				}

				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
