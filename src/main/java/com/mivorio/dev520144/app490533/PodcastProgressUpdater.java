/*
 * Periodic task that moves the podcast seek bar and time label to the player's position and posts
 * itself again every second while playing.
 */
package com.mivorio.dev520144.app490533;

final class PodcastProgressUpdater implements Runnable {
    final Podcast13523 activity;

    PodcastProgressUpdater(Podcast13523 podcast13523) {
        this.activity = podcast13523;
    }

    public final void run() {
        // With no player bound, nothing is done and the loop ends.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // -1 marks no position. It still goes to the bar, but the label shows "0:00"
                // instead of a formatted time.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeText(TimeFormatter.formatMillis(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeText("0:00");
                }
                // A paused or stopped player gets this single update and is not posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.updateRunnable, 1000);
                }
                return;
            }
            // With no seek bar, nothing is updated and no further update is scheduled.
            this.activity.resetTrackInfo();
        }
    }
}
