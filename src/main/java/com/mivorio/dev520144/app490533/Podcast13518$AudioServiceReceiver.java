/*
 * Broadcast receiver that mirrors AudioService playback broadcasts into the owning Podcast13518
 * activity, and only while the activity's playlist is the one the service holds. A state change
 * repaints the list. A position change moves the seek bar and the elapsed-time text. A service
 * error replaces the title text.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13518$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13518 podcast;

	public Podcast13518$AudioServiceReceiver(
			Podcast13518 podcast) {
		super();

		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (podcast.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra(
						"com.mivorio.dev520144.app490533.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);

				BaseAdapter adapter = (BaseAdapter)
						podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is cleared in onStop. SEEK_POSITION defaults to 0 when absent and is
				// passed to formatMillis unchanged.
				if (podcast.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(seekPosition);

					podcast.setTimeCurrentText(TimeFormatter.formatMillis(seekPosition));
				}
			} else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					podcast.setTitleText(errorMessage);
				}
			}
		}
	}
}
