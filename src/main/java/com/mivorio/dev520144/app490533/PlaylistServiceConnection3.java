/*
 * Connects the list screen to the audio player service. It marks the service bound, then either
 * hands this screen's playlist to an empty service or adopts an equal playlist the service already
 * holds. After that it starts the cache load task, plays the first track once if a sync is
 * pending, and invalidates the options menu.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
    final Podcast13529 podcast;

    PlaylistServiceConnection3(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.serviceBound = true;
        Podcast13529.refreshPlaylistState();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with ours, refreshed and activated.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                this.podcast.audioService.setActive(Podcast13529.getPlayMode());
            } else if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                // The service's equal instance replaces ours and is given to the adapter, so the
                // list shows live playback state. A different playlist in the service is left
                // untouched, and ours is not activated.
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setActive(Podcast13529.getPlayMode());
                Podcast13529.getPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Podcast13529.getPlayMode();
            // Runs whenever both a playlist and a service exist, whichever branch was taken above.
            this.podcast.startCacheLoadTask();
            // The flag is cleared after the first playTrack(0), so a later reconnect does not
            // start playback again.
            if (this.podcast.needsSync) {
                this.podcast.playTrack(0);
                this.podcast.needsSync = false;
            }
        }
        // The menu is invalidated even when the playlist or the service is null.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
