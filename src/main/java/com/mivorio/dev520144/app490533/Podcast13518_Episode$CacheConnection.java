package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the download cache and loads the podcast's cache file, which the
 * list shares.
 */
public class Podcast13518_Episode$CacheConnection implements ServiceConnection {
	final Podcast13518_Episode episode;

	public Podcast13518_Episode$CacheConnection(Podcast13518_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
		episode.cacheBound = true;
		// Loads the file onStop saves, so the positions and states kept by the list and by this
		// screen are shared.
		episode.audioCache.requestCache("Podcast13518_cache.dat");
		// Status, seek bar and menu can now read the cache.
		episode.updateControls();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
