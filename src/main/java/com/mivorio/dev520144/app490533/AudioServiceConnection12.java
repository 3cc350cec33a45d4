package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the player: a player with no playlist is handed this one, and the
 * player's copy of this podcast's playlist is adopted so both share its state.
 */
final class AudioServiceConnection12 implements ServiceConnection {
    final Podcast13515 podcast;

    AudioServiceConnection12(Podcast13515 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                // Marks a track of this screen as in the player, so the now-playing text shows its
                // title.
                podcast.audioService.setActive(true);
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                // A different podcast's playlist is left untouched and active is not set.
                podcast.playlist = servicePlaylist;
                podcast.audioService.refresh();
                podcast.audioService.setActive(true);
                // Rebuilds the rows on the adopted instance so they show the player's state.
                podcast.updateListAdapter();
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        podcast.serviceBound = false;
    }
}
