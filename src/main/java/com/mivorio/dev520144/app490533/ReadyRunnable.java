package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class ReadyRunnable implements Runnable {
    final Podcast13537 podcast;

    ReadyRunnable(Podcast13537 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Without a bound service or a seek bar, the loop ends and nothing here reschedules it.
        if (podcast.audioService != null && podcast.seekBar != null) {
            // There is no playlist or track check, so whatever the player is on is shown.
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            Podcast13537.setTimeText(podcast, Podcast13537.formatPosition(position));
            // When paused or stopped, the position is shown once more and the loop stops.
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.readyRunnable, 1000);
            }
        }
    }
}
