/*
 * Connects the episode screen to the audio cache service. On connect it loads the named cache file
 * and refreshes the status of the displayed track. It restores that track's saved progress unless
 * the player is on that exact track, then updates the menu. On disconnect it nulls the service
 * reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection4 implements ServiceConnection {
    final Podcast13528_Episode episode;

    EpisodeCacheConnection4(Podcast13528_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheBound = true;
        // The cast can yield null, so all further cache use is skipped in that case, though
        // cacheBound has already been set.
        if (this.episode.audioCache != null) {
            this.episode.audioCache.requestCache("Podcast13528_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    boolean samePlaylist;
                    this.episode.refreshStatus(item.getUri());
                    String uri = item.getUri();
                    if (this.episode.audioService != null) {
                        // Matches only when the player holds an equal playlist and its track index
                        // equals currentTrackIndex. For example, with the same playlist, the
                        // player at index 2 and the screen showing 4, the result is false and the
                        // saved progress is restored.
                        if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                            samePlaylist = false;
                        } else {
                            samePlaylist = true;
                        }
                        samePlaylist &= this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
                        if (!samePlaylist) {
                            // When the player is on this very track, its live position drives the
                            // seek bar, so stored progress is not applied.
                            this.episode.restoreProgress(uri);
                        }
                    } else {
                        this.episode.restoreProgress(uri);
                    }
                }
                // Runs whenever a playlist exists, even if the item at currentTrackIndex was null.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheBound = false;
        // Callers must check audioCache for null after a disconnect.
        this.episode.audioCache = null;
    }
}
