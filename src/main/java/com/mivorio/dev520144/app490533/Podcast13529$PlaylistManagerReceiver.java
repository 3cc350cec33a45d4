/*
 * Applies the playlist manager's results to the podcast list activity. A loaded or expanded
 * playlist is taken from Podcast13529_PlaylistManager.getCurrentPlaylist, given repeat off and the
 * activity's play order, synced with the audio service, shown in the list, and the options menu is
 * rebuilt. A loaded playlist is also saved back, and an expansion also clears the refresh spinner.
 * A failed load starts an expansion, and an ERROR_EXPANDING error clears the spinner; a saved
 * broadcast needs no action.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13529$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast13529 podcast;

    public Podcast13529$PlaylistManagerReceiver(Podcast13529 context) {
        podcast = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Hand the new playlist to the service only if it has
            // no playlist yet or is already using this one
            boolean serviceHasPlaylist =
                    (podcast.audioService != null) &&
                            ((podcast.audioService.getPlaylist() == null)
                                    || (podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
            // serviceHasPlaylist was computed above against the old podcast.playlist, before the
            // new one is assigned, so it tells whether the service had no playlist or the one
            // being replaced.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlayOrder();
            Playlist newPlaylist = Podcast13529_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager leaves the activity's playlist, list and menu
            // unchanged.
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                // applyPlaylistToService does nothing while the service is unbound; otherwise it
                // may carry the service's current track index and playback state onto the new
                // playlist before handing it over.
                Podcast13529.applyPlaylistToService(podcast, podcast.playlist);

                // Update ui with new playlist
                podcast.refreshListView(podcast.getListView());

                // savePlaylist publishes this playlist through setCurrentPlaylist again and asks
                // the manager to write it to Podcast13529_playlist.json.
                podcast.savePlaylist();

                if (serviceHasPlaylist) {
                    // Hands the new playlist to the service again, even after
                    // applyPlaylistToService, whenever the service had no playlist or the one just
                    // replaced.
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refresh();
                }

                // invalidateOptionsMenu makes the menu be prepared again, so the
                // go-to-current-track item reflects the new playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // Nothing could be loaded, so expand the playlist
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same order as the loaded branch: the service check is made against the old playlist
            // before it is replaced.
            boolean serviceHasPlaylist =
                    (podcast.audioService != null) &&
                            ((podcast.audioService.getPlaylist() == null)
                                    || (podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlayOrder();
            Playlist newPlaylist = Podcast13529_PlaylistManager.getCurrentPlaylist();
            // Unlike the loaded branch, savePlaylist is not called here; expandPlaylist already
            // asked the manager to save after expanding.
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                Podcast13529.applyPlaylistToService(podcast, podcast.playlist);

                // Update ui with new playlist
                podcast.refreshListView(podcast.getListView());

                if (serviceHasPlaylist) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refresh();
                }

                podcast.invalidateOptionsMenu();
            }

            // Remove the progress indicator
            podcast.hideRefreshing();
        } else if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.Podcast13529.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS holds a PlaylistStatus constant name; valueOf throws IllegalArgumentException
            // for any other string.
            String statusName = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus newStatus = PlaylistStatus.valueOf(statusName);
                // Only ERROR_EXPANDING clears the spinner; other error statuses leave it showing.
                switch (newStatus) {
                    case ERROR_EXPANDING:
                        // Hide the progress spinner
                        podcast.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
