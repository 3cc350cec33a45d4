/*
 * Runnable that moves the playlist screen's seek bar and time text to the audio service's
 * position, reposting itself every second while playing.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistProgressUpdater2 implements Runnable {
    final Podcast13531 podcast;

    PlaylistProgressUpdater2(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int currentPosition = this.podcast.audioService.getPosition();
                // A position of -1 is passed to the bar unchanged while the text shows 0:00; any
                // other value, zero included, is formatted.
                if (currentPosition != -1) {
                    this.podcast.seekBar.setProgress(currentPosition);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
                } else {
                    this.podcast.seekBar.setProgress(currentPosition);
                    this.podcast.setCurrentTimeText("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar nothing is reposted, so the updates stop here.
                Podcast13531.isDebugLogging();
            }
        }
    }
}
