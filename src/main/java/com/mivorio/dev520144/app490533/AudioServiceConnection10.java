package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the player: an empty player is handed the screen's playlist, and a
 * player holding the same podcast's playlist lends the screen its instance.
 */
final class AudioServiceConnection10 implements ServiceConnection {
    final Podcast13519 activity;

    AudioServiceConnection10(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The bound service's instance; calls on it run in this process.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioServiceBound = true;
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty player takes the screen's playlist; a player holding another podcast's
            // playlist is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // The player's instance carries the live state and current index.
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                // The rows are pointed at the shared instance so they show the live state and
                // current index.
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
        // The menu is rebuilt after every bind, whichever branch ran.
        activity.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioServiceBound = false;
    }
}
