/*
 * Turns the playlist manager's broadcasts into changes on the list screen. A loaded or expanded
 * playlist is read from the manager's static current playlist. It becomes the activity's playlist,
 * is passed to the player through syncServicePlaylist, and is then shown. The refresh spinner is
 * hidden even when no playlist came back. A failed load makes the activity expand the feed, and an
 * error while expanding hides the spinner.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the playlist the playlist manager loaded or expanded, and has a playlist that could not
 * be loaded expanded from its feed.
 */
public class Podcast13515$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast13515 activity;

    public Podcast13515$PlaylistManagerReceiver(Podcast13515 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
                || "com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            Playlist pls = Podcast13515_PlaylistManager.getCurrentPlaylist();
            if (pls != null) {
                // A new playlist starts with repeat off, in order.
                pls.setRepeatMode(RepeatMode.OFF);
                pls.setShuffleMode(ShuffleMode.SEQUENTIAL);
                // The field is set before syncServicePlaylist, which compares the player's
                // playlist object against this field.
                activity.playlist = pls;
                activity.syncServicePlaylist(pls);
                activity.updateListAdapter();
                activity.invalidateOptionsMenu();
            }
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev520144.app490533.Podcast13515.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev520144.app490533.PlaylistManager.extra.STATUS");
            // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is not one of
            // its constants; an error with any other status leaves the spinner running.
            if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
                activity.hideRefreshProgress();
            }
        }
    }
}
