/*
 * Applies playlist-manager results to the list screen. A loaded or expanded playlist replaces the
 * screen's playlist, gets the default repeat mode and the current shuffle mode, is synced to the
 * audio service and rebinds the list. A failed load falls back to expanding from the resource
 * arrays, and an expansion error stops the refresh spinner. The playlist object itself arrives
 * through the static Podcast13524_PlaylistManager.getCurrentPlaylist, not through the intent.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13524$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast13524 podcast;

    public Podcast13524$PlaylistManagerReceiver(Podcast13524 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before podcast.playlist is replaced. It is true when a bound service has no
            // playlist, or plays one that isSamePlaylist matches to the old screen playlist; the
            // service is then pointed at the new object below.
            boolean resetPosition = podcast.audioService != null &&
                    (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            RepeatMode repeatMode = Podcast13524.defaultRepeatMode();
            ShuffleMode shuffleMode = podcast.currentShuffleMode();
            // A null result leaves the screen's playlist and list untouched.
            Playlist playlist = Podcast13524_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                // The sync runs before the list rebinds, so the playlist already carries the
                // service's current index and playback state when the rows are drawn.
                Podcast13524.syncServicePlaylist(podcast, podcast.playlist);
                Podcast13524.refreshList(podcast, podcast.getListView());
                // Only the load path saves here; an expansion request already asks the manager to
                // save afterwards through SAVE_AFTER_EXPANDING.
                podcast.savePlaylist();
                if (resetPosition) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refresh();
                }
                // The options menu is rebuilt so items that depend on the playlist, such as
                // go-to-current-track, are checked again.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist came back, so it is rebuilt from the bundled resource
            // arrays.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for PLAYLIST_LOADED, worked out before the screen's playlist is
            // replaced.
            boolean resetPosition = podcast.audioService != null &&
                    (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            RepeatMode repeatMode = Podcast13524.defaultRepeatMode();
            ShuffleMode shuffleMode = podcast.currentShuffleMode();
            Playlist playlist = Podcast13524_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                Podcast13524.syncServicePlaylist(podcast, podcast.playlist);
                Podcast13524.refreshList(podcast, podcast.getListView());
                if (resetPosition) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refresh();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner does not stay on after an
            // expansion ends.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.Podcast13524.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    // Only an expansion failure has a visible effect: the refresh spinner stops.
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
