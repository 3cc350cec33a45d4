package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Reports the AdMob banner's result to Analytics; on a failure the chain that picked the network
 * moves on to its next network for the same banner slot.
 */
final class BannerAdListener extends AdListener {
	BannerAdListener(AdMobNetwork paramNetwork, Activity paramActivity, View paramView) {
		this.network = paramNetwork;
		this.activity = paramActivity;
		this.view = paramView;
	}

	final AdMobNetwork network;
	final Activity activity;
	final View view;

	@Override
	public final void onAdFailedToLoad(int paramInt) {
		Analytics.onAdFailed();
		// The fallback gets the same activity and view, so the next network fills this banner
		// slot.
		this.network.fallbackListener.bindView(this.activity, this.view);
	}

	@Override
	public final void onAdLoaded() {
		// A loaded ad is only counted; no fallback runs.
		Analytics.onAdReceived();
	}
}
