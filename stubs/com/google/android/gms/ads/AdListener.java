// Stand-in for com.google.android.gms.ads.AdListener of Google Play services ads (not on Maven
// Central): the callbacks an ad view or interstitial reports its ad through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
