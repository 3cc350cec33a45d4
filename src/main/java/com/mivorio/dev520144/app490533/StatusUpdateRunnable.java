package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class StatusUpdateRunnable implements Runnable {
    final Podcast13520 podcast;

    StatusUpdateRunnable(Podcast13520 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            // The position is in milliseconds, the unit formatMillis takes, so the bar's progress
            // is in milliseconds too.
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            if (podcast.timeCurrentView != null) {
                podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
            }
            if (podcast.audioService.isPlaying()) {
                // Reposts only while playing, so a pause ends the loop and updateTask must be
                // posted again when playback resumes.
                podcast.seekBar.postDelayed(podcast.updateTask, 1000);
            }
        }
    }
}
