// Stand-in for com.google.android.gms.ads.AdSize of Google Play services ads (not on Maven
// Central): the size of a banner ad.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
