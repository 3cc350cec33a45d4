/*
 * Moves podcast 13513's seek bar and current-time label to the player's position, then reposts the
 * screen's updateRunnable a second later while playback continues. The loop therefore ends on its
 * own once playback stops.
 */
package com.mivorio.dev520144.app490533;

import android.widget.TextView;

final class UpdateRunnable2 implements Runnable {
    final Podcast13513 podcast;

    UpdateRunnable2(Podcast13513 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);

            // The label is looked up on first use and kept on the screen; if the layout lacks it,
            // only the seek bar moves.
            if (podcast.timeCurrentView == null) {
                podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
            }
            if (podcast.timeCurrentView != null) {
                podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
            }

            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        }
    }
}
