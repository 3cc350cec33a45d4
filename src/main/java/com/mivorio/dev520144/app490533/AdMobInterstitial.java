package com.mivorio.dev520144.app490533;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial: loads one ad for the waiting launch, shows it when it arrives, and runs the
 * launch when it closes or fails (InterstitialAdListener reports both).
 */
final class AdMobInterstitial extends InterstitialHelperBase {
	private final String adUnitId;

	InterstitialAd interstitialAd;

	private Runnable pendingLaunch;

	private Activity activity;

	AdMobInterstitial(String paramString) {
		this.adUnitId = paramString;
	}

	@Override
	final void show(Activity paramActivity, Runnable paramRunnable) {
		// Both are held until the ad closes or fails; runPendingLaunch clears them.
		this.pendingLaunch = paramRunnable;
		this.activity = paramActivity;
		this.interstitialAd = new InterstitialAd(paramActivity);
		this.interstitialAd.setAdUnitId(this.adUnitId);
		this.interstitialAd.setAdListener(new InterstitialAdListener(this));
		this.interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Told "Received" when the ad has loaded, which is when it is shown, and "Failed" when none came.
	 */
	final void reportStatus(String paramString) {
		// isLoaded decides, whatever the status string says. On "Failed" nothing is shown here and
		// notifyFailed runs the launch.
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
			adContext = this.activity.getApplicationContext();
			this.interstitialAd.show();
		}
	}

	final void notifyClosed() {
		runPendingLaunch();
	}

	final void notifyFailed() {
		runPendingLaunch();
	}

	private void runPendingLaunch() {
		// Cleared before running, so a second close or fail call runs nothing and the activity is
		// no longer held.
		Runnable launch = this.pendingLaunch;
		this.pendingLaunch = null;
		this.activity = null;
		if (launch != null) {
			launch.run();
		}
	}
}
