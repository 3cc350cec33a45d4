// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Play services ads (not on Maven
// Central): a full-screen ad. No ad ever loads, so isLoaded stays false, show has nothing to show
// and each loadAd ends in its listener's onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    /**
     * The context is ignored here, unlike the real InterstitialAd.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        request.load(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
