package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13521 to the download cache: loads the podcast's cache
 * file and shows the episode's cache status and saved position.
 */
final class CacheConnection3 implements ServiceConnection {
    final Podcast13521_Episode episode;

    CacheConnection3(Podcast13521_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be this app's ServiceBinder, or the cast fails.
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        // Each podcast keeps its own cache file, named after the podcast.
        episode.cacheService.requestCache("Podcast13521_cache.dat");
        if (episode.playlist != null) {
            // With no item at this index nothing is shown, but the download menu is still updated.
            AudioItem item = episode.playlist.getItem(episode.currentTrack);
            if (item != null) {
                episode.updateStatus(item.getUri());
                // The saved position is shown only while the player is not on this episode;
                // otherwise the live position is left to the position updater.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.hasId(episode.audioService.getPlaylistId())
                        && episode.audioService.getTrackIndex() == episode.currentTrack;
                // Here the player counts as on this playlist when this playlist has the player's
                // playlist id.
                if (!playingThis) {
                    episode.restoreProgress(item.getUri());
                }
            }
            episode.updateDownloadMenu();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        // Cleared, so later code sees no cache service.
        episode.cacheService = null;
    }
}
