/*
 * Mirrors audio service broadcasts into the activity's player controls, but only while the service
 * is playing the activity's own playlist, as isPlayingPlaylist decides; in every other case every
 * broadcast is dropped. A state change redraws the list, a position change moves the seek bar and
 * the current-time label, and an error replaces the track title text. The filter built in onStart
 * also delivers now-playing-text and track-changed actions, which reach no branch here and have no
 * effect.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13513$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast13513 activity;

    public Podcast13513$AudioServiceReceiver(Podcast13513 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // really should only care about playlist broadcasts if playing from playlist
        BaseAdapter adapter;
        // isPlayingPlaylist is false when either the service or the playlist is null, which also
        // keeps every branch below from touching a null service.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);

                adapter = (BaseAdapter)activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {

                // onStop sets seekBar to null, so position updates are skipped until the bar is
                // assigned again.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);

                    // The position extra is treated as milliseconds and defaults to 0 when absent.
                    String currentTimeText = TimeFormatter.formatMillis(position);

                    // The label is looked up once and cached in the activity field, saving a view
                    // search on every position tick.
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
                    }

                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(currentTimeText);
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                // show the error message as the track title

                String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

                if (message != null) {
                    // setTrackTitle also stores the text in statusText, which onSaveInstanceState
                    // keeps, so the error text comes back after the activity is recreated.
                    activity.setTrackTitle(message);
                }
            }
        }

    }

}
