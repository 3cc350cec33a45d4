/*
 * Follows the player's broadcasts for the list screen, and drops each one unless the bound player
 * is on this podcast's playlist, as isPlayingThisPlaylist decides. State and track changes redraw
 * the rows and rebuild the options menu, whose jump-to-current-track item depends on the player.
 * Position updates set the elapsed-time text, and a player error replaces the track title text
 * with its message.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Follows the player on the list screen while it plays this podcast's playlist.
 */
public class Podcast13515$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13515 activity;

    public Podcast13515$AudioServiceReceiver(Podcast13515 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)
                || "com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            activity.invalidateOptionsMenu();
        } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
            // A broadcast without a position extra reads as 0.
            activity.setCurrentTimeText(TimeFormatter.formatMillis(intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0)));
        } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
            String errorMsg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
            if (errorMsg != null) {
                activity.setStatusText(errorMsg);
            }
        }
    }
}
