// Stand-in for com.google.android.gms.ads.AdView of Google Play services ads (not on Maven
// Central): a banner view. No ad ever loads into it, so it stays empty and takes no room, and each
// loadAd ends in its listener's onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private Runnable pendingLoad;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        pendingLoad = request.load(adListener);
    }

    /** Drops a load still under way, so its listener hears nothing after the screen is gone. */
    public void destroy() {
        if (pendingLoad != null) {
            AdRequest.cancel(pendingLoad);
            pendingLoad = null;
        }
    }
}
