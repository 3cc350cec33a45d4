/*
 * Handles binding to the audio cache service for the Podcast13533_Episode screen. On connect it
 * loads the shared cache file, refreshes the status of the shown track, restores its saved
 * position unless the audio service is on that track, and updates the download menu. On disconnect
 * it clears the bound flag and the service reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {

    final Podcast13533_Episode episode;

    EpisodeCacheServiceConnection2(Podcast13533_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {

        episode.audioCache = (AudioCacheService) ((ServiceBinder)binder).getService();

        // Set before the null check, so the flag is true even if getService returned null.
        episode.audioCacheServiceBound = true;

        if (episode.audioCache != null) {

            episode.audioCache.requestCache(
                    "Podcast13533_cache.dat");

            if (episode.playlist != null) {

                // trackIndex selects the track this episode screen shows; a null item skips the
                // status and progress updates but not the menu update.
                AudioItem item =
                        episode.playlist.getItem(episode.trackIndex);

                if (item != null) {

                    episode.refreshStatus(item.getUri());

                    boolean playlistRunning = false;

                    if (episode.audioService != null) {

                        // Running means the service has the same playlist and is on this same
                        // track index.
                        playlistRunning =
                                (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                        (episode.audioService.getTrackIndex() == episode.trackIndex));
                    }

                    // The saved position is only applied when the service is not on this track, so
                    // a live playback position is not overwritten.
                    if (!playlistRunning) {

                        episode.updateSavedProgress(item.getUri());
                    }
                }

                episode.updateDownloadMenu();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName arg0) {

        episode.audioCacheServiceBound = false;
        episode.audioCache = null;
    }
}
