package com.mivorio.dev520144.app490533;

/** Moves the list's seek bar and time label to the player's position, every second while it plays. */
final class UpdateRunnable3 implements Runnable {
    final Podcast13521 podcast;

    UpdateRunnable3(Podcast13521 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            podcast.setCurrentTime(TimeFormatter.formatMillis(position));
            if (podcast.audioService.isPlaying()) {
                // Posts the screen's stored runnable rather than this, so replacing that field
                // changes what runs next.
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        }
    }
}
