/*
 * Refreshes the playlist screen's seek bar and time text from the player's position, and posts
 * deferredAction again one second later while playing.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistProgressRunnable2 implements Runnable {
    final Podcast13526 podcast;

    PlaylistProgressRunnable2(Podcast13526 podcast13526) {
        this.podcast = podcast13526;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.updateTimeText(Podcast13526.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.updateTimeText("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.deferredAction, 1000L);
                    return;
                }
                return;
            }
            // When the seek bar is null, only the static updatePlaybackUi is called.
            Podcast13526.updatePlaybackUi();
        }
    }
}
