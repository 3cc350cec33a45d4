/*
 * Keeps the list screen in step with the audio player's broadcasts, but only while the player
 * holds the same playlist as the screen; broadcasts about another playlist are dropped. State
 * changes redraw the list, position updates move the seek bar and time label, and error messages
 * replace the title line.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Listen for notification from the audio service.
public class Podcast13537$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13537 activity;
	
	public Podcast13537$AudioServiceReceiver(Podcast13537 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
				intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
				
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing seek position counts as 0 and is formatted for the time label;
					// with no seek bar the player views are asked to refresh instead.
					int position = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Podcast13537.setTimeText(activity, Podcast13537.formatPosition(position));
				} else {
					Podcast13537.refreshPlayerViews();
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Podcast13537.refreshNowPlaying();
			} else if (!"com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (message != null) {
					Podcast13537.setStatusText(activity, message);
				}
			}
		}
	}
}
