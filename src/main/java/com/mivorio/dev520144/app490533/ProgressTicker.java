package com.mivorio.dev520144.app490533;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its callback on the UI thread every half second between start() and stop(); the callbacks
 * blink a screen's time label while playback is paused.
 */
final class ProgressTicker implements Runnable {
    private static final long INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;

    ProgressTicker(Runnable callback) {
        this.callback = callback;
    }

    void start() {
        // Removing first keeps start() from stacking a second 500 ms loop when called twice.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        callback.run();
        // The repost comes after the callback, so a stop() called inside the callback is undone.
        handler.postDelayed(this, INTERVAL_MS);
    }
}
