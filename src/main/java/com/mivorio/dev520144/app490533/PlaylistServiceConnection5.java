package com.mivorio.dev520144.app490533;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding to the player, either hands this screen's playlist to an empty player or adopts the
 * player's equal playlist.
 */
final class PlaylistServiceConnection5 implements ServiceConnection {
    PlaylistServiceConnection5(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        podcast.audioService = (AudioService) ((AudioServiceBinder) binder).getService();
        podcast.audioBound = true;
        Podcast13532.updateHeader();
        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist playlist = podcast.audioService.getPlaylist();
            // An empty or missing player playlist is replaced and playback starts at once.
            if ((playlist == null) || (playlist.size() == 0)) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.play();
                podcast.audioService.setSuspended(Podcast13532.getDefaultPlayMode());
            } else {
                if (podcast.playlist.isSameAs(playlist)) {
                    // The player's own instance is kept so both sides share one playlist object.
                    podcast.playlist = playlist;
                    podcast.audioService.play();
                    podcast.audioService.setSuspended(Podcast13532.getDefaultPlayMode());
                    Podcast13532.getDefaultPlayMode();
                    final PlaylistAdapter adapter = (PlaylistAdapter) podcast
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Podcast13532.getDefaultPlayMode();
            Podcast13532.refreshPlaylistView(podcast);

            // Resuming and scroll restore happen only after the player is known, so they act on
            // the bound service.
            if (podcast.needsStartCheck) {
                Podcast13532.resumePlayback(podcast);
                Podcast13532.restoreScrollPosition(podcast);
            }
        }

        // Runs whether or not a playlist exists, so the menu reflects the new binding.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; the service reference stays set.
        podcast.audioBound = false;
    }

    final Podcast13532 podcast;
}
