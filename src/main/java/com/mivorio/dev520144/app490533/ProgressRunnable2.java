/*
 * Runnable that copies the playback position to the podcast screen's seek bar and time text. While
 * the service is playing, it reposts podcast.updateRunnable on the seek bar every 1000 ms.
 */
package com.mivorio.dev520144.app490533;

final class ProgressRunnable2 implements Runnable
{
    final Podcast13514 podcast;

    ProgressRunnable2(final Podcast13514 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                final int position = this.podcast.audioService.getPosition();
                // On -1 the bar still receives -1 but the text shows 0:00 instead of a formatted
                // time.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText("0:00");
                }
                // Polling stops on its own once playback stops; something else must post the
                // runnable again to resume it.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed((Runnable)this.podcast.updateRunnable, (long)1000);
                }
            }
            else {
                final Podcast13514 podcast = this.podcast;
                com.mivorio.dev520144.app490533.Podcast13514.isDebugLogging();
            }
        }
    }
}
