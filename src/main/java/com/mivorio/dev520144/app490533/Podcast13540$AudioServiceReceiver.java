/*
 * Relays audio service broadcasts to the podcast list screen, but only while the service plays
 * this screen's playlist, as isPlayingThisPlaylist checks on each broadcast. A state change
 * redraws the list rows, a position change moves the seek bar and the elapsed time text, and an
 * error message replaces the status text. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13540$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast13540 podcast;
	public Podcast13540$AudioServiceReceiver(Podcast13540 pod) {
		super();
		this.podcast = pod;
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // This is checked before the action is looked at, so broadcasts that arrive while another
        // playlist is playing are dropped whatever their action.
        final boolean isCurrentPlaylist = podcast.isPlayingThisPlaylist();
        if (isCurrentPlaylist) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                final String s = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop sets seekBar to null; while it is null, position updates are skipped and
                // the time text is left as it is.
                if (podcast.seekBar != null) {
                    // A missing extra reads as 0, which moves the bar and the time text back to
                    // the start.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(seekPosition);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                final String errorString = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // An empty message is still written here and clears the status line; only null is
                // skipped.
                if (errorString != null) {
                    podcast.setStatusText(errorString);
                }
            }
        }
    }
}
