/*
 * Follows the playlist manager service through its load and expand cycle for the activity.
 * PLAYLIST_LOADED adopts the manager's current playlist, forces repeat off, applies the activity's
 * shuffle mode, rebuilds the list and saves it. PLAYLIST_NOT_LOADED calls expandPlaylist, whose
 * PLAYLIST_EXPANDED answer is adopted the same way but not saved here, since the expand request
 * already asks the manager to save afterwards, and then hides the refresh spinner. An ERROR
 * carrying ERROR_EXPANDING also hides the spinner. In both adopt paths the audio service is moved
 * to the new playlist only if it had no playlist or was playing the old one, leaving playback of
 * another playlist alone.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13513$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast13513 activity;

    public Podcast13513$PlaylistManagerReceiver(Podcast13513 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because isSamePlaylist has to compare
            // against the list the service was given earlier; a null service playlist counts as
            // playing it.
            boolean wasPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.getShuffleMode();

            // A null result leaves the current playlist and the screen unchanged.
            Playlist newPlaylist = Podcast13513_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // activity.playlist already points at the new list, so setPlaylist's instance
                // check compares the service's list against the new one; it may copy the service's
                // track index and playback state into it.
                activity.setPlaylist(activity.playlist);

                // Creates the adapter on first use, otherwise swaps its playlist, and restores the
                // saved scroll position.
                activity.refreshList(activity.getListView());

                // Writes the adopted playlist back through the manager's SAVE action.
                activity.savePlaylist();

                // Sends the playlist to the service a second time; setPlaylist may have returned
                // early when the service held a different playlist.
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Re-runs the options menu callbacks so the go-to-current-track item reflects the
                // new list.
                activity.invalidateOptionsMenu();
            }

        } else if ("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Starts an EXPAND request and shows the spinner; the outcome arrives as
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));


            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.getShuffleMode();

            Playlist newPlaylist = Podcast13513_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.setPlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.invalidateOptionsMenu();
            }

            // The spinner is hidden even when no playlist was produced, so it cannot keep spinning
            // after expansion ends.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // no need to do anything
        } else if ("com.mivorio.dev520144.app490533.Podcast13513.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");

            if (status != null) {
                // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is not a
                // constant of the enum.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
                    // Only a failed expansion needs cleanup here, as it is the one request that
                    // showed the spinner; other statuses are ignored.
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

}
