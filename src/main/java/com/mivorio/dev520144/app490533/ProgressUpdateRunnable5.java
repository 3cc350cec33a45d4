/*
 * Moves the Podcast13533 screen's seek bar and current-time label to the audio service's position.
 * While the service plays, it reposts the screen's refreshRunnable every second. Without a seek
 * bar it falls back to a general playback UI update.
 */
package com.mivorio.dev520144.app490533;

final class ProgressUpdateRunnable5 implements Runnable {

    final Podcast13533 podcast;

    ProgressUpdateRunnable5(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void run() {

        if (podcast.audioService != null) {

            if (podcast.seekBar != null) {

                int seekTime =
                        podcast.audioService.getPosition();

                // A position of -1 shows the label as 0:00; any other value, such as 30000, is
                // shown through formatTime.
                if (seekTime != -1) {

                    podcast.seekBar.setProgress(seekTime);

                    podcast.setCurrentTime(
                            Podcast13533.formatTime(seekTime));

                } else {
                    podcast.seekBar.setProgress(seekTime);

                    podcast.setCurrentTime(
                            "0:00");
                }

                // Reposting only while playing lets the ticker stop by itself once playback pauses
                // or ends.
                if (podcast.audioService.isPlaying()) {

                    podcast.seekBar.postDelayed(
                            podcast.refreshRunnable, 1000);
                }

            } else {

                Podcast13533.updatePlaybackUi();
            }
        }
    }
}
