package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, opens this podcast's cache file and shows the shown episode's cache
 * status, saved position and download items.
 */
final class CacheServiceConnection13 implements ServiceConnection {
    final Podcast13517_Episode episode;

    CacheServiceConnection13(Podcast13517_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        episode.cacheBound = true;
        episode.audioCache.requestCache("Podcast13517_cache.dat");
        // Status and position are refreshed only when a playlist exists and trackIndex is valid in
        // it.
        if (episode.playlist != null && episode.playlist.isValidIndex(episode.trackIndex)) {
            String file = episode.getCurrentFile();
            episode.refreshState(file);
            // With the player bound, the seek bar shows its position when it is on this track.
            if (episode.audioService != null) {
                episode.updateSeekBar();
            } else {
                episode.updateProgressFor(file);
            }
        }
        // The download menu items are updated in every case, even without a valid track.
        episode.updateDownloadMenuItems();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag and the reference are cleared together, so this screen holds no service after a
        // disconnect.
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
