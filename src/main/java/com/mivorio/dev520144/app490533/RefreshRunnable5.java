package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class RefreshRunnable5 implements Runnable {
    final Podcast13541 podcast;

    RefreshRunnable5(Podcast13541 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Without a bound service or a seek bar, the loop ends and nothing here reschedules it.
        if (podcast.audioService != null && podcast.seekBar != null) {
            // There is no playlist or track check, so whatever the player is on is shown.
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            podcast.setCurrentTimeText(Podcast13541.formatPosition(position));
            // When paused or stopped, the position is shown once more and the loop stops.
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
            }
        }
    }
}
