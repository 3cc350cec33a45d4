/*
 * Performs the same per-second update for podcast 13536. Each run reads the position once, sets
 * the seek bar and the lazily found time label, and reposts the screen's updateRunnable after 1000
 * ms only while playing.
 */
package com.mivorio.dev520144.app490533;

import android.widget.TextView;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class UpdateRunnable4 implements Runnable {
    final Podcast13536 podcast;

    UpdateRunnable4(Podcast13536 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no bound service or no seek bar, nothing is updated and nothing is reposted, which
        // ends the loop.
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            // The label is found once and then kept; a layout without it still gets seek bar
            // updates.
            if (podcast.currentTimeView == null) {
                podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
            }
            if (podcast.currentTimeView != null) {
                podcast.currentTimeView.setText(TimeFormatter.formatMillis(position));
            }
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        }
    }
}
