package com.mivorio.dev520144.app490533;

/**
 * Each run toggles the episode's current-time text: visible (0) when cacheBound is true, invisible
 * (4) when it is false. It then flips cacheBound, so repeated runs alternate.
 */
final class VisibilityToggleRunnable implements Runnable
{
    final Podcast13513_Episode episode;

    VisibilityToggleRunnable(final Podcast13513_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheBound) {
                this.episode.currentTimeText.setVisibility(0);
            }
            else {
                this.episode.currentTimeText.setVisibility(4);
            }
            this.episode.cacheBound = !this.episode.cacheBound;
        }
    }
}
