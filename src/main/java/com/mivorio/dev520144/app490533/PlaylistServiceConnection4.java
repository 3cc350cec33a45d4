/*
 * Binds Podcast13531 to the audio service. If the service has no playlist, the activity's playlist
 * is installed. If the service holds the same playlist, the activity adopts that instance and
 * points its adapter at it; a different playlist is left untouched. Whenever a playlist and
 * service are present, it starts the cache refresh and plays track 0 if a start was requested
 * before binding, then refreshes the menu.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection4 implements ServiceConnection {
    final Podcast13531 podcast;

    PlaylistServiceConnection4(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.serviceBound = true;
        Podcast13531.isDebugLogging();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist existing;
            existing = this.podcast.audioService.getPlaylist();
            if (existing == null || existing.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                // Activation follows the auto-start setting.
                this.podcast.audioService.setActive(Podcast13531.isAutoStartEnabled());
            } else if (this.podcast.playlist.isSamePlaylist(existing)) {
                this.podcast.playlist = existing;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setActive(Podcast13531.isAutoStartEnabled());
                Podcast13531.isAutoStartEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(existing);
                }
            }
            Podcast13531.isAutoStartEnabled();
            this.podcast.startCacheLoad();
            // startPending is cleared after use, so the requested start happens once.
            if (this.podcast.startPending) {
                this.podcast.playTrack(0);
                this.podcast.startPending = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
