/*
 * Binds Podcast13530_Episode to the audio cache service. On connect it stores the service and
 * loads this activity's cache file. It then shows the current track's status and restores the
 * track's saved position, unless the audio service is already on that same track. Last it
 * refreshes the download menu items. On disconnect it clears the connected flag and the reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection5 implements ServiceConnection {
    final Podcast13530_Episode episode;

    EpisodeCacheConnection5(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.m_AudioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.m_bAudioCacheServiceConnected = true;
        if (this.episode.m_AudioCacheService != null) {
            this.episode.m_AudioCacheService.requestCache("Podcast13530_cache.dat");
            if (this.episode.m_Playlist != null) {
                AudioItem item = this.episode.m_Playlist.getItem(this.episode.m_nCurrentTrackIndex);
                if (item != null) {
                    this.episode.updateStatus(item.getUri());
                    if (this.episode.m_AudioService != null) {
                        boolean isCurrentTrack;
                        // The track counts as current only when the service holds the same
                        // playlist at the same index. Example: index 3 on both sides keeps the
                        // player's own position, while index 3 here against 5 in the service
                        // restores the saved position.
                        if (this.episode.m_Playlist.isSamePlaylist(this.episode.m_AudioService.getPlaylist()) && this.episode.m_AudioService.getTrackIndex() == this.episode.m_nCurrentTrackIndex) {
                            isCurrentTrack = true;
                        } else {
                            isCurrentTrack = false;
                        }
                        if (!isCurrentTrack) {
                            this.episode.restorePosition(item.getUri());
                        }
                    } else {
                        // With no audio service bound, the saved position is always restored.
                        this.episode.restorePosition(item.getUri());
                    }
                }
                // Runs whenever a playlist exists, even when the current index yields no item.
                this.episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.m_bAudioCacheServiceConnected = false;
        this.episode.m_AudioCacheService = null;
    }
}
