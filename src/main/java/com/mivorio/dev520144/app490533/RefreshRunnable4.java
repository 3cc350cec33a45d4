package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class RefreshRunnable4 implements Runnable {
    final Podcast13530 podcast;

    RefreshRunnable4(Podcast13530 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Without a bound service or a progress bar, the loop ends and nothing here reschedules
        // it.
        if (podcast.audioService != null && podcast.progressBar != null) {
            // There is no playlist or track check, so whatever the player is on is shown.
            int position = podcast.audioService.getPosition();
            podcast.progressBar.setProgress(position);
            Podcast13530.setTimeCurrentText(podcast, Podcast13530.formatTime(position));
            // When paused or stopped, the position is shown once more and the loop stops.
            if (podcast.audioService.isPlaying()) {
                podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
            }
        }
    }
}
