/*
 * Updates the Podcast13538 activity from AudioService broadcasts, but only while the service is
 * playing this activity's playlist. Broadcasts for any other playlist are dropped by the first
 * check. State changes redraw the list, position changes move the seek bar and the elapsed-time
 * label, and error messages go to the status text.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13538$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13538 podcast;

	public Podcast13538$AudioServiceReceiver(Podcast13538 podcastInstance) {
		podcast = podcastInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (podcast.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
				int playerType = intent
						.getIntExtra(
								"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE",
								0);
				// The list rows show the play state, so a state change only needs a redraw.
				BaseAdapter listAdapter = (BaseAdapter) podcast
						.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are skipped while the activity has no seek bar; onStop clears
				// it.
				if (podcast.seekBar != null) {
					int seekPosition = intent
							.getIntExtra(
									"com.mivorio.dev520144.app490533.extra.SEEK_POSITION",
									0);
					podcast.seekBar.setProgress(seekPosition);

					// Looked up on first use and then reused for each later position update.
					if (podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
					}
					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView
								.setText(TimeFormatter
										.formatMillis(seekPosition));
					}
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					Podcast13538.showStatusText(podcast, errorMessage);
				}
			}
		}
	}
}
