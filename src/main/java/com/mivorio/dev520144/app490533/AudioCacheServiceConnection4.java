package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the download cache, loads this podcast's cache file and shows the displayed track's cache
 * status and saved position.
 */
final class AudioCacheServiceConnection4 implements ServiceConnection {
    final Podcast13514_Episode episode;

    AudioCacheServiceConnection4(Podcast13514_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        episode.audioCacheBound = true;
        // When the binder yields no service, nothing is requested or refreshed, though the bound
        // flag is already set.
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast13514_cache.dat");
            if (episode.playlist != null) {
                // The item at the displayed track. When there is none, status and position are
                // skipped but the menu is still rebuilt.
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
                episode.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
}
