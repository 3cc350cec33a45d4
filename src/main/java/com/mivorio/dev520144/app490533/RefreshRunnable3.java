package com.mivorio.dev520144.app490533;

/**
 * Shows the player's position on the list screen's seek bar and time label, again every second
 * while the player plays.
 */
final class RefreshRunnable3 implements Runnable {
    final Podcast13519 activity;

    RefreshRunnable3(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a bound service or a seek bar, the loop ends and nothing here reschedules it.
        if (activity.audioService != null && activity.seekBar != null) {
            // There is no playlist or track check, so whatever the player is on is shown.
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
            // When paused or stopped, the position is shown once more and the loop stops.
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.refreshRunnable, 1000);
            }
        }
    }
}
