package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen of podcast 13539 to the download cache: loads the podcast's cache
 * file and shows the episode's cache status and saved position.
 */
final class AudioCacheConnection2 implements ServiceConnection {
    final Podcast13539_Episode episode;

    AudioCacheConnection2(Podcast13539_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.audioCacheBound = true;
        // Each podcast keeps its own cache file, named after it.
        episode.audioCacheService.requestCache("Podcast13539_cache.dat");
        // With no playlist, neither the status, the position nor the menu is refreshed.
        if (episode.playlist != null) {
            AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
            // With no item at the current index, the status and position are skipped but the menu
            // is still updated.
            if (item != null) {
                episode.refreshStatus(item.getUri());
                // The saved position is shown only while the player is not on this episode;
                // otherwise the live position is left to the position updater.
                boolean playingThis = episode.audioService != null
                        && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                if (!playingThis) {
                    episode.restoreProgress(item.getUri());
                }
            }
            // The menu depends on the cache status, so it is rebuilt once the service is known.
            episode.updateOptionsMenu();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.audioCacheBound = false;
        // Nulled so later calls see no service instead of a disconnected one.
        episode.audioCacheService = null;
    }
}
