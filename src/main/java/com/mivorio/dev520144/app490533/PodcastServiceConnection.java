package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13540 to the player: an empty player takes the list's playlist, a
 * player holding this podcast's playlist has its instance adopted by the list and its rows, and a
 * start from the top asked for before the player was bound is carried out.
 */
final class PodcastServiceConnection implements ServiceConnection {
    final Podcast13540 podcast;

    PodcastServiceConnection(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioServiceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // A missing or empty player playlist is replaced by this list's own playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refresh();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Runs in all three cases, once the playlist is settled.
            podcast.startLoadCacheTask();
            // The pending start is cleared only after playTrack(0). With no list playlist, it
            // stays pending.
            if (podcast.scrollToCurrentPending) {
                podcast.playTrack(0);
                podcast.scrollToCurrentPending = false;
            }
        }
        // The menu is rebuilt on every connect, even with no playlist.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
    }
}
