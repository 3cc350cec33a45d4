package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the player: an empty player is handed the screen's playlist, and a
 * player holding the same podcast's playlist lends the screen its instance.
 */
final class AudioServiceConnector implements ServiceConnection {
    final Podcast13518 podcast;

    AudioServiceConnector(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.audioServiceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An empty or missing player playlist is replaced by the screen's, and refresh makes
            // the player pick it up. A player holding another podcast's playlist is left as it is.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                // The player's instance carries the live state and current index.
                podcast.playlist = servicePlaylist;
                podcast.audioService.refresh();
                // The rows must point at the adopted instance too, or they keep showing the
                // screen's old copy.
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
        // Redrawn once binding is done, even when there is no playlist or no service.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
    }
}
