/*
 * Keeps the podcast list screen in step with AudioService broadcasts. It reacts only while the
 * service is playing the playlist this activity shows. It redraws the list on state changes, moves
 * the seek bar and time label on position changes, and puts error text in place of the track
 * title.
 */
package com.mivorio.dev520144.app490533;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast13521$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast13521 podcast;

    public Podcast13521$AudioServiceReceiver(final Podcast13521 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Every broadcast is ignored unless isPlayingPlaylist is true. This stops playback of some
        // other list from moving this screen's seek bar or overwriting its title.
        if (this.podcast.isPlayingPlaylist()) {
            if ("com.mivorio.dev520144.app490533.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev520144.app490533.extra.STATE");
                intent.getIntExtra("com.mivorio.dev520144.app490533.extra.PLAYER_TYPE", 0);
                final BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev520144.app490533.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is set to null in onStop, so a late broadcast is dropped. The same
                // integer drives both the bar's progress and the text formatted by
                // TimeFormatter.formatMillis.
                if (this.podcast.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev520144.app490533.extra.SEEK_POSITION", 0);
                    this.podcast.seekBar.setProgress(seekPosition);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
            }
            else if ("com.mivorio.dev520144.app490533.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev520144.app490533.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the message in statusText, so the error text survives
                // a configuration change through the saved bundle.
                if (errorMessage != null) {
                    this.podcast.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
