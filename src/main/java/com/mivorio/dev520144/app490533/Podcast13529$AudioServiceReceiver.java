/*
 * Passes audio service broadcasts to the podcast list activity, but only while the service's
 * playlist is the same as the activity's (isPlayingPlaylist); otherwise each broadcast is dropped.
 * A state change redraws the list, a position change moves the seek bar and the elapsed-time
 * label, and an error message replaces the status text. Now-playing-text and track-change
 * broadcasts are matched and left without action. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13529$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast13529 podcast;

    public Podcast13529$AudioServiceReceiver(Podcast13529 context) {
        podcast = context;
    }

    // Provide UI feedback in the UI thread
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only handle updates while the service plays this playlist
        if (podcast.isPlayingPlaylist()) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is package-visible and cleared in onStop; while it is null, neither the
                // bar nor the time label is updated.
                if (podcast.seekBar != null) {
                    // SEEK_POSITION is formatted as milliseconds and also set unchanged as the
                    // bar's progress, so the bar's maximum must be on the same scale; a missing
                    // extra gives 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(seekPosition);
                    String displayString = TimeFormatter.formatMillis(seekPosition);
                    // The label view is looked up once and then kept in timeCurrent.
                    if (podcast.timeCurrent == null) {
                        podcast.timeCurrent = (TextView) podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.timeCurrent != null) {
                        podcast.timeCurrent.setText(displayString);
                    }
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // Only a null message is skipped; an empty string still clears the status text.
                if (message != null) {
                    podcast.setStatusText(message);
                }
            }
        }
    }
}
