/*
 * Connects the Podcast13532 list screen to the audio player. When the screen has a playlist, an
 * empty player receives it. A player already on the same playlist is refreshed and its instance is
 * passed to the screen and the adapter; a player with a different playlist is left alone. In every
 * case with a playlist and a player, the cache load starts and a pending first play of track 0
 * runs. The options menu is rebuilt on every connect.
 */
package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection5 implements ServiceConnection {
    PlaylistServiceConnection5(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // audioBound is set even if getService returned null.
        podcast.audioBound = true;
        Podcast13532.isDebugLogging();
        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist playlist = podcast.audioService.getPlaylist();
            // An empty or missing player playlist is replaced by this screen's playlist.
            if ((playlist == null) || (playlist.size() == 0)) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                // The active flag follows isAutoStartEnabled.
                podcast.audioService.setActive(Podcast13532.isAutoStartEnabled());
            } else {
                if (podcast.playlist.isSamePlaylist(playlist)) {
                    // The screen, and then the adapter, switch to the player's playlist object.
                    podcast.playlist = playlist;
                    podcast.audioService.refresh();
                    podcast.audioService.setActive(Podcast13532.isAutoStartEnabled());
                    Podcast13532.isAutoStartEnabled();
                    final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Podcast13532.isAutoStartEnabled();
            podcast.startCacheLoad();

            // The pending first play runs only after the player is known, so it acts on the
            // bound service.
            if (podcast.needsStartCheck) {
                // Track 0 is played once; clearing needsStartCheck keeps later reconnects from
                // playing it again.
                podcast.playTrack(0);
                podcast.needsStartCheck = false;
            }
        }

        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last value.
        podcast.audioBound = false;
    }

    final Podcast13532 podcast;
}
