/*
 * Binds a list screen to the player service and reconciles their playlists, then starts the
 * screen's cache load task and may play its first track. These steps run only when the screen
 * holds a playlist, and the menu is refreshed in every case.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection16 implements ServiceConnection {
    final Podcast13528 podcast;

    AudioServiceConnection16(Podcast13528 activity) {
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.audioServiceBound = true;
        if (this.podcast.playlist != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // A service with no playlist, or an empty one, gets the screen's playlist; one holding
            // this same playlist lends the screen its instance, so both share the playback state.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
            } else if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.refresh();
                // The adapter is switched to the same instance so its rows show the state the
                // service updates.
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Runs after the service field is set, whatever the playlist check decided, even when
            // the service keeps another podcast's playlist.
            this.podcast.startCacheLoadTask();
            if (this.podcast.restoreSelection) {
                // The flag is cleared after one use, so a later reconnection does not start track
                // 0 again.
                this.podcast.playTrack(0);
                this.podcast.restoreSelection = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioServiceBound = false;
    }
}
