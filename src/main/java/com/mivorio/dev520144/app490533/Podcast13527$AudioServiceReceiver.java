/*
 * Forwards the audio service's broadcasts to the podcast list activity, but only while
 * isPlaybackActive() holds, meaning the service plays this activity's playlist; while it does not,
 * every broadcast is dropped. A state change redraws the list, a position change moves the seek
 * bar and the current-time label, and an error message replaces the track title.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13527$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13527 activity;

    public Podcast13527$AudioServiceReceiver(final Podcast13527 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.activity.isPlaybackActive()) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar can be null, for example after onStop clears it, so position
                // updates are skipped then.
                if (this.activity.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    // The same millisecond value drives both the seek bar progress and the text
                    // that TimeFormatter.formatMillis produces for the time label.
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.updateCurrentTime(TimeFormatter.formatMillis(intExtra));
                }
            } else if (!"com.mivorio.dev520144.app490533.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                if (stringExtra != null) {
                    this.activity.showTrackTitle(stringExtra);
                }
            }
        }
    }
}
