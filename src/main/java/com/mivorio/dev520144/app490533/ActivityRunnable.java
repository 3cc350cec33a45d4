/*
 * One tick of the list's position loop: copies the player's position to the seek bar and time
 * label, then posts itself again for one second later while playback continues.
 */
package com.mivorio.dev520144.app490533;

import android.widget.TextView;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class ActivityRunnable implements Runnable {
    final Podcast13538 podcast;

    ActivityRunnable(Podcast13538 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no service or seek bar it neither updates nor reposts, so the loop stops here.
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            if (podcast.timeCurrentView == null) {
                // The label is looked up the first time it is needed and cached on the podcast.
                podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
            }
            if (podcast.timeCurrentView != null) {
                podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
            }
            if (podcast.audioService.isPlaying()) {
                // Once playback pauses or stops, no repost is made and the loop ends until
                // something posts it again.
                podcast.seekBar.postDelayed(podcast.activityRunnable, 1000);
            }
        }
    }
}
