package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class PodcastUpdateRunnable implements Runnable {
    final Podcast13540 podcast;

    PodcastUpdateRunnable(Podcast13540 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no player or seek bar, nothing is shown and the loop ends.
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
            if (podcast.audioService.isPlaying()) {
                // Reposts only while playing, so after a pause one last run shows the final
                // position and the ticks stop.
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        }
    }
}
