/*
 * Forwards the audio service's player broadcasts to the activity's list, seek bar and status line.
 * Events are handled only while the service is playing this activity's playlist, so progress from
 * another playlist never moves this screen's controls. State changes redraw the list, position
 * changes update the progress bar and the elapsed-time text, and errors become the status text.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13532$AudioServiceReceiver extends BroadcastReceiver {
    	final Podcast13532 activity;

    	public Podcast13532$AudioServiceReceiver(Podcast13532 activity) {
    		super();
    		this.activity = activity;
    	}
		@Override public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();

    		// Read once per broadcast; it is true only when a service is bound and holds a
    		// playlist that counts as the same as the activity's.
    		boolean playingPlaylist = activity.isPlayingPlaylist();

            if (playingPlaylist) {
                if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                	intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                	intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
        			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
                } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                	if (activity.progressBar != null) {
                        // The position is in milliseconds and defaults to 0 when the extra is
                        // missing; the same value drives the bar and the formatted time.
                        int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                        activity.progressBar.setProgress(position);

                        // The view is looked up lazily and cached on the activity, so later
                        // broadcasts skip the findViewById call.
                        if (activity.timeCurrentView == null) {
                        	activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
                        }
                        if (activity.timeCurrentView != null) {
                            activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
                        }
                    }
                } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                	String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");

                	// A null message leaves the current status alone. setStatusText also stores
                	// the text so that it survives activity recreation.
                	if (message != null) {
                		activity.setStatusText(message);
                	}
                }
            }
		}
    }
