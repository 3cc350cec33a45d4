/*
 * Chooses which ad network serves an ad and forwards activity lifecycle calls to the network
 * instances, all through static state shared by every AdNetworkManager. selectNetwork draws a
 * number from 0 to 99. If the enabled networks' shares do not add up to 100, it first splits 100
 * evenly among them. It then turns the shares into running cut-offs and returns the first network
 * whose cut-off exceeds the draw. bindView moves a fallback index forward to the next enabled
 * network and shows that network in a replacement view, and refresh or a successful selectNetwork
 * sets the index back to 0. AdMob has fallback index 1 and LeadBolt index 5, and LeadBolt is
 * turned off by a constant.
 */
package com.mivorio.dev520144.app490533;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdNetworkManager implements ActivityHook {
	/**
	 * A constant switch: while it is false, every LeadBolt branch is skipped, in counting, share
	 * splitting, cut-offs, selection and the bindView walk.
	 */
	private static final boolean leadBoltEnabled = false;

	/**
	 * When false, selectNetwork returns null without drawing a number.
	 */
	private static final boolean selectionEnabled = true;

	/**
	 * Each network has a share of 100 (its percentage) and a running total (its cut-off); -1 in
	 * either means it has not been computed yet.
	 */
	private static int adMobCutOff = -1;
	private static int adMobPercentage = -1;

	private static int adZerkCutOff = -1;
	private static int adZerkPercentage = -1;

	private static int airpush360CutOff = -1;
	private static int airpush360Percentage = -1;

	private static int airpushCutOff = -1;
	private static int airpushPercentage = -1;

	private static int amazonCutOff = -1;
	private static int amazonPercentage = -1;

	private static int appLovinCutOff = -1;
	private static int appLovinPercentage = -1;

	private static int facebookCutOff = -1;
	private static int facebookPercentage = -1;

	private static int javascriptAdCutOff = -1;
	private static int javascriptAdPercentage = -1;

	private static int leadBoltCutOff = -1;
	private static int leadBoltPercentage = -1;

	private static int adIQuityCutOff = -1;

	private static int millennialMediaCutOff = -1;
	private static int millennialMediaPercentage = -1;

	private static int mobPartnerCutOff = -1;
	private static int mobPartnerPercentage = -1;

	private static int samsungAdHubCutOff = -1;
	private static int samsungAdHubPercentage = -1;

	private static int staticAdCutOff = -1;
	private static int staticAdPercentage = -1;

	private static int startAppCutOff = -1;
	private static int startAppPercentage = -1;

	private static NoopAdNetwork4 amazonNetwork;
	private static NoopAdNetwork5 appLovinNetwork;
	/**
	 * While false, selectNetwork rebuilds the cut-offs from the shares on every call, and
	 * resetCutOffs sets it back to false.
	 */
	private static boolean percentagesInitialized = false;
	/**
	 * While true, AdMob is left out of counting, selection and the fallback walk, and resetCutOffs
	 * clears the cut-offs; resetCutOffs clears this flag on every call.
	 */
	private static boolean resetPending = false;

	static void checkNetworks() {
	}

	/**
	 * Counts the enabled networks: 1 for AdMob unless a reset is pending, plus 1 if LeadBolt is
	 * on. With the current constants the result is 1, or 0 while resetPending is set.
	 */
	private static int computeFallbackCount() {
		int i = 0;
		if (!resetPending) {
			i = 0 + 1;
		}
		return leadBoltEnabled ? i + 1 : i;
	}

	private static AdMobNetwork adMobNetwork;
	private static LeadBoltAdNetwork leadBoltNetwork;

	static void verifyNetworks() {
	}

	/**
	 * Forwards onCreate to each network instance created so far; null slots are skipped, so a
	 * network that was never requested gets no callbacks.
	 */
	static void onCreate(Activity paramActivity) {
		if (adMobNetwork != null) {
			adMobNetwork.onCreate(paramActivity);
		}
		if (facebookNetwork != null) {
			facebookNetwork.onCreate(paramActivity);
		}
		if (millennialMediaNetwork != null) {
			millennialMediaNetwork.onCreate(paramActivity);
		}
		if (mobPartnerNetwork != null) {
			mobPartnerNetwork.onCreate(paramActivity);
		}
		if (adZerkNetwork != null) {
			adZerkNetwork.onCreate(paramActivity);
		}
		if (javascriptAdNetwork != null) {
			javascriptAdNetwork.onCreate(paramActivity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onCreate(paramActivity);
		}
		if (adIQuityNetwork != null) {
			adIQuityNetwork.onCreate(paramActivity);
		}
		if (amazonNetwork != null) {
			amazonNetwork.onCreate(paramActivity);
		}
		if (samsungAdHubNetwork != null) {
			samsungAdHubNetwork.onCreate(paramActivity);
		}
		if (appLovinNetwork != null) {
			appLovinNetwork.onCreate(paramActivity);
		}
		if (startAppNetwork != null) {
			startAppNetwork.onCreate(paramActivity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onCreate(paramActivity);
		}
		if (airpush360Network != null) {
			airpush360Network.onCreate(paramActivity);
		}
		if (staticAdNetwork != null) {
			staticAdNetwork.onCreate(paramActivity);
		}
	}

	/**
	 * When a reset is pending, every cut-off goes back to -1 and the initialized flag is cleared,
	 * so the next selectNetwork rebuilds them from the shares.
	 */
	static void resetCutOffs() {
		if (resetPending) {
			percentagesInitialized = false;
			adMobCutOff = -1;
			facebookCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptAdCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungAdHubCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticAdCutOff = -1;
		}
		resetPending = false;
	}

	/**
	 * Uses the same null-skipping forwarding and the same network order as onCreate, for resume.
	 */
	static void onResume(Activity paramActivity) {
		if (adMobNetwork != null) {
			adMobNetwork.onResume(paramActivity);
		}
		if (facebookNetwork != null) {
			facebookNetwork.onResume(paramActivity);
		}
		if (millennialMediaNetwork != null) {
			millennialMediaNetwork.onResume(paramActivity);
		}
		if (mobPartnerNetwork != null) {
			mobPartnerNetwork.onResume(paramActivity);
		}
		if (adZerkNetwork != null) {
			adZerkNetwork.onResume(paramActivity);
		}
		if (javascriptAdNetwork != null) {
			javascriptAdNetwork.onResume(paramActivity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onResume(paramActivity);
		}
		if (adIQuityNetwork != null) {
			adIQuityNetwork.onResume(paramActivity);
		}
		if (amazonNetwork != null) {
			amazonNetwork.onResume(paramActivity);
		}
		if (samsungAdHubNetwork != null) {
			samsungAdHubNetwork.onResume(paramActivity);
		}
		if (appLovinNetwork != null) {
			appLovinNetwork.onResume(paramActivity);
		}
		if (startAppNetwork != null) {
			startAppNetwork.onResume(paramActivity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onResume(paramActivity);
		}
		if (airpush360Network != null) {
			airpush360Network.onResume(paramActivity);
		}
		if (staticAdNetwork != null) {
			staticAdNetwork.onResume(paramActivity);
		}
	}

	/**
	 * Uses the same null-skipping forwarding and the same network order as onCreate, for destroy.
	 */
	static void onDestroy(Activity paramActivity) {
		if (adMobNetwork != null) {
			adMobNetwork.onDestroy(paramActivity);
		}
		if (facebookNetwork != null) {
			facebookNetwork.onDestroy(paramActivity);
		}
		if (millennialMediaNetwork != null) {
			millennialMediaNetwork.onDestroy(paramActivity);
		}
		if (mobPartnerNetwork != null) {
			mobPartnerNetwork.onDestroy(paramActivity);
		}
		if (adZerkNetwork != null) {
			adZerkNetwork.onDestroy(paramActivity);
		}
		if (javascriptAdNetwork != null) {
			javascriptAdNetwork.onDestroy(paramActivity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onDestroy(paramActivity);
		}
		if (adIQuityNetwork != null) {
			adIQuityNetwork.onDestroy(paramActivity);
		}
		if (amazonNetwork != null) {
			amazonNetwork.onDestroy(paramActivity);
		}
		if (samsungAdHubNetwork != null) {
			samsungAdHubNetwork.onDestroy(paramActivity);
		}
		if (appLovinNetwork != null) {
			appLovinNetwork.onDestroy(paramActivity);
		}
		if (startAppNetwork != null) {
			startAppNetwork.onDestroy(paramActivity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onDestroy(paramActivity);
		}
		if (airpush360Network != null) {
			airpush360Network.onDestroy(paramActivity);
		}
		if (staticAdNetwork != null) {
			staticAdNetwork.onDestroy(paramActivity);
		}
	}

	static void reserved() {
	}

	private static int adIQuityPercentage = -1;

	@Override
	public final void bindView(Activity paramActivity, View view) {
		// A null view skips the fallback step entirely and leaves fallbackIndex unchanged.
		if (view != null) {
			new StringBuilder("getNextFallbackNetwork - mCurrentFallbackIndex is: ").append(fallbackIndex);
			new StringBuilder("getNextFallbackNetwork starting from: ").append(fallbackIndex + 1);
			// The index moves forward before the search, so the next call starts further on even
			// when nothing is found. For example, starting from 0 the search tries index 1 and
			// picks AdMob. A second call then searches 2 to 9, finds nothing and leaves the index
			// at 2.
			int i = fallbackIndex + 1;
			fallbackIndex = i;
			AdNetwork network;
			// Walk forward to the next enabled fallback network, if any
			while (true) {
				// Once the walk passes maxFallbackIndex, there is no network left to try.
				if (i > maxFallbackIndex) {
					network = null;
					break;
				}
				if (!resetPending && i == 1) {
					fallbackIndex = i;
					network = getAdMobNetwork();
					new StringBuilder("chose AdMob, index: ").append(i);
					break;
				}
				if (leadBoltEnabled && i == 5) {
					fallbackIndex = i;
					network = getLeadBoltNetwork();
					new StringBuilder("chose LeadBolt, index: ").append(i);
					break;
				}
				i++;
			}
			// The same preparation that selectNetwork does, so a fallback network starts in the
			// same state as a selected one.
			if (network != null) {
				network.fallbackListener = this;
				network.shown = false;
			}
			// replaceView is given the network's priority; if it returns null, nothing is shown.
			if (network != null && (view = ViewReplacer.replaceView(view, network.getPriority())) != null) {
				network.showInView(paramActivity, view);
			}
		}
	}

	/**
	 * Creates the AdMob network on first request and reuses it after that, so the lifecycle
	 * forwarding reaches the instance that was shown.
	 */
	private static AdNetwork getAdMobNetwork() {
		if (adMobNetwork == null) {
			adMobNetwork = new AdMobNetwork();
		}
		return adMobNetwork;
	}

	private static AdNetwork getLeadBoltNetwork() {
		if (leadBoltNetwork == null) {
			leadBoltNetwork = new LeadBoltAdNetwork();
		}
		return leadBoltNetwork;
	}

	private static NullAdNetwork startAppNetwork;

	private static NoopAdNetwork1 adZerkNetwork;

	private static EmptyAdNetwork staticAdNetwork;

	/**
	 * The last fallback position tried; 0 means no fallback has been tried yet, so the next
	 * bindView starts at index 1.
	 */
	private static int fallbackIndex = 0;

	/**
	 * Computed once when the class loads. computeFallbackCount gives at most 2, so this is always
	 * 9 and the fallback walk checks indexes 1 to 9.
	 */
	private static final int maxFallbackIndex = Math.max(computeFallbackCount(), 9);

	private static NoopAdNetwork2 airpush360Network;

	private static NoopAdNetwork3 airpushNetwork;

	private static SamsungAdHubNetwork samsungAdHubNetwork;
	private static FacebookNetwork facebookNetwork;
	private static AdIQuityNetwork adIQuityNetwork;

	private static JavascriptAdNetwork javascriptAdNetwork;

	/**
	 * @see ActivityHook#refresh()
	 */
	@Override
	public final void refresh() {
		new StringBuilder("resetting mCurrentFallbackIndex from ").append(fallbackIndex).append(" to 0");
		// Setting the index to 0 makes the next bindView start again from AdMob at index 1.
		fallbackIndex = 0;
	}

	private static MobPartnerNetwork mobPartnerNetwork;

	private static MillennialMediaNetwork millennialMediaNetwork;

	/**
	 * Selects an ad network and returns an instance.
	 * 
	 * @return ad network instance or null
	 */
	public final AdNetwork selectNetwork() {
		AdNetwork network = null;
		if (selectionEnabled) {
			Random localRandom = new Random();
			// The draw is uniform from 0 to 99 and is compared against the cut-offs below.
			int i = localRandom.nextInt(100);
			int networkCount = computeFallbackCount();
			int j = 0;
			if (!resetPending) {
				j = adMobPercentage + 0;
			}
			// The shares are split evenly only when the enabled ones do not add up to 100. On the
			// first call adMobPercentage is still -1, so they are split.
			if ((leadBoltEnabled ? j + leadBoltPercentage : j) != 100 && networkCount > 0) {
				// k is the remainder of 100 divided by the count, and it goes to the first enabled
				// network. For example, one network gives m=100 and k=0; two networks give 50
				// each.
				int k = 100 % networkCount;
				int m;
				if (networkCount != 1) {
					m = 100 / networkCount;
				} else {
					m = 100;
				}
				if (!resetPending) {
					adMobPercentage = m + k;
					// Zeroing k makes sure that only the first network receives the remainder.
					k = 0;
				}
				if (leadBoltEnabled) {
					leadBoltPercentage = m + k;
				}
			}
			// The cut-offs are running totals in network order. A share of 100 for AdMob gives
			// adMobCutOff 100; shares of 50 and 50 would give cut-offs of 50 and 100.
			if (!percentagesInitialized) {
				j = 0;
				if (!resetPending) {
					j = 0 + adMobPercentage;
					adMobCutOff = j;
				}
				if (leadBoltEnabled) {
					j += leadBoltPercentage;
					leadBoltCutOff = j;
				}
				new StringBuilder("initAdPercentages mAdMobPercentage: ").append(adMobPercentage);
				new StringBuilder("initAdPercentages mFacebookPercentage: ").append(facebookPercentage);
				new StringBuilder("initAdPercentages mMillennialMediaPercentage: ").append(millennialMediaPercentage);
				new StringBuilder("initAdPercentages mMobPartnerPercentage: ").append(mobPartnerPercentage);
				new StringBuilder("initAdPercentages mAdZerkPercentage: ").append(adZerkPercentage);
				new StringBuilder("initAdPercentages mJavascriptAdPercentage: ").append(javascriptAdPercentage);
				new StringBuilder("initAdPercentages mLeadBoltPercentage: ").append(leadBoltPercentage);
				new StringBuilder("initAdPercentages mAdIQuityPercentage: ").append(adIQuityPercentage);
				new StringBuilder("initAdPercentages mAmazonPercentage: ").append(amazonPercentage);
				new StringBuilder("initAdPercentages mSamsungAdHubPercentage: ").append(samsungAdHubPercentage);
				new StringBuilder("initAdPercentages mAppLovinPercentage: ").append(appLovinPercentage);
				new StringBuilder("initAdPercentages mStartAppPercentage: ").append(startAppPercentage);
				new StringBuilder("initAdPercentages mAirpushPercentage: ").append(airpushPercentage);
				new StringBuilder("initAdPercentages mAirpush360Percentage: ").append(airpush360Percentage);
				new StringBuilder("initAdPercentages mStaticAdPercentage: ").append(staticAdPercentage);
				new StringBuilder("initAdPercentages mAdMobCutOff: ").append(adMobCutOff);
				new StringBuilder("initAdPercentages mFacebookCutOff: ").append(facebookCutOff);
				new StringBuilder("initAdPercentages mMillennialMediaCutOff: ").append(millennialMediaCutOff);
				new StringBuilder("initAdPercentages mMobPartnerCutOff: ").append(mobPartnerCutOff);
				new StringBuilder("initAdPercentages mAdZerkCutOff: ").append(adZerkCutOff);
				new StringBuilder("initAdPercentages mJavascriptAdCutOff: ").append(javascriptAdCutOff);
				new StringBuilder("initAdPercentages mLeadBoltCutOff: ").append(leadBoltCutOff);
				new StringBuilder("initAdPercentages mAdIQuityCutOff: ").append(adIQuityCutOff);
				new StringBuilder("initAdPercentages mAmazonCutOff: ").append(amazonCutOff);
				new StringBuilder("initAdPercentages mSamsungAdHubCutOff: ").append(samsungAdHubCutOff);
				new StringBuilder("initAdPercentages mAppLovinCutOff: ").append(appLovinCutOff);
				new StringBuilder("initAdPercentages mStartAppCutOff: ").append(startAppCutOff);
				new StringBuilder("initAdPercentages mAirpushCutOff: ").append(airpushCutOff);
				new StringBuilder("initAdPercentages mAirpush360CutOff: ").append(airpush360CutOff);
				new StringBuilder("initAdPercentages mStaticAdCutOff: ").append(staticAdCutOff);
			}
			// Picks the first network whose cut-off exceeds the draw. With cut-offs of 50 and 100,
			// a draw of 30 picks AdMob and a draw of 70 picks LeadBolt. A draw at or beyond the
			// last cut-off returns null.
			if (!resetPending && i < adMobCutOff) {
				network = getAdMobNetwork();
			} else if ((leadBoltEnabled) && (i < leadBoltCutOff)) {
				network = getLeadBoltNetwork();
			}
			if (network != null) {
				network.fallbackListener = this;
				network.shown = false;
				// Clearing fallbackIndex lets a later bindView start its walk at index 1.
				fallbackIndex = 0;
			}
		}
		return network;
	}
}
