/*
 * Passes AdMob interstitial events to the owning AdMobInterstitial as status strings and as failed
 * or closed notifications.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	InterstitialAdListener(AdMobInterstitial ad) {
		this.helper = ad;
	}

	final AdMobInterstitial helper;

	@Override
	public final void onAdClosed() {
		// The ad reference is cleared first, so the helper holds no shown ad by the time
		// notifyClosed runs.
		this.helper.interstitialAd = null;
		Object localObject = InterstitialHelperBase.adContext;
		// Audio is restored only if a context was kept and pausing audio for ads is on. A paused
		// audio item is sent back to AudioService to play again if it is still paused; if there is
		// none, only the paused-for-ad flag is cleared.
		if ((localObject != null) && (InterstitialHelperBase.pauseAudioForAds)) {
			InterstitialHelperBase.restoreAfterAd((Context) localObject);
			if (InterstitialHelperBase.pausedAudioItem != null) {
				Context context = (Context) localObject;
				localObject = new Intent("com.mivorio.dev520144.app490533.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
				((Intent) localObject).putExtra("com.mivorio.dev520144.app490533.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
				context.startService((Intent) localObject);
				InterstitialHelperBase.pausedAudioItem = null;
			} else {
				InterstitialHelperBase.audioPausedForAd = false;
			}
		}
		// The context is released whether or not audio was restored.
		InterstitialHelperBase.adContext = null;
		this.helper.notifyClosed();
	}

	@Override
	public final void onAdFailedToLoad(int paramInt) {
		new StringBuilder().append("onAdFailedToLoad ").append(paramInt);
		this.helper.reportStatus("Failed");
		this.helper.interstitialAd = null;
		this.helper.notifyFailed();
	}

	@Override
	public final void onAdLoaded() {
		this.helper.reportStatus("Received");
	}
}
