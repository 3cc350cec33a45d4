/*
 * The service reference and bound flag are set before requestCache loads the podcast's cache file.
 * The status and position steps run only when a playlist and a current item exist, while the
 * download menu updates whenever a playlist exists. Disconnecting clears both fields, so later
 * code must expect a null cacheService.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13536 to the download cache: shows the episode's cache
 * status, and its saved position while the player is not on this episode.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast13536_Episode episode;

    CacheServiceConnection2(Podcast13536_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        episode.cacheService.requestCache("Podcast13536_cache.dat");
        if (episode.playlist != null) {
            AudioItem item = episode.playlist.getItem(episode.currentTrack);
            if (item != null) {
                episode.refreshStatus(item.getUri());
                // playingThis needs all three: a bound player, the same playlist and the same
                // track index; failing any one restores the saved position.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrack;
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
        episode.cacheService = null;
    }
}
