/*
 * Connects the episode screen to the audio cache service. On connect it stores the service and
 * asks it to load this podcast's cache file. It then refreshes the status and saved progress for
 * the current track and updates the menu. On disconnect it clears the bound flag and the
 * reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Podcast13525_Episode episode;

    CacheServiceConnection7(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // The bound flag is set before the null check, so it can be true while audioCacheService
        // is null.
        this.episode.cacheServiceBound = true;
        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.requestCache("Podcast13525_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.updateStatus(item.getUri());
                    if (this.episode.audioService != null) {
                        // Saved progress is reloaded only when the player is not on this same
                        // playlist and track; otherwise the reload is skipped.
                        boolean z = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                        if (!z) {
                            this.episode.updateSavedProgress(item.getUri());
                        }
                    } else {
                        this.episode.updateSavedProgress(item.getUri());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCacheService = null;
    }
}
