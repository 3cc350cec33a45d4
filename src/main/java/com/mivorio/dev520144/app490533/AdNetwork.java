package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network of the banner chain. AdNetworkManager and AdNetworkFallback pick a network, hand
 * it back a hook and pass the activity lifecycle on to it.
 */
public abstract class AdNetwork {
	/**
	 * The chain that picked this network (AdNetworkManager); a network whose ad fails calls its
	 * bindView with the banner view to move on to the next network.
	 */
	ActivityHook fallbackListener;

	boolean shown;

	/**
	 * The chain that picked this network when it is AdNetworkFallback.
	 */
	ActivityHook owner;

	boolean enabled;

	protected abstract boolean isAvailable();

	public abstract boolean isReady(Activity paramActivity);

	/**
	 * Shows the network's banner in the view that ViewReplacer inflated from getPriority().
	 */
	protected abstract boolean showInView(Activity paramActivity, View paramView);

	/**
	 * Used by callers that hand over the view group directly, without ViewReplacer's inflated
	 * layout.
	 */
	public abstract boolean show(Activity paramActivity, ViewGroup paramViewGroup, AdListener listener);

	/**
	 * The layout that takes the place of the banner slot before showInView.
	 */
	protected abstract int getPriority();

	/**
	 * Each network gives its own value; AdIQuityNetwork and AdMobNetwork both return 0.
	 */
	protected abstract int getTimeout();

	/**
	 * The lifecycle hooks are no-ops by default; a network overrides only those it needs.
	 */
	public void onCreate(Activity paramActivity) {
	}

	public void onResume(Activity paramActivity) {
	}

	public void onDestroy(Activity paramActivity) {
	}

	/**
	 * handlePhaseA, handlePhaseB and handlePhaseC are no-ops unless overridden.
	 */
	public void handlePhaseA(Activity paramActivity) {
	}

	public void handlePhaseB(Activity paramActivity) {
	}

	public void handlePhaseC(Activity paramActivity) {
	}
}
