/*
 * Selector entry whose helper is an AdMob interstitial built from a fixed ad unit string.
 */
package com.mivorio.dev520144.app490533;

final class AdMobNetworkEntry
extends NetworkEntry {
    AdMobNetworkEntry(int percentage, String name) {
        super(percentage, name);
    }

    @Override
    final InterstitialHelperBase createHelper() {
        return new AdMobInterstitial("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }
}
