package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class PendingTask implements Runnable {
    final Podcast13535 podcast;

    PendingTask(Podcast13535 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Without a bound player or a seek bar, the tick does nothing and stops.
        if (podcast.audioService != null && podcast.progressBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.progressBar.setProgress(position);
            if (podcast.currentTimeView != null) {
                podcast.currentTimeView.setText(TimeFormatter.formatMillis(position));
            }
            // Reposts only while playing, so a pause ends the ticks until something posts again.
            if (podcast.audioService.isPlaying()) {
                podcast.progressBar.postDelayed(podcast.pendingRunnable, 1000);
            }
        }
    }
}
