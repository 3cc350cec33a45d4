/*
 * Binding callback for the audio cache service on the episode screen. On connect it stores the
 * service, requests the cache file, refreshes the state shown for the current track, restores that
 * track's saved progress where needed, and updates the action items; on disconnect it clears both
 * fields.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection
{
    final Podcast13513_Episode episode;

    AudioCacheServiceConnection2(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.episode.audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
        this.episode.cacheServiceBound = true;
        // Everything below needs the service; a null result only leaves the bound flag set.
        if (this.episode.audioCache != null) {
            this.episode.audioCache.requestCache("Podcast13513_cache.dat");
            if (this.episode.playlist != null) {
                final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.refreshState(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean isCurrentTrack = false;
                        // The labelled block leaves isCurrentTrack true only when the service
                        // holds this same playlist and is on this same track index; every other
                        // path falls through to false.
                        checkTrack: {
                            if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                                isCurrentTrack = true;
                                if (this.episode.audioService.getTrackIndex() == this.episode.currentTrack) {
                                    break checkTrack;
                                }
                            }
                            isCurrentTrack = false;
                        }
                        // The saved position is restored only when the playback service is not
                        // already on this track, so it is not applied over a track the service is
                        // handling.
                        if (!isCurrentTrack) {
                            this.episode.restoreProgress(item.getUri());
                        }
                    }
                    else {
                        this.episode.restoreProgress(item.getUri());
                    }
                }
                this.episode.updateActionItems();
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName componentName) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}
