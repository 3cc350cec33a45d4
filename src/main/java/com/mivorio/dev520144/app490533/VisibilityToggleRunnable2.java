/*
 * Each run toggles the podcast's current-time view: visible (0) when pendingFlag is true,
 * invisible (4) when it is false. It then flips pendingFlag, so repeated runs alternate.
 */
package com.mivorio.dev520144.app490533;

final class VisibilityToggleRunnable2 implements Runnable
{
    final Podcast13514 podcast;

    VisibilityToggleRunnable2(final Podcast13514 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.pendingFlag) {
                this.podcast.timeCurrentView.setVisibility(0);
            }
            else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            this.podcast.pendingFlag = !this.podcast.pendingFlag;
        }
    }
}
