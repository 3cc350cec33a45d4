/*
 * Connects the playlist screen to the audio cache service. On connect it stores the service and
 * loads the named cache file. If the audio service holds this same playlist, it marks that service
 * active. It then hands the cache service to the list adapter and updates the menu. On disconnect
 * it clears the bound flag, runs the podcast's disconnect handling and detaches the adapter from
 * the cache service.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection implements ServiceConnection {
	final Podcast13525 podcast;

	PlaylistCacheConnection(Podcast13525 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.cacheServiceBound = true;

		podcast.audioCacheService.requestCache("Podcast13525_cache.dat");

		// The return value of isAutoPlayEnabled is not used here.
		podcast.isAutoPlayEnabled();
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setActive(true);
			}
		}
		// The adapter may be null before the list is set up, so it is checked before the cache
		// service is passed to it.
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCacheService);
		}

		podcast.updateMenuItems();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.cacheServiceBound = false;
		podcast.handleCacheServiceDisconnected();

		podcast.isAutoPlayEnabled();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(null);
		}
	}
}
