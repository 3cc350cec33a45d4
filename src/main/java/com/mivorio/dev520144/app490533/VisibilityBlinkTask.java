/*
 * Runnable that toggles the episode's position text between visible and invisible on each run,
 * keeping the next state in pendingTrackLoad.
 */
package com.mivorio.dev520144.app490533;

final class VisibilityBlinkTask implements Runnable {
    final Podcast13530_Episode episode;

    VisibilityBlinkTask(Podcast13530_Episode podcast13530_Episode) {
        this.episode = podcast13530_Episode;
    }

    @Override
    public final void run() {
        boolean toggled = false;
        if (this.episode.m_tvPosition != null) {
            // Example: with the flag false, the text is hidden and the flag becomes true, so the
            // next run shows it.
            if (this.episode.pendingTrackLoad) {
                this.episode.m_tvPosition.setVisibility(0);
            } else {
                this.episode.m_tvPosition.setVisibility(4);
            }
            if (!this.episode.pendingTrackLoad) {
                toggled = true;
            }
            this.episode.pendingTrackLoad = toggled;
        }
    }
}
