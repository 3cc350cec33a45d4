package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The AdMob banner, the one network of the chain that is enabled: it puts an AdView in the banner
 * slot and loads an ad into it.
 */
public final class AdMobNetwork extends AdNetwork {
	private AdView adView;

	@Override
	protected final boolean isAvailable() {
		return true;
	}

	@Override
	public final boolean isReady(Activity paramActivity) {
		// True as soon as showInView has made the view, before any ad has loaded into it.
		return this.adView != null;
	}

	@Override
	protected final boolean showInView(Activity paramActivity, View paramView) {
		this.adView = new AdView(paramActivity);
		this.adView.setAdSize(AdSize.BANNER);
		this.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// A banner that gets no ad moves the chain on from the same slot.
		this.adView.setAdListener(new BannerAdListener(this, paramActivity, paramView));
		((ViewGroup) paramView).addView(this.adView);
		this.adView.loadAd(new AdRequest.Builder().build());
		return true;
	}

	@Override
	public final boolean show(Activity paramActivity, ViewGroup paramViewGroup, AdListener listener) {
		// The listener is not used; the group becomes the slot the AdView is added to.
		return showInView(paramActivity, paramViewGroup);
	}

	@Override
	protected final int getPriority() {
		// The layout id that replaces the banner slot, not a ranking.
		return R.layout.ad_banner;
	}

	@Override
	protected final int getTimeout() {
		return 0;
	}

	/**
	 * The network is shared by every list screen; only the banner of the screen going away is
	 * destroyed.
	 */
	@Override
	public final void onDestroy(Activity paramActivity) {
		// The context check stops one screen's destroy from removing another screen's live banner.
		if (this.adView != null && this.adView.getContext() == paramActivity) {
			this.adView.destroy();
			this.adView = null;
		}
	}
}
