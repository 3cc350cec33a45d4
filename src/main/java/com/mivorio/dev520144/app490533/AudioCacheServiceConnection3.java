package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the download cache, loads this podcast's cache file and shows the displayed track's cache
 * status and saved position.
 */
final class AudioCacheServiceConnection3 implements ServiceConnection {
    final Podcast13515_Episode episode;

    AudioCacheServiceConnection3(Podcast13515_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        episode.audioCacheBound = true;
        // When the binder yields no service, nothing is requested or refreshed, though the bound
        // flag is already set.
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast13515_cache.dat");
            if (episode.playlist != null) {
                // The item at the displayed track. When there is none, status and position are
                // skipped but the download items are still refreshed.
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    // Status is refreshed even while the player is on this track; only the
                    // position depends on that.
                    episode.updateStatus(item.getUri());
                    // The saved position is shown only when the player is not on this track;
                    // otherwise the live position is.
                    boolean onThisTrack = episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                            && episode.audioService.getTrackIndex() == episode.currentTrack;
                    if (!onThisTrack) {
                        episode.updateProgress(item.getUri());
                    }
                }
                // Runs whenever a playlist exists, even when the index gave no item.
                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
}
