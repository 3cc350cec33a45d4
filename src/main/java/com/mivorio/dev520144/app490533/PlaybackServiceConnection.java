/*
 * Binding callback for the playback service on the podcast list screen. On connect it stores the
 * service. When the screen has a playlist, it adopts the service's equal playlist or pushes its
 * own to an empty service, starts loading cache state, and plays track 0 once if a restore is
 * pending. It updates the options menu in every case.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
    final Podcast13514 podcast;

    PlaybackServiceConnection(final Podcast13514 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.podcast.serviceBound = true;
        final Podcast13514 podcast = this.podcast;
        com.mivorio.dev520144.app490533.Podcast13514.isDebugLogging();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            final Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A matching playlist is adopted and also given to the adapter so both show the
                // service's instance. A different non-empty playlist in the service is left alone.
                if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                    this.podcast.playlist = servicePlaylist;
                    this.podcast.audioService.refresh();
                    final AudioService audioService = this.podcast.audioService;
                    final Podcast13514 podcast2 = this.podcast;
                    // Whether the service is active follows the auto-start setting.
                    audioService.setActive(Podcast13514.isAutoStartEnabled());
                    Podcast13514.isAutoStartEnabled();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                final AudioService audioService2 = this.podcast.audioService;
                final Podcast13514 podcast3 = this.podcast;
                audioService2.setActive(Podcast13514.isAutoStartEnabled());
            }
            final Podcast13514 podcast4 = this.podcast;
            Podcast13514.isAutoStartEnabled();
            this.podcast.startCacheLoad();
            // A pending restore plays the first track once and is then cleared so it does not
            // repeat on a later bind.
            if (this.podcast.pendingRestore) {
                this.podcast.playTrack(0);
                this.podcast.pendingRestore = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    /**
     * Only the flag is cleared; audioService keeps the old reference.
     */
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
