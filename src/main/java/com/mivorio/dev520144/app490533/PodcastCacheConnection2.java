/*
 * Connects the podcast list to the audio cache service. On connect it stores the service and loads
 * the named cache file. If the audio service holds this same playlist, it marks that service
 * active. It gives the cache to the list adapter and finally starts a cache cleanup. On disconnect
 * it clears the bound flag and the playlist listener, then detaches the adapter from the cache.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection2 implements ServiceConnection {
	final Podcast13524 podcast;

	PodcastCacheConnection2(Podcast13524 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;

		// The cache file is requested before the adapter receives the service, so later lookups
		// see the loaded cache.
		podcast.audioCache.requestCache("Podcast13524_cache.dat");

		podcast.isAutoPlayEnabled();
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setActive(true);
			}
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCache);
		}

		// Cleanup starts last, after the adapter already holds the cache service.
		Podcast13524.startCacheCleanup(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheBound = false;
		Podcast13524.clearPlaylistListener(podcast);

		podcast.isAutoPlayEnabled();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(null);
		}
	}
}
