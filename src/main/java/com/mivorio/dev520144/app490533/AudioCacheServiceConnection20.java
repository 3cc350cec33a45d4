package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads this screen's cache file and refreshes the current track's
 * status and saved position.
 */
final class AudioCacheServiceConnection20 implements ServiceConnection {
    final Podcast13526_Episode episode;

    AudioCacheServiceConnection20(Podcast13526_Episode episode) {
        this.episode = episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheServiceBound = true;
        // When the binder yields no service, nothing is requested or refreshed, though the bound
        // flag is already set.
        if (this.episode.audioCache != null) {
            // This podcast's own cache file.
            this.episode.audioCache.requestCache("Podcast13526_cache.dat");
            if (this.episode.playlist != null) {
                // The item at the current index. When there is none, status and position are
                // skipped but the menu is still refreshed.
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    this.episode.updateStatus(item.getUri());
                    // The saved position is shown unless the player is on this track, whose live
                    // position the updater shows.
                    boolean playing = this.episode.audioService != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())
                            && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex;
                    if (!playing) {
                        this.episode.restorePosition(item.getUri());
                    }
                }
                // Runs whenever a playlist exists, even when the index gave no item.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheServiceBound = false;
        this.episode.audioCache = null;
    }
}
