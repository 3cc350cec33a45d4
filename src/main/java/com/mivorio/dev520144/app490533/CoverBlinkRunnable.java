/*
 * Makes the episode's current-time text blink. Each run shows it (0, VISIBLE) when autoplayPending
 * is true or hides it (4, INVISIBLE) when false, then flips the flag, so repeated runs alternate.
 * While the text view is null, neither the view nor the flag changes.
 */
package com.mivorio.dev520144.app490533;

final class CoverBlinkRunnable implements Runnable {
    final Podcast13525_Episode episode;

    CoverBlinkRunnable(Podcast13525_Episode podcast13525_Episode) {
        this.episode = podcast13525_Episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.autoplayPending) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            Podcast13525_Episode podcast13525_Episode = this.episode;
            boolean z = false;
            if (!this.episode.autoplayPending) {
                z = true;
            }
            podcast13525_Episode.autoplayPending = z;
        }
    }
}
