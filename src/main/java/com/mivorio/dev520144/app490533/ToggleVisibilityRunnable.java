/*
 * Flips the Podcast13533 screen's current-time view between visible and invisible on each run,
 * using unusedFlag as the phase. The flag is inverted after every change. If the view is null,
 * nothing happens.
 */
package com.mivorio.dev520144.app490533;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {

    final Podcast13533 podcast;

    ToggleVisibilityRunnable(Podcast13533 podcast) {

        this.podcast = podcast;
    }

    public final void run() {

        if (podcast.timeCurrentView != null) {

            // A true flag shows the view and a false one hides it; two runs return the view to
            // where it started.
            if (podcast.unusedFlag) {

                podcast.timeCurrentView.setVisibility(
                        View.VISIBLE);

            } else {

                podcast.timeCurrentView.setVisibility(
                        View.INVISIBLE);
            }

            podcast.unusedFlag =
                    !podcast.unusedFlag;
        }
    }
}
