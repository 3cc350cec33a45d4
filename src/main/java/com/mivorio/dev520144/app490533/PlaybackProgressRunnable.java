/*
 * Updates the list screen's seek bar and current time from the player's position. While the player
 * is playing, it reposts the activity's progressUpdater every 1000 ms. With no seek bar present it
 * refreshes the playlist state instead, and with no player bound it does nothing.
 */
package com.mivorio.dev520144.app490533;

final class PlaybackProgressRunnable implements Runnable {
    final Podcast13529 podcast;

    PlaybackProgressRunnable(Podcast13529 activity) {
        this.podcast = activity;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int pos = this.podcast.audioService.getPosition();
                // A position of -1 is still written to the bar, but the time text shows "0:00"
                // instead of a formatted value.
                if (pos != -1) {
                    this.podcast.seekBar.setProgress(pos);
                    Podcast13529.setCurrentTimeText(this.podcast, TimeFormatter.formatMillis(pos));
                } else {
                    this.podcast.seekBar.setProgress(pos);
                    Podcast13529.setCurrentTimeText(this.podcast, "0:00");
                }
                // Paused or stopped playback ends the update loop, which must be posted again to
                // resume.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000);
                }
                return;
            }
            // Reached only when a player is bound but the seek bar is null.
            Podcast13529.refreshPlaylistState();
        }
    }
}
