package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13541 to the download cache: loads the podcast's cache
 * file and shows the episode's cache status and saved position.
 */
final class AudioCacheServiceConnection10 implements ServiceConnection {
    final Podcast13541_Episode episode;

    AudioCacheServiceConnection10(Podcast13541_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBound = true;
        // The list screen of podcast 13541 asks for this same file, so both screens share one
        // cache.
        episode.audioCache.requestCache("Podcast13541_cache.dat");
        // With no playlist there is no track to show, so status, position and menu are all left as
        // they are.
        if (episode.playlist != null) {
            AudioItem item = episode.playlist.getItem(episode.trackIndex);
            if (item != null) {
                // Status is refreshed even while the player is on this track; only the position
                // depends on that.
                episode.updateStatus(item.getUri());
                // The saved position is shown only while the player is not on this episode;
                // otherwise the live position is left to the position updater.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.trackIndex;
                if (!playingThis) {
                    episode.updateProgress(item.getUri());
                }
            }
            // Runs whenever a playlist exists, even when the index gave no item.
            episode.updateMenuItems();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
