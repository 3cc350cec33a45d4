/*
 * Updates the podcast list screen from playback-service broadcasts, but only while the service
 * plays the same playlist the activity shows, as judged by isPlayingThisPlaylist. State changes
 * redraw the list, position changes move the seek bar and the current-time text, and errors are
 * written to the status line.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Receives AudioService broadcasts for the podcast list.
 *
 */
public class Podcast13514$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast13514 activity;
    
    /**
     * Constructs an AudioServiceReceiver object.
     *
     * @param activity
     *            The activity that will handle the broadcast
     */
    public Podcast13514$AudioServiceReceiver(Podcast13514 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The playlist check runs before the action is examined, so every broadcast is dropped
        // while the service plays another playlist or is unbound, ERROR included.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop nulls seekBar, so while it is null neither the bar nor the time text
                // moves. The bar's progress uses the same milliseconds value that is formatted for
                // the text.
                if (activity.seekBar != null) {
                    int seekMillis = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekMillis);
                    String timeStr = TimeFormatter.formatMillis(seekMillis);
                    // The time view is looked up once and cached in the activity field that
                    // setCurrentTimeText also uses.
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(timeStr);
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // setStatusText also stores the text, so onSaveInstanceState keeps the error
                // across recreation.
                if (errorMsg != null) {
                    activity.setStatusText(errorMsg);
                }
            }
        }
    }
}
