/*
 * Connects the episode screen of podcast 13529 to the download cache service. It keeps the service
 * and bound flag and loads the podcast's cache file. It then refreshes the current track's cache
 * status, saved seek position and download items, and disconnecting clears both fields.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
    final Podcast13529_Episode episode;

    CacheServiceConnection15(Podcast13529_Episode activity) {
        this.episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheServiceBound = true;
        this.episode.audioCache.requestCache("Podcast13529_cache.dat");
        if (this.episode.playlist != null) {
            AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
            if (item != null) {
                this.episode.refreshStatus(item.getUri());
                AudioService player = this.episode.audioService;
                // Restoring is skipped only when the player holds this same playlist at the same
                // track index; a null player always restores.
                if (player == null || !this.episode.playlist.isSamePlaylist(player.getPlaylist())
                        || player.getTrackIndex() != this.episode.currentTrackIndex) {
                    this.episode.restoreSeekPosition(item.getUri());
                }
            }
            // Runs whenever a playlist exists, even when the track index yields no item.
            this.episode.updateDownloadItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}
