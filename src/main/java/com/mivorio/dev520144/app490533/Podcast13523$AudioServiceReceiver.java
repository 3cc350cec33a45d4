/*
 * Passes the player service's broadcasts to the Podcast13523 activity's views, but only while the
 * activity's playlist is the one the service holds, as isPlaylistPlaying checks. A state change
 * redraws the list. A position change moves the seek bar and the current-time label. An error
 * message becomes the status text. The other matched actions leave everything unchanged.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13523$AudioServiceReceiver extends BroadcastReceiver {

		final Podcast13523 activity;

		public Podcast13523$AudioServiceReceiver(Podcast13523 activity) {
				this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Broadcasts for another playlist, or any that arrive before the service is
				// connected, are dropped here.
				if (activity.isPlaylistPlaying()) {
						if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
								String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");

								int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);

								BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
								if (adapter != null)
										adapter.notifyDataSetChanged();
						} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
								// onStop sets seekBar to null, and position updates are skipped
								// while it stays null.
								if (activity.seekBar != null) {
										int progress = intent.getIntExtra(
												"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
										activity.seekBar.setProgress(progress);
										String current = TimeFormatter.formatMillis(progress);
										// The label is looked up once and cached on the activity
										// for later position ticks.
										if (activity.timeCurrentView == null)
												activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
										if (activity.timeCurrentView != null)
												activity.timeCurrentView.setText(current);
								}
						} else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
						} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
								String message = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
								if (message != null) {
										activity.setStatusText(message);
								}
						}
				}
		}
}
