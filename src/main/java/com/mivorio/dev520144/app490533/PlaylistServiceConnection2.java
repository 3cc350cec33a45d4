/*
 * Connects Podcast13526 to the playback service and matches playlists. On connect it stores the
 * service. If the service has no playlist, it gives the service this screen's playlist. If the
 * service holds an equal playlist, it adopts it and passes it to the adapter; a different
 * non-empty playlist is left untouched. It then refreshes the UI, applies and starts any pending
 * restore, and always invalidates the options menu. Disconnect clears only the bound flag and
 * keeps the service reference.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {
    final Podcast13526 podcast;

    PlaylistServiceConnection2(Podcast13526 podcast13526) {
        this.podcast = podcast13526;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.playerServiceBound = true;
        Podcast13526.updatePlaybackUi();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            // In both the hand-over and adopt branches, the service is refreshed and made active
            // according to isAutoRefreshEnabled.
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                this.podcast.audioService.setActive(Podcast13526.isAutoRefreshEnabled());
            } else if (this.podcast.playlist.isSamePlaylist(playlist)) {
                // After this, the screen and the service share one playlist object.
                this.podcast.playlist = playlist;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setActive(Podcast13526.isAutoRefreshEnabled());
                Podcast13526.isAutoRefreshEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Podcast13526.isAutoRefreshEnabled();
            this.podcast.refreshUi();
            // The pending restore runs after the playlist is settled, so it works on whichever
            // playlist the service now holds.
            if (this.podcast.restorePending) {
                this.podcast.applyPendingRestore();
                this.podcast.startPendingPlayback();
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.playerServiceBound = false;
    }
}
