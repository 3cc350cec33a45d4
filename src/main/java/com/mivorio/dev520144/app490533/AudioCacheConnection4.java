package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13535 to the download cache: loads the podcast's cache
 * file and shows the episode's cache status and saved position.
 */
final class AudioCacheConnection4 implements ServiceConnection {
    final Podcast13535_Episode episode;

    AudioCacheConnection4(Podcast13535_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.audioCacheBound = true;
        // The cache file is named after the podcast.
        episode.audioCache.requestCache("Podcast13535_cache.dat");
        // With no playlist, neither the status, the position nor the menu is refreshed.
        if (episode.playlist != null) {
            AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
            // With no item at the current index, the status and position are skipped but the menu
            // is still refreshed.
            if (item != null) {
                episode.refreshStatus(item.getUri());
                // The saved position is shown only while the player is not on this episode;
                // otherwise the live position is left to the seek updater.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                if (!playingThis) {
                    episode.restoreProgress(item.getUri());
                }
            }
            // The menu items depend on the cache status, so they are refreshed once the service is
            // known.
            episode.refreshMenuItems();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioCacheBound = false;
        // Nulled so later calls see no service instead of a disconnected one.
        episode.audioCache = null;
    }
}
