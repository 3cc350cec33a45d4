/*
 * Binds the Podcast13533 screen to the audio service and syncs playlists. A matching playlist in
 * the service is adopted by the screen and its adapter. An empty service receives the screen's
 * playlist. It then starts a cache refresh, runs any pending playback once, and always refreshes
 * the options menu.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection6 implements ServiceConnection {

    final Podcast13533 podcast;

    PlaylistServiceConnection6(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {

        podcast.audioService = (AudioService) ((ServiceBinder)binder).getService();

        podcast.serviceBound = true;

        // The playback UI is updated right after binding, before the playlists are compared.
        Podcast13533.updatePlaybackUi();

        if ((podcast.playlist != null) &&
                (podcast.audioService != null)) {

            Playlist runningPlaylist =
                    podcast.audioService.getPlaylist();

            // A non-empty service playlist is either adopted when it matches or left untouched
            // when it is another playlist.
            if ((runningPlaylist != null) &&
                    (runningPlaylist.size() != 0)) {

                if (podcast.playlist.isSamePlaylist(runningPlaylist)) {

                    // Switching to the service's instance lets the screen, the adapter and the
                    // service share one playlist state.
                    podcast.playlist = runningPlaylist;

                    podcast.audioService.refresh();

                    podcast.audioService.setActive(Podcast13533.isCacheEnabled());

                    Podcast13533.isCacheEnabled();

                    PlaylistAdapter listAdapter =
                            (PlaylistAdapter) podcast.getListAdapter();

                    if (listAdapter != null) {

                        listAdapter.setPlaylist(runningPlaylist);
                    }
                }

            } else {

                // The service has nothing loaded, so it takes this screen's playlist and is marked
                // active according to isCacheEnabled.
                podcast.audioService.setPlaylist(podcast.playlist);

                podcast.audioService.refresh();

                podcast.audioService.setActive(Podcast13533.isCacheEnabled());
            }

            Podcast13533.isCacheEnabled();

            // Started once the playlists are settled, so the refresh reads the final playlist.
            podcast.startCacheRefresh();

            if (podcast.needsReload) {

                // Clearing the pending flag right after starting means a later reconnect does not
                // start playback again.
                podcast.startPendingPlayback();

                podcast.clearPendingReload();
            }

        }

        // Runs even when the screen has no playlist or the service is null.
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName arg0) {

        podcast.serviceBound = false;
    }
}
