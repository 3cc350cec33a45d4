package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list of podcast 13530 to the player: the player is carried over to the list's
 * playlist when it holds this podcast, and a pending first play is started once bound.
 */
final class AudioServiceConnection29 implements ServiceConnection {
    final Podcast13530 podcast;

    AudioServiceConnection29(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast throws ClassCastException unless the binder is a ServiceBinder.
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
            } else {
                // This runs for any non-empty player playlist, not just one that matches this
                // podcast.
                Podcast13530.restorePlaylistState(podcast, podcast.playlist);
            }
            // A first play asked for before the bind starts now, unless the player is busy
            // with this playlist.
            if (podcast.restoreSelectionPending) {
                if (podcast.audioService.isStopped()
                        || (podcast.audioService.isPaused() && !podcast.isPlayingThisPlaylist())) {
                    Podcast13530.playFirstTrack(podcast);
                }
                // The pending flag is cleared whether or not playback began, so the request is
                // dropped after one bind.
                Podcast13530.clearRestoreSelectionPending(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
        podcast.audioService = null;
    }
}
