package com.mivorio.dev520144.app490533;

import android.view.View;

/**
 * Each run shows the time label if it was hidden and hides it if it was shown, so the ticker makes
 * it blink.
 */
final class StatusCallback2 implements Runnable {
    final Podcast13516 activity;

    StatusCallback2(Podcast13516 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no label the tick does nothing.
        if (activity.currentTimeView != null) {
            // GONE counts as not visible, so a tick turns a GONE label VISIBLE.
            activity.currentTimeView.setVisibility(
                    activity.currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
