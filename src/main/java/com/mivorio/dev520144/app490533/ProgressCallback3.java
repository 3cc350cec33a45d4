package com.mivorio.dev520144.app490533;

/**
 * Each run flips the list screen's time label between visible and invisible, so ticking it makes
 * the label blink.
 */
final class ProgressCallback3 implements Runnable {
    final Podcast13519 activity;

    ProgressCallback3(Podcast13519 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The flag is the blink phase.
            activity.currentTimeView.setVisibility(activity.retryPending ? 0 : 4);
            // With no label, the phase is left unchanged.
            activity.retryPending = !activity.retryPending;
        }
    }
}
