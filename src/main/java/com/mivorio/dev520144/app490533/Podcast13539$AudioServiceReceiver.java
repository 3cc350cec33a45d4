/*
 * Reacts to playback-service broadcasts, but only while the service is playing the activity's
 * playlist, which isPlayingPlaylist checks on every broadcast. A state change redraws the list, a
 * position change moves the seek bar and writes the formatted time, and an error message goes to
 * the title view through showStatus. Now-playing text and track changes pass the filter but change
 * nothing here.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13539$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast13539 activity;
	
	public Podcast13539$AudioServiceReceiver(Podcast13539 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isPlaylist = activity.isPlayingPlaylist();
		if (!isPlaylist) {
			// Not our playlist - ignore
		} else if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
					0);
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
			// onStop clears seekBar, and position updates are dropped while it is null.
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION",
						0);
				activity.seekBar.setProgress(position);
				activity.showCurrentTime(TimeFormatter.formatMillis(position));
			}
		} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
			String errMsg = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
			if (errMsg != null) {
				activity.showStatus(errMsg);
			}
		}
	}
}
