/*
 * Makes Podcast13526's timeCurrentView blink, using extraFlag. The view is shown when the flag is
 * true and hidden (4, INVISIBLE) when false, and then the flag is inverted. With a null view
 * nothing changes, and each further call toggles it again.
 */
package com.mivorio.dev520144.app490533;

final class CursorBlinkRunnable implements Runnable {
    final Podcast13526 podcast;

    CursorBlinkRunnable(Podcast13526 podcast13526) {
        this.podcast = podcast13526;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.extraFlag) {
                this.podcast.timeCurrentView.setVisibility(0);
            } else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            Podcast13526 podcast13526 = this.podcast;
            boolean z = false;
            if (!this.podcast.extraFlag) {
                z = true;
            }
            podcast13526.extraFlag = z;
        }
    }
}
