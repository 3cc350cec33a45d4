/*
 * Applies the playlist manager's results to the activity. When a load or expansion finishes, the
 * playlist is taken from the manager's static current playlist, set to repeat OFF and the
 * activity's shuffle mode, passed to the audio service, and bound to the list. A failed load falls
 * back to expansion, and an expansion error only clears the refresh spinner. The two success paths
 * differ: only a load saves the playlist again, and only an expansion hides the refresh progress.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13514$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist, audioService and list this receiver updates.
     */
    final Podcast13514 activity;
    
    /**
     * Constructs a PlaylistManagerReceiver object.
     *
     * @param activity
     *            The activity that will handle the broadcast
     */
    public Podcast13514$PlaylistManagerReceiver(Podcast13514 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // plsMatch is computed from the old activity playlist before it is replaced. The
            // service is re-pointed afterwards only if it had no playlist or was playing this one.
            boolean plsMatch = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    plsMatch = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.currentShuffleMode();
            // The result arrives through the manager's static getter, not the intent. A null
            // result leaves the activity's playlist and list untouched.
            Playlist pls = Podcast13514_PlaylistManager.getCurrentPlaylist();
            if (pls != null) {
                activity.playlist = pls;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist carries the service's current track and playback state over
                // when the service plays an equivalent list. updateListAdapter then rebinds the
                // rows and reapplies the saved scroll position.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // A loaded playlist is saved back at once under the same file name through the
                // manager.
                activity.savePlaylist();
                if (plsMatch) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved playlist, the track list is rebuilt from resources;
            // expandPlaylist sends the EXPAND request and shows refresh progress.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean plsMatch = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    plsMatch = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.currentShuffleMode();
            Playlist pls = Podcast13514_PlaylistManager.getCurrentPlaylist();
            if (pls != null) {
                activity.playlist = pls;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (plsMatch) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.invalidateOptionsMenu();
            }
            // Progress is hidden even when pls is null, so the spinner started by expandPlaylist
            // does not stay on after this broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev520144.app490533.Podcast13514.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // The status name must match a PlaylistStatus constant, or valueOf throws
                // IllegalArgumentException. Only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
