package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Every screen reports its lifecycle here. A list screen's banner comes from the ad chain
 * (AdNetworkManager), which also hears of creation, resume and destruction; a screen opened from a
 * list waits for an interstitial that AdNetworkSelector chooses.
 */
final class LifecycleTracker {
	/**
	 * One manager for the whole app, so every screen's calls reach the same chain.
	 */
	private static final AdNetworkManager adNetworkManager = new AdNetworkManager();

	/**
	 * A list screen: the chain puts its banner in place of the content layout, starting again from
	 * its first network.
	 */
	static void onCreate(Activity paramActivity, LinearLayout paramLinearLayout) {
		// The general create step runs first. Then the chain restarts and binds the banner.
		onCreate(paramActivity);
		adNetworkManager.refresh();
		adNetworkManager.bindView(paramActivity, paramLinearLayout);
	}

	static void onCreate(Activity paramActivity) {
		AdNetworkManager.onCreate(paramActivity);
	}

	/**
	 * No network of the chain acts on start, pause, stop or back.
	 */
	static void onStart(Activity paramActivity) {
	}

	static void onResume(Activity paramActivity) {
		AdNetworkManager.onResume(paramActivity);
	}

	static void onPause(Activity paramActivity) {
	}

	static void onStop(Activity paramActivity) {
	}

	static void onDestroy(Activity paramActivity) {
		AdNetworkManager.onDestroy(paramActivity);
	}

	static void onBackPressed(Activity paramActivity) {
	}

	/**
	 * Called before a screen is opened again (ActivityLauncher, and a list restarting with an
	 * expandable playlist): the chain's cut-offs are recomputed if a reset was asked for.
	 */
	static void onRestart() {
		AdNetworkManager.resetCutOffs();
	}

	/**
	 * Runs the screen start once the interstitial has closed or failed, or at once when no network
	 * gives one.
	 */
	static void launch(Activity paramActivity, Runnable paramRunnable) {
		InterstitialHelperBase interstitial = AdNetworkSelector.pickNetwork();
		// With no interstitial the screen opens at once, so a missing network never blocks it.
		if (interstitial == null) {
			paramRunnable.run();
			return;
		}
		// The helper now owns running the start. Running it here as well would open the screen
		// twice.
		interstitial.show(paramActivity, paramRunnable);
	}
}
