/*
 * Runnable that flips the current time text between visible and invisible on each run, keeping the
 * next state in blinkVisible.
 */
package com.mivorio.dev520144.app490533;

final class PlaylistVisibilityBlinkTask implements Runnable {
    final Podcast13531 podcast;

    PlaylistVisibilityBlinkTask(Podcast13531 podcast13531) {
        this.podcast = podcast13531;
    }

    @Override
    public final void run() {
        boolean toggled = false;
        if (this.podcast.timeCurrent != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.timeCurrent.setVisibility(0);
            } else {
                this.podcast.timeCurrent.setVisibility(4);
            }
            // Example: with blinkVisible true, the text is shown and the flag becomes false, so
            // the next run hides it.
            if (!this.podcast.blinkVisible) {
                toggled = true;
            }
            this.podcast.blinkVisible = toggled;
        }
    }
}
