package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Each run shows or hides the time label in turn, so the ticker makes it blink while paused.
 */
final class ProgressTimerCallback2 implements Runnable {
    final Podcast13526_Episode episode;
    /**
     * Starts false, so the first run after the ticker starts hides the label.
     */
    private boolean visible;

    ProgressTimerCallback2(Podcast13526_Episode episode) {
        this.episode = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.episode.currentTimeText != null) {
            this.episode.currentTimeText.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
            this.visible = !this.visible;
        }
    }
}
