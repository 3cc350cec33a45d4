/*
 * Copies audio service broadcasts into the list screen, but only while the service holds this
 * screen's playlist. Broadcasts about any other playlist are dropped. State changes redraw the
 * list, position updates move the seek bar and the elapsed time label, and errors replace the
 * status text. onStop clears the activity's progressBar, so position updates that arrive after it
 * skip the seek bar and the label.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13530$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * The activity whose playlist, adapter and views the branches update.
         */
        final Podcast13530 activity;

        public Podcast13530$AudioServiceReceiver(Podcast13530 activity) {
                super();
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The guard covers every action, so nothing updates while the service is missing
                // or plays a different playlist.
                if (activity.isPlayingThisPlaylist()) {
                        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                                String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                                int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                    }
                    else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                                if (activity.progressBar != null) {
                                        // The position arrives in milliseconds. It is used
                                        // directly as the seek bar progress and, after formatTime,
                                        // as the elapsed time label.
                                        int msec = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                                        activity.progressBar.setProgress(msec);
                                        Podcast13530.setTimeCurrentText(activity, Podcast13530.formatTime(msec));
                                }
                                else {
                                        Podcast13530.isPositionDebugEnabled();
                                }
                    }
                    else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                                Podcast13530.isNowPlayingDebugEnabled();
                    }
                    else if (!"com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)
                                    && "com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                                // Only the ERROR action reaches this point. A null message leaves
                                // the current status text unchanged.
                                String s = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                                if (s != null) {
                                        Podcast13530.updateStatusText(activity, s);
                                }
                    }
                }
        }
}
