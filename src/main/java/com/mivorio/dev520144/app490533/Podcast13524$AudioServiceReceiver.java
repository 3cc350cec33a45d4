/*
 * Mirrors playback-service broadcasts into the list screen, but only while the service is playing
 * this screen's playlist, which isPlayingThisPlaylist checks anew for each broadcast. State
 * changes redraw the list, position updates move the seek bar and the elapsed-time label, and
 * errors replace the status title.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13524$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13524 podcast;

    public Podcast13524$AudioServiceReceiver(Podcast13524 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts for another playlist are dropped whole, so they never touch this screen's
        // views.
        if (podcast.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is nulled in onStop; while it is null, both the bar and the time label
                // are left alone.
                if (podcast.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(position);
                    // The same position value drives the bar and the label, so the two stay in
                    // step.
                    Podcast13524.setCurrentTimeText(podcast, Podcast13524.formatTime(position));
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if (msg != null) {
                    // The error text also goes into statusText, so it survives recreation through
                    // onSaveInstanceState.
                    Podcast13524.updateStatusText(podcast, msg);
                }
            }
        }
    }
}
