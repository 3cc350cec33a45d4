// Stand-in for com.google.android.gms.ads.AdRequest of Google Play services ads (not on Maven
// Central). There is no ad server here: every request ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
// posted to the main thread as the real SDK reports it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private AdRequest() {
    }

    /** Answers the request: no ad came back. Returns the posted callback so it can be cancelled. */
    Runnable load(final AdListener listener) {
        Runnable noFill = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        };
        handler.post(noFill);
        return noFill;
    }

    static void cancel(Runnable pending) {
        handler.removeCallbacks(pending);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
