package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13540 to the download cache: loads the podcast's cache
 * file and shows the episode's cache status and saved position.
 */
final class CacheServiceConnection3 implements ServiceConnection {
    final Podcast13540_Episode episode;

    CacheServiceConnection3(Podcast13540_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder fails these casts with a ClassCastException.
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        episode.cacheService.requestCache("Podcast13540_cache.dat");
        if (episode.playlist != null) {
            AudioItem item = episode.playlist.getItem(episode.currentTrack);
            // With no item at currentTrack, status and position are skipped, but the menu items
            // are still updated below.
            if (item != null) {
                episode.updateStatusFor(item.getUri());
                // The saved position is shown only while the player is not on this episode;
                // otherwise the live position is left to the position updater.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrack;
                if (!playingThis) {
                    episode.updateProgressFor(item.getUri());
                }
            }
            episode.updateMenuItems();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag and the reference are cleared together, so this screen holds no service after a
        // disconnect.
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
