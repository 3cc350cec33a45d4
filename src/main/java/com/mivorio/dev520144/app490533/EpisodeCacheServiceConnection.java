/*
 * Binds the Podcast13532_Episode screen to the audio cache service. On connect it stores the
 * service, loads this screen's cache file and refreshes the status of the item at currentTrack. It
 * restores that item's saved progress unless the player holds the track, then updates the menu.
 * Disconnection clears the service and cacheBoundFlag.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    EpisodeCacheServiceConnection(final Podcast13532_Episode episode2) {
        episode = episode2;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // Set before the null check, so the flag is true even if no service came back.
        episode.cacheBoundFlag = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestCache("Podcast13532_cache.dat");
            if (episode.playlist != null) {
                // With no item at currentTrack, the status and progress steps are skipped, but the
                // menu is still updated.
                final AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.refreshStatus(item.getUri());
                    boolean sameState = false;
                    if (episode.audioService != null) {
                        // Without a player, sameState stays false and the saved progress is always
                        // restored.
                        sameState = episode.playlist.isSamePlaylist(episode.audioService
                                .getPlaylist())
                                && episode.audioService.getTrackIndex() == episode.currentTrack;
                    }
                    // The cached position is only used when this track is not the one loaded in the player.
                    if (!sameState) {
                        episode.restoreProgress(item.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.cacheBoundFlag = false;
        episode.cacheService = null;
    }

    final Podcast13532_Episode episode;
}
