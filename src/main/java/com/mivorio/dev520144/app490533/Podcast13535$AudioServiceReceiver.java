/*
 * Mirrors audio service broadcasts onto the list screen, but only while the service plays the same
 * playlist as the activity, so another playlist's playback never touches this list. State changes
 * redraw the rows, position updates move the seek bar and the elapsed-time label, and errors
 * become the status text.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast13535$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast13535 activity;

    public Podcast13535$AudioServiceReceiver(Podcast13535 argActivity)
    {
        super();
        activity = argActivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        Intent param = intent;
        String action = param.getAction();
		// Checked before the action, so every action, errors included, is dropped while the
		// service is unbound or plays a different playlist.
		if (!activity.isCurrentPlaylistPlaying())
		{
			return;
		}
        if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action))
        {
			param.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
			param.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
        }
        else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action))
        {
			// Nothing happens while progressBar is null; onStop sets it to null.
			if (activity.progressBar != null)
			{
	      		int currentPos = param.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
				activity.progressBar.setProgress(currentPos);
				// The time label is looked up once and cached on the activity.
				if (activity.currentTimeView == null)
				{
					activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
				}
				if (activity.currentTimeView != null)
				{
					activity.currentTimeView.setText(TimeFormatter.formatMillis(currentPos));
				}
			}
        }
        else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action))
        {
        	String errorMessage = param.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
        	if (errorMessage != null)
        	{
            	activity.setStatusText(errorMessage);
        	}
        }
    }
}
