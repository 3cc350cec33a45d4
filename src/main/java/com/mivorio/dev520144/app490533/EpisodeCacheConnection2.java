/*
 * Handles binding to the audio cache service for an episode screen. On connect it stores the
 * service, asks for the named cache file and refreshes the shown track's status. It restores the
 * saved position unless the playback service is already on that track, then rebuilds the download
 * menu. On disconnect it drops the reference so other code sees the service as unbound.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
    final Podcast13523_Episode episode;

    EpisodeCacheConnection2(Podcast13523_Episode podcast13523_Episode) {
        this.episode = podcast13523_Episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        boolean matchesPlaylist;
        // The binder is assumed to be a ServiceBinder that wraps an AudioCacheService; any other
        // binder would throw here.
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.episode.cacheBound = true;
        if (this.episode.audioCacheService != null) {
            // Every screen passes the same file name, so all of them use one shared cache store.
            this.episode.audioCacheService.requestCache("Podcast13523_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem ai = this.episode.playlist.getItem(this.episode.currentTrack);
                if (ai != null) {
                    this.episode.refreshStatus(ai.getUri());
                    if (this.episode.audioService != null) {
                        // matchesPlaylist is true only when the service holds this playlist and is
                        // on currentTrack, and in that case the live position from the player is
                        // kept.
                        if (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                            matchesPlaylist = false;
                        } else {
                            matchesPlaylist = true;
                        }
                        // The saved progress is applied only when the player is elsewhere, so a
                        // track that is playing now does not jump back to a stored point.
                        if (!matchesPlaylist) {
                            this.episode.restoreProgress(ai.getUri());
                        }
                    } else {
                        this.episode.restoreProgress(ai.getUri());
                    }
                }
                // The menu is rebuilt whenever a playlist exists, even if the current item was
                // null.
                this.episode.updateDownloadMenu();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheBound = false;
        this.episode.audioCacheService = null;
    }
}
