/*
 * Periodic task that copies the player's position to the Podcast13532 progress bar and time label.
 * It reposts refreshRunnable every second while the player plays.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistProgressUpdater3 implements Runnable {
    PlaylistProgressUpdater3(final Podcast13532 podcast2) {
        podcast = podcast2;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                final int position = podcast.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00. Any other
                // value, including 0, is formatted.
                if (position != -1) {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }

                // Because there is no playing-or-paused gate above, a stopped player still gets
                // one update before the chain ends.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000L);
                }
            } else {
                Podcast13532.isDebugLogging();
            }
        }
    }

    final Podcast13532 podcast;
}
