/*
 * Relays player broadcasts to the activity, but only while the activity's playlist is the one held
 * by the player, as isPlayingPlaylist checks. All other broadcasts are dropped. State changes
 * redraw the list, position updates move the seek bar and time label, and errors replace the title
 * text.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13541$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13541 activity;

	public Podcast13541$AudioServiceReceiver(Podcast13541 context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
				int playerType = intent
						.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
				// Player state changed, so update the list
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets seekBar to null, so position updates that arrive without one are
				// dropped.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
					// The same millisecond value drives both the bar and the text; for example
					// 65000 is passed to formatPosition for the label.
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(Podcast13541.formatPosition(seekPosition));
				} else {
					Podcast13541.isDebugLogging();
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Podcast13541.isVerboseLogging();
			} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
				String errorText = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A player error is written into the track title view instead of a toast, and it
				// is kept in statusText.
				if (errorText != null) {
					activity.showTrackTitle(errorText);
				}
			}
		}
	}
}
