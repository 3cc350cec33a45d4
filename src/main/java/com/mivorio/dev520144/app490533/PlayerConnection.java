/*
 * Binds Podcast13539 to the audio playback service. On connect it stores the service, refreshes
 * the playback state and, when a playlist exists, either gives it to a service whose own is unset
 * or empty, or adopts the service's matching instance and passes it to the list adapter. It then
 * loads the cache and plays the first track if a sync is pending; the options menu is rebuilt on
 * every connect.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final Podcast13539 podcast;

    PlayerConnection(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;

        Podcast13539.refreshPlaybackState();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setActive(Podcast13539.cacheEnabled);
            } else {
                // A non-empty service playlist that differs is left in place, and the podcast
                // keeps its own playlist.
                if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.refresh();
                    podcast.audioService.setActive(Podcast13539.cacheEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            podcast.loadCache();
            if (podcast.needsSync) {
                podcast.playTrack(0);
                // needsSync is cleared after the call so a later reconnect does not restart track
                // 0.
                podcast.needsSync = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
