package com.mivorio.dev520144.app490533;

/**
 * Shows the player's position on the list screen's seek bar and time label, again every second
 * while the player plays.
 */
final class UiUpdateRunnable3 implements Runnable {
    final Podcast13518 podcast;

    UiUpdateRunnable3(Podcast13518 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Without a service or seek bar it stops and does not repost.
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            podcast.setTimeCurrentText(TimeFormatter.formatMillis(position));
            if (podcast.audioService.isPlaying()) {
                // Only reposts while playing, so a paused player ends the one-second loop.
                podcast.seekBar.postDelayed(podcast.uiUpdateRunnable, 1000);
            }
        }
    }
}
