package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13537 to the player: an empty player takes the list's playlist, and
 * a player holding this podcast's playlist has its instance adopted by the list and its rows.
 */
final class PlayerConnection2 implements ServiceConnection {
    final Podcast13537 podcast;

    PlayerConnection2(Podcast13537 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;
        Podcast13537.refreshPlayerViews();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An empty or absent player playlist is filled with the list's own, so a fresh player
            // starts with this podcast.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setActive(Podcast13537.isManualControl());
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refresh();
                podcast.audioService.setActive(Podcast13537.isManualControl());
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A player busy with another podcast's playlist is left untouched.
            Podcast13537.refreshNowPlaying();
            // A start that waited for the player runs now that both the list and the player are here.
            if (podcast.startupPending) {
                Podcast13537.bindListAdapterFor(podcast, podcast.getListView());
            }
        }
        // Runs even when no playlist was set, so the menu reflects the bound player.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag drops; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}
