/*
 * Sets the podcast seek bar and current-time text from the audio service position and reposts
 * itself every second while playing; without a seek bar it only refreshes the playback state.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistProgressRunnable implements Runnable {
    final Podcast13539 podcast;

    PlaylistProgressRunnable(Podcast13539 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int progress = podcast.audioService.getPosition();
                // A position of -1 still goes to the seek bar as -1, while the text shows 0:00.
                if (progress != -1) {
                    podcast.seekBar.setProgress(progress);
                    podcast.showCurrentTime(TimeFormatter.formatMillis(progress));
                } else {
                    podcast.seekBar.setProgress(progress);
                    podcast.showCurrentTime("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            } else {
                // No seek bar to update
                Podcast13539.refreshPlaybackState();
            }
        }
    }
}
