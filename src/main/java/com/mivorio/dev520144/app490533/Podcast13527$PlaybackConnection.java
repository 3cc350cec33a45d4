/*
 * Binds the podcast list to the audio service and reconciles their playlists once the connection
 * is up. On connect it stores the service and sets serviceBound. If the list already holds a
 * playlist, a service with an empty one receives the list's. A service holding the same playlist
 * instead replaces the list's copy and the adapter's, so both point at one instance. The cache
 * task then starts, a pending selection updates the list view, and the options menu is rebuilt
 * last.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Joins the list to the audio service. A service with no playlist gets this list's; one already
 * holding this podcast's playlist lends the list its instance, so both share the playback state.
 */
public class Podcast13527$PlaybackConnection implements ServiceConnection {
    final Podcast13527 activity;

    public Podcast13527$PlaybackConnection(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        if (this.activity.playlist != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            this.activity.startCacheTask();
            if (this.activity.needsSelection) {
                this.activity.updateListView(this.activity.getListView());
            }
        }
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        this.activity.serviceBound = false;
    }
}
