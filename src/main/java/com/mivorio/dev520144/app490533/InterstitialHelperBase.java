package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.content.Context;

/**
 * A full-screen ad shown before a screen opens (LifecycleTracker.launch); AdNetworkSelector creates
 * one per launch.
 */
abstract class InterstitialHelperBase {
	/**
	 * The context kept while an ad is up; InterstitialAdListener releases it when the ad closes.
	 */
	static Context adContext;

	/**
	 * When true, audio paused for an ad is resumed once the ad closes. Nothing in this app sets it,
	 * so no audio is paused for ads.
	 */
	static boolean pauseAudioForAds = false;

	/**
	 * The item paused for an ad, kept so it can be resumed once the ad closes.
	 */
	static AudioItem pausedAudioItem;

	/**
	 * Static, so this state is shared by every helper rather than kept per ad.
	 */
	static boolean audioPausedForAd = false;

	/**
	 * Set by AdNetworkSelector when it picked this helper.
	 */
	boolean autoSelected;

	/**
	 * Requests an ad and shows it once it is ready; the runnable runs when the ad closes or when
	 * none could be had.
	 */
	abstract void show(Activity paramActivity, Runnable paramRunnable);

	/**
	 * Called when an ad closes while pauseAudioForAds is set, before the paused item is resumed.
	 * Nothing but the item was put aside for the ad, so nothing else is restored.
	 */
	static void restoreAfterAd(Context paramContext) {
	}
}
