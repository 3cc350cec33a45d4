/*
 * Passes audio-service broadcasts on to the podcast list screen, but only while the service's
 * playlist is this screen's playlist, as isPlayingPlaylist checks before looking at the action. A
 * state change redraws the list, a position change moves the seek bar and the current-time text,
 * and an error puts its message in the status text; now-playing text and track changes need no
 * update here.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13528$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose list, seek bar and status text are updated.
     */
    final Podcast13528 activity;

    public Podcast13528$AudioServiceReceiver(Podcast13528 podcast) {
        super();
        this.activity = podcast;
    }

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		// isPlayingPlaylist is false while the service is unbound or no playlist is loaded, so
		// broadcasts that arrive then, or that concern another playlist, are dropped.
		if (activity.isPlayingPlaylist())
		{
			if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action))
			{
				final String stateName = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
				final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action))
			{
				// onStop sets seekBar to null, so position updates after the screen stops are
				// skipped.
				if (activity.seekBar != null)
				{
					// The same value drives both the seek bar progress and the formatMillis text;
					// a missing extra reads as 0.
					final int currentPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				}
			}
			else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Nothing to update here
			}
			else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update here
			}
			else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action))
			{
				// Got an error, show the message
				final String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
				// A null message leaves the earlier status text in place.
				if (errorMessage != null)
				{
					activity.setStatusText(errorMessage);
				}
			}
		}
	}
}
