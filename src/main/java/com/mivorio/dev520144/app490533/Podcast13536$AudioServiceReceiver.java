/*
 * Keeps the list screen's player controls in step with audio service broadcasts, but only while
 * that service is playing this activity's own playlist. State changes redraw the rows, position
 * updates move the seek bar and the elapsed-time label, and an error message replaces the track
 * title.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13536$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13536 activity;

	public Podcast13536$AudioServiceReceiver(Podcast13536 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Podcast13536 a = this.activity;
		final String action = intent.getAction();
		// Every action is dropped unless the service is bound and holds this playlist, for example
		// right after onStart when audioService is still null.
		if (a.isPlayingThisList()) {
			if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
				intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
		    	final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets seekBar to null, so position updates are skipped until it is set
				// again.
				if (a.seekBar != null) {
	            	// The value is in milliseconds: it is used directly as seek bar progress and
	            	// formatted by TimeFormatter.formatMillis. It defaults to 0.
	            	final int position = (intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0));
	            	this.activity.seekBar.setProgress(position);
					// The label is looked up once and then cached in the activity.
					if (this.activity.currentTimeView == null) this.activity.currentTimeView = (TextView) this.activity.findViewById(R.id.time_current);
					if (this.activity.currentTimeView != null) this.activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
				final String s = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (s != null) this.activity.setTrackTitle(s);
			}
		}
	}
	
}
